/*
 * Stand-in for the Weibo SDK (multi message). No Weibo app or service is reached; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
