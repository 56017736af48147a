/*
 * Stand-in for the Weibo SDK (request base). No Weibo app or service is reached; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
