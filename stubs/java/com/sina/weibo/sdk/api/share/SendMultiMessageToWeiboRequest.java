/*
 * Stand-in for the Weibo SDK (multi message request). No Weibo app or service is reached; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
