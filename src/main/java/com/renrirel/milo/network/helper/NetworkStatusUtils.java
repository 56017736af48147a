/*
 * Two static helpers for network state. One reports whether the device has an active, connected
 * network. The other shows a one-button warning that the network failed, with the button labelled
 * with the refresh string. FeedbackActivity calls the check before sending.
 */
package com.renrirel.milo.network.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrirel.milo.R;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.store.StoreActivity;

public class NetworkStatusUtils {

    /**
     * Returns false when there is no active network, when the active network is not connected, or
     * when any exception is thrown while querying. Callers can therefore treat false simply as "do
     * not send".
     */
    public static boolean networkStatusCheck(Context whichActivity) {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager;
            NetworkInfo activeNetwork;
            connectivityManager = (ConnectivityManager) whichActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no default network is active, so the null
            // test must come before isConnected.
            connected = activeNetwork != null && activeNetwork.isConnected();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * The context must be a StoreActivity, because it is cast to that type for the isFinishing
     * check.
     */
    public static void  networkWarningDialog(Context whichActivity, final boolean isConnected) {
        WarningDialog warningDialog = new WarningDialog(whichActivity);
        warningDialog.setOnRequestResultListener(new WarningDialog.OnRequestResultListener() {
            @Override
            public void onConfirmClick(DialogInterface dialog) {
                // Confirm only closes the dialog; no reload is started from here.
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(DialogInterface dialog) {
            }
        });
        // A finishing activity cannot host a new dialog window, so nothing is shown in that case.
        if (!((StoreActivity) whichActivity).isFinishing()) {
            warningDialog.show();
            // Hides the confirm button, which leaves one button, labelled with the refresh string
            // below.
            warningDialog.confirmButtonExist(false);
            warningDialog.setContentText("", whichActivity.getString(R.string.network_failed_message));
            warningDialog.setButtonText("", whichActivity.getString(R.string.refresh));
        }

    }
}
