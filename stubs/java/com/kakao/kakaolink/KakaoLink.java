/*
 * Stand-in for the Kakao SDK's KakaoLink. It answers as an installed KakaoTalk: sendMessage keeps
 * the message in lastMessage and hands it to the app as KakaoLink does, by starting a
 * kakaolink://send Intent for com.kakao.talk that carries the message's parts.
 */
package com.kakao.kakaolink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.util.KakaoParameterException;

public class KakaoLink {

    /** The last message sent to KakaoTalk, or null. */
    public static KakaoTalkLinkMessageBuilder lastMessage;

    private KakaoLink() {
    }

    /**
     * Needs no app key in the manifest here, unlike the SDK, which throws without one.
     */
    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        if (context == null) {
            throw new KakaoParameterException("context is null");
        }
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) throws KakaoParameterException {
        if (builder == null || (builder.text == null && builder.imageUrl == null && builder.webLinkUrl == null)) {
            throw new KakaoParameterException("message is empty");
        }
        Uri.Builder uri = new Uri.Builder().scheme("kakaolink").authority("send");
        if (builder.text != null) {
            uri.appendQueryParameter("text", builder.text);
        }
        if (builder.imageUrl != null) {
            uri.appendQueryParameter("image", builder.imageUrl)
                    .appendQueryParameter("width", String.valueOf(builder.imageWidth))
                    .appendQueryParameter("height", String.valueOf(builder.imageHeight));
        }
        if (builder.webLinkUrl != null) {
            uri.appendQueryParameter("weblink_text", builder.webLinkText)
                    .appendQueryParameter("weblink_url", builder.webLinkUrl);
        }
        lastMessage = builder;

        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage("com.kakao.talk");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
