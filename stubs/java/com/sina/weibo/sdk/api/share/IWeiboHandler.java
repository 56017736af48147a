/*
 * Stand-in for the Weibo SDK (response handler). No Weibo app or service is reached; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
