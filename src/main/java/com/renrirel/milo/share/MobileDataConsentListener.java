package com.renrirel.milo.share;

import android.widget.Toast;

import com.renrirel.milo.R;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milokit.utils.MLPreference;

// it handles process after click callback on "allow over mobile data"
final class MobileDataConsentListener implements WarningDialog.OnRequestResult {

    final ShareNetwork network;

    /**
     * @param network the share network whose activity this listener acts on
     */
    MobileDataConsentListener(final ShareNetwork network) {

        this.network = network;
    }

    /**
     * Only an "ok" result, any case, stores mobile-data consent, so later checks pass without
     * asking, and then starts the share; any other result shows a notice and closes the progress
     * dialog.
     */
    @Override
    public void onRequestResult(String requestString) {
        if(requestString.equalsIgnoreCase("ok")) {
            new MLPreference(network.activity).put("CHECK_MOBILE_DATA", true);
            network.activity.startShare();
        } else {
            Toast.makeText(network.activity, network.activity.getString(R.string.share_warning_mobile_d_02), Toast.LENGTH_LONG).show();
            network.activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onCancel(String requestString) {

    }
}
