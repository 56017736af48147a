/*
 * Checks whether the Instagram app can be launched, and hands the share screen's current file to
 * it with a send intent. shareToInstagram logs an analytics event and requires the context to be
 * the ShareActivity. It marks the stream as image or video from isPhotoShare, while the same
 * mVideoFilePath field supplies the file in both cases.
 */
package com.renrirel.milo.share.sns;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renrirel.milo.share.ShareActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Static helpers that hand the current video or photo to the Instagram app.
 */
public class Instagram {

    public static boolean isInstagramInstalled(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null;
    }

    public static void shareToInstagram(Context context) {
        MobclickAgent.onEvent(context, "share_instagram");

        ShareActivity act = (ShareActivity) context;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.instagram.android");
        intent.setType(act.isPhotoShare ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(act.mVideoFilePath)));
        act.startActivity(intent);
    }
}
