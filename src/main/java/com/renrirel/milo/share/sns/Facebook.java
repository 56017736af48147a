package com.renrirel.milo.share.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.renrirel.milo.share.ShareActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

/**
 * Static helpers that sign in to Facebook and post the current video there directly, without
 * leaving the app.
 */
public class Facebook {

    /**
     * Given the application context rather than the caller's.
     */
    public static void initFaceBookSDK(Context context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    public static void login(Activity activity) {
        // Asks for publish rights rather than read rights, since shareVideo posts for the user.
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
    }

    /**
     * The sign-in completes within login, so no result is left to hand on here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Facebook.class", "activity result " + requestCode + " " + resultCode);
    }

    /**
     * context must be a ShareActivity, or the cast throws ClassCastException. The result is
     * ShareApi's.
     */
    public static boolean shareToFacebook(Context context) {
        // The event is counted before the share, so failed shares count as well.
        MobclickAgent.onEvent(context, "share_facebook");

        ShareActivity act = (ShareActivity) context;
        return ShareApi.shareVideo(new File(act.mVideoFilePath), act.shareTitleText);
    }
}
