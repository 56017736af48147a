/*
 * Acts as the delegate of the composition fragment that renders the user's video on the share
 * screen, and writes its results into ShareActivity's fields. initCompositionView sizes the
 * container, attaches the fragment with a back-stack entry and hands it this delegate and the
 * content data source. The fragment then reports readiness, progress, completion or interruption.
 * Completion scans the new file into the media store, logs analytics, sets thumbnails and file
 * fields, pops the fragment, reveals the share buttons and may preselect Meipai. Interruption
 * closes the activity.
 */
package com.renrirel.milo.share;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.renrirel.milo.R;
import com.renrirel.milo.util.ContentDataSource;
import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.composition.MLCompositionFragment;
import com.renrirel.milokit.utils.MLGlobalData;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ShareComposition implements MLCompositionFragment.MLCompositionDelegate {
    private ShareActivity activity;

    /**
     * The context must be a ShareActivity; any other type fails the cast.
     */
    public ShareComposition(Context context) {
        activity = (ShareActivity)context;
    }

    @Override
    public void didReadyForStartComposition() {
        Log.d("Composition","didReadyForStartComposition");
        activity.compositionReady = true;
    }

    public void initCompositionView() {
        // Same width×4/3 height that onCreate sets; a 720 px wide screen gives 960 px.
        activity.findViewById(R.id.composition_fragment_container).getLayoutParams().height = activity.getResources().getDisplayMetrics().widthPixels*4/3;
        activity.compositionFragment = new MLCompositionFragment();
        activity.compositionFragment.setDelegate(this);
        activity.compositionFragment.setDataSource(ContentDataSource.getInstance(activity));
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        // addToBackStack lets onFinishComposition remove the fragment with popBackStack.
        fragmentTransaction.add(R.id.composition_fragment_container,activity.compositionFragment).addToBackStack(null).commit();
    }

    @Override
    public void onFinishComposition(String path, Bitmap thumbnail)
    {
        // Broadcasting a media scan makes the new file visible to gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        activity.sendBroadcast(intent);

        Log.d("Composition", "onFinishComposition");
        MobclickAgent.onEvent(activity, "v2_video_generated");
        if (MLGlobalData.getInstance().getMusicID() > 0) {
            MobclickAgent.onEvent(activity, "v2_video_with_music");
        }
        // Each loop breaks at the first matching clip, so each of these events is logged at most
        // once per composition.
        for (int i = 0; i< MLGlobalData.getInstance().getClips().size(); i++) {
            MLClipModel clip = MLGlobalData.getInstance().getClips().get(i);
            if (clip.getContentData().size() > 0) {
                MobclickAgent.onEvent(activity,"v2_video_with_content");
                break;
            }
        }
        for (int i = 0; i< MLGlobalData.getInstance().getClips().size(); i++) {
            MLClipModel clip = MLGlobalData.getInstance().getClips().get(i);
            if (clip.getFilterIndex()>0) {
                MobclickAgent.onEvent(activity, "v2_video_with_filter");
                break;
            }
        }
        for (int i = 0; i< MLGlobalData.getInstance().getClips().size(); i++) {
            MLClipModel clip = MLGlobalData.getInstance().getClips().get(i);
            if (clip.getFgFilter()!=null) {
                MobclickAgent.onEvent(activity,"v2_video_with_foreground");
                break;
            }
        }
        activity.mVideoThumb = Bitmap.createScaledBitmap(thumbnail, 240, 240, true);
        // The display copy matches the container size, width by width×4/3.
        activity.imageThumbHolder.setImageBitmap(Bitmap.createScaledBitmap(thumbnail, activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().widthPixels*4/3, true));
        activity.compositionReady = false;
        // videoReady is what startShare checks before sending anything.
        activity.videoReady = true;

        //Remove composition fragment
        activity.getFragmentManager().popBackStack();
        // The field is cleared after the pop, so goToMainActivity does not release a fragment that
        // has already been removed.
        activity.compositionFragment = null;

        activity.shareButtonsLayout.setVisibility(View.VISIBLE);
        activity.mVideoFilePath = path;
        // This derives the bare file name, so "/a/b/clip.mp4" becomes "clip". The path indexes
        // still apply because pathWithoutExtension is a prefix of path.
        String pathWithoutExtension = path.substring(0,path.lastIndexOf("."));
        activity.mVideoFileName = pathWithoutExtension.substring(path.lastIndexOf("/")+1);
        // onCreate opened only one of the two dialogs, so the first one found showing is
        // dismissed.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        } else if (activity.campaignDialog.isShowing()) {
            activity.campaignDialog.dismiss();
        }

        // The flag is reset before the check, so Meipai is preselected at most once, and only when
        // the Meipai app is installed.
        if (activity.hasMeipaiCampaign) {
            activity.hasMeipaiCampaign = false;
            if (activity.mMeipaiApi.isMeipaiAppInstalled()) {
                activity.shareTouchEvent.milo_meipai.snsSelected();
                activity.shareTouchEvent.checkShareButtonStatus();
            }
        }
    }

    @Override
    public void onInterruptComposition() {
        Log.d("Composition", "onInterruptComposition");
        // Only the progress dialog is dismissed here; onDestroy, reached after finish, dismisses a
        // campaign dialog.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (activity.compositionReady) {
            activity.compositionFragment = null;
            activity.compositionReady = false;
        }
        // composite failed
        activity.finish();
    }

    @Override
    public void onProgress(int progressPercent) {
        Log.d("Composition", " onProgress: " + progressPercent);
        // The shown value is the reported percent plus 2, capped at 100: 50 shows 52, and 99 would
        // become 101 and shows 100.
        progressPercent = progressPercent + 2;
        if (progressPercent > 100) progressPercent = 100;
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.setText(activity.getString(R.string.share_composing) + " " + progressPercent + "%");
        } else if (activity.campaignDialog.isShowing()) {
            activity.campaignDialog.setText(activity.getString(R.string.share_composing) + " " + progressPercent + "%");
        }
    }

}
