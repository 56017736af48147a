/*
 * Stand-in for the Kakao SDK's KakaoTalk link message: text, one image and one web link button.
 * A missing or bad parameter throws KakaoParameterException.
 */
package com.kakao.kakaolink;

import com.kakao.util.KakaoParameterException;

public class KakaoTalkLinkMessageBuilder {

    public String text;
    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    public String webLinkText;
    public String webLinkUrl;

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        if (text == null || text.isEmpty()) {
            throw new KakaoParameterException("text is empty");
        }
        this.text = text;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) throws KakaoParameterException {
        if (url == null || url.isEmpty()) {
            throw new KakaoParameterException("image url is empty");
        }
        if (width <= 0 || height <= 0) {
            throw new KakaoParameterException("image size must be positive");
        }
        this.imageUrl = url;
        this.imageWidth = width;
        this.imageHeight = height;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebLink(String text, String url) throws KakaoParameterException {
        if (text == null || text.isEmpty() || url == null || url.isEmpty()) {
            throw new KakaoParameterException("web link text or url is empty");
        }
        this.webLinkText = text;
        this.webLinkUrl = url;
        return this;
    }
}
