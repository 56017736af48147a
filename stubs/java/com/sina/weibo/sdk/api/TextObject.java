/*
 * Stand-in for the Weibo SDK (text object). No Weibo app or service is reached; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
