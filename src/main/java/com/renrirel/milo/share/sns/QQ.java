/*
 * Shares from a ShareActivity to QQ through the Tencent SDK and checks whether the QQ app is
 * present. A video share sends a link card with the title, the video URL and a thumbnail address
 * derived from that URL; a photo share sends a local image file instead. Both kinds go through the
 * single static listener, which only logs QQ's answer.
 */
package com.renrirel.milo.share.sns;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.renrirel.milo.R;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.share.ShareActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

public class QQ
{
    /**
     * One stateless listener instance passed to every shareToQQ call.
     */
    public static IUiListener qqShareListener = new QQShareUiListener();

	public static final boolean isQQInstalled(Context context)
    {
        // getApplicationInfo throws NameNotFoundException for an unknown package, which leaves
        // this false; GET_UNINSTALLED_PACKAGES also lets it find an app that was removed but kept
        // its data directory.
        boolean isInstalled = false;
        try
        {
            //throws NameNotFoundException if not exists
            context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES);
            isInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e){}
        return isInstalled;
    }

    public static void shareToQQ(Activity activity)
    {
        MobclickAgent.onEvent(activity, "share_qq");

        ShareActivity act = (ShareActivity)activity;
        // A new Tencent instance is created on every share, and activity must be a ShareActivity
        // for the cast above to succeed.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);

        // isPhotoShare picks the payload: false sends a default link share, true an image-only
        // share.
        if(act.isPhotoShare == false){
            // Same thumbnail rule as the Kakao share: the player prefix's length is cut off and
            // the last four characters become .png, e.g. clip.mp4 gives clip.png.
            String videoID = act.mVideoUrl.substring(ServerProtocol.url("http://share.example/api/s3/player.php?url=").length());
            String videoName = videoID.substring(0, videoID.length() - 4) + ".png"; // you get *****.png

            String thumbUrl = ServerProtocol.url("http://share.example/api/s3/thumbnail/") + videoName;

            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, act.shareTitleText);
            // The summary is sent empty, so only the title describes the link.
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "");
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, act.mVideoUrl);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, thumbUrl);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
            mTencent.shareToQQ(activity, params, qqShareListener);
        }
        else{
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            // The image goes as a file path on the device, taken from mVideoFilePath, not as a
            // URL.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, act.mVideoFilePath); // Realpath
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
            mTencent.shareToQQ(activity, params, qqShareListener);
        }
    } // end of shareToQQ

    /**
     * QQ's answer to a share; the share screen moves on when it resumes, so this only logs it.
     */
    static class QQShareUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Log.d("QQ.class", "share complete: " + response);
        }

        @Override
        public void onError(UiError error) {
            Log.d("QQ.class", "share error: " + error.errorMessage);
        }

        @Override
        public void onCancel() {
            Log.d("QQ.class", "share cancelled");
        }
    }

} // end of QQ class
