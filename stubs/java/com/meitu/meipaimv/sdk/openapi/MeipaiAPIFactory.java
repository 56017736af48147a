/*
 * Stand-in for the Meipai SDK's entry point. The API it creates answers as an installed Meipai
 * app: sendVideo hands an existing video file to the app as the SDK does, by starting an
 * ACTION_SEND Intent for com.meitu.meipaimv with the file, and keeps its path in lastVideoPath.
 */
package com.meitu.meipaimv.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class MeipaiAPIFactory {

    /** The path of the last video handed to Meipai, or null. */
    public static String lastVideoPath;

    public static IMeipaiAPI createMeipaiApi(Context context, String appKey, boolean checkSignature) {
        return new MeipaiAPI();
    }

    private static class MeipaiAPI implements IMeipaiAPI {

        @Override
        public boolean isMeipaiAppInstalled() {
            return true;
        }

        @Override
        public boolean sendVideo(Activity activity, String videoPath) {
            if (videoPath == null || !new File(videoPath).isFile()) {
                return false;
            }
            lastVideoPath = videoPath;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.meitu.meipaimv");
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
            activity.startActivity(intent);
            return true;
        }
    }
}
