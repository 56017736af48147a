/*
 * Stand-in for the Weibo SDK (web page object). No Weibo app or service is reached; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
}
