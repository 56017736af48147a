/*
 * Posts from a ShareActivity to Weibo one message carrying text plus an image built from the
 * activity's mVideoThumb, sent through the activity's mWeiboShareAPI. Photo shares get only the
 * share text; video shares get the text followed by the video URL.
 */
package com.renrirel.milo.share.sns;

import android.content.Context;

import com.renrirel.milo.R;
import com.renrirel.milo.share.ShareActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.umeng.analytics.MobclickAgent;

public class Weibo
{
    public static void shareToWeibo(Context context)
    {
        MobclickAgent.onEvent(context, "share_weibo");

        ShareActivity act = (ShareActivity)context;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();

        if(act.isPhotoShare == true) {
            textObject.text = act.getString(R.string.share_text);
        }else{
            // e.g. the share text, then " >> ", then the video URL.
            textObject.text = act.getString(R.string.share_text) + " >> " + act.mVideoUrl;
        }
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        // The same thumbnail serves as both the preview and the image itself.
        imageObject.setThumbImage(act.mVideoThumb);
        imageObject.setImageObject(act.mVideoThumb);
        weiboMessage.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds becomes the request's transaction string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        act.mWeiboShareAPI.sendRequest(request);
    } // end of shareToWeibo

} // end of Weibo class
