/*
 * Stand-in for the Weibo SDK (response). No Weibo app or service is reached; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
