/*
 * Gates a share on connectivity and runs the server upload for the ShareActivity it is built with.
 * Callers check isNetworkReady and then checkMobileDataOption, and either one shows a
 * WarningDialog instead of returning true. checkDuplicate creates a ShareUpload with this object
 * as its listener, so the task reports back through status strings in onRequestResult, through
 * onProgress and through uploadFinish. uploadFinish hands the video URL to the activity for
 * posting.
 */
package com.renrirel.milo.share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrirel.milo.R;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.network.tasks.ShareUpload;
import com.renrirel.milokit.utils.MLPreference;

public class ShareNetwork implements ShareUpload.OnRequestResult {
    /**
     * The constructor's context must be a ShareActivity, or the cast throws ClassCastException;
     * the dialog listeners reach the activity through this field.
     */
    ShareActivity activity;
    ShareUpload uploadTask;

    public ShareNetwork(Context context)
    {
        activity = (ShareActivity) context;
    }

    public boolean isNetworkReady() {
        boolean isReady = false;

        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            if (activeNetwork == null || !activeNetwork.isConnected())
                showNoNetworkDialog();
            else
                isReady = true;
        } catch (Exception e) {
            // Any exception while querying connectivity counts as no connection, so the no-network
            // dialog is shown and false is returned.
            e.printStackTrace();
            showNoNetworkDialog();
        }

        return isReady;
    }

    public boolean checkMobileDataOption() {
        boolean state = false;

        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        MLPreference pref = new MLPreference(activity);

        // A device without Wi-Fi hardware has no Wi-Fi network info.
        boolean wifiConnected = mWifi != null && mWifi.isConnected();
        // A Wi-Fi connection always passes. On other networks the check passes only after the user
        // has once accepted the mobile-data warning, which stores CHECK_MOBILE_DATA as true for
        // later calls.
        if (wifiConnected) {
            state = true;
        } else if (!wifiConnected && pref.getValue("CHECK_MOBILE_DATA", false)) {
            state = true;
        } else if (!wifiConnected && !pref.getValue("CHECK_MOBILE_DATA", false)) {
            // Returns false for now. If the user agrees in the dialog, MobileDataConsentListener
            // starts the share itself; if not, it dismisses the progress dialog.
            showMobileDataWarningDialog();
            state = false;
        }

        return  state;
    }

    public void showMobileDataWarningDialog()
    {
        WarningDialog dialog = new WarningDialog(activity);
        dialog.setOnRequestResultListener(new MobileDataConsentListener(this));
        dialog.show();
        dialog.confirmButtonExist(true);
        dialog.setContentText(activity.getString(R.string.share_warning_mobile_d), activity.getString(R.string.share_warning_mobile_d_00));
        dialog.setButtonText(activity.getString(R.string.share_warning_mobile_d_01_01), activity.getString(R.string.next));
    }

    protected void showNoNetworkDialog()
    {
        WarningDialog dialog = new WarningDialog(activity);
        dialog.setOnRequestResultListener(new NoNetworkDialogListener(this));
        dialog.show();
        dialog.confirmButtonExist(false); // we don't need confirm button so make it invisible
        dialog.setContentText("", activity.getString(R.string.no_network_issue));
        dialog.setButtonText("", activity.getString(R.string.no_network_issue02));
    }

    public void checkDuplicate() {
        uploadTask = new ShareUpload(activity, activity.mVideoFileName, activity.getString(R.string.default_sever_host), activity.shareTitleText);
        uploadTask.setOnRequestResultListener(this);
        uploadTask.thumbnail = activity.mVideoThumb;
        uploadTask.duplicateCheck();
    }

    @Override
    public void onRequestResult(String requestString) {
        // Matching is exact and case-sensitive, and unknown strings are ignored. After a connect,
        // the check repeats only if checkMobileDataOption passes, and otherwise that method shows
        // its own dialog.
        switch(requestString) {
            case "Network Connect Success..":
                activity.progressDialog.setText("");
                if(checkMobileDataOption()) uploadTask.duplicateCheck();

                break;
            case "Network Not Connect":
                activity.progressDialog.dismiss();
                showNoNetworkDialog();

                break;
            case "Network Error..":
                activity.progressDialog.dismiss();
                showNoNetworkDialog();

                break;
            // An already-uploaded file is shared from where the server keeps it.
            case "The files have already been uploaded":
                // Example: for mVideoFileName "clip01", "clip01.mp4" is appended to the address
                // returned by ServerProtocol.url.
                uploadFinish(ServerProtocol.url("http://share.example/api/s3/player.php?url=") + activity.mVideoFileName + ".mp4");
                break;
            case "Preparing to Upload..":
                // This starts the actual upload, and its percentage is then reported through
                // onProgress.
                uploadTask.uploadStart();
                break;
            case "File Uploading..":
                activity.progressDialog.setText(R.string.uploading);
                break;
            case "File Uploading Failed..":
                activity.progressDialog.dismiss();
                showNoNetworkDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(String filename, int progress) {
        // Example: at 42 the text is the uploading string followed by "42%".
        activity.progressDialog.setText(activity.getString(R.string.uploading) + progress + "%");
    }

    @Override
    public void uploadFinish(String mvUrl) {
        // The URL is stored on the activity before posting starts, and the already-uploaded case
        // also ends here.
        activity.mVideoUrl = mvUrl;
        activity.shareToSnsPlatforms();
    }

    /**
     * The no-network dialog ends the share that was under way.
     */
    static class NoNetworkDialogListener implements WarningDialog.OnRequestResult {
        final ShareNetwork network;

        NoNetworkDialogListener(ShareNetwork network) {
            this.network = network;
        }

        @Override
        public void onRequestResult(String requestString) {
        }

        @Override
        public void onCancel(String requestString) {
            network.activity.isSharing = false;
            // The failure paths in onRequestResult dismiss the progress dialog before showing this
            // one, so it may already be closed when this runs.
            if (network.activity.progressDialog.isShowing()) {
                network.activity.progressDialog.dismiss();
            }
        }
    }
}
