/*
 * Stand-in for the WeChat SDK's video object (a link to a video).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
