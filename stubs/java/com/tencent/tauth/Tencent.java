/*
 * Stand-in for the QQ SDK's entry point. It answers as an installed QQ app: shareToQQ keeps the
 * share parameters in lastShareParams and is answered as QQ answers, with an activity result for
 * request code 10103 (posted on the main looper) that onActivityResultData hands to the listener:
 * onComplete with {"ret":0}, or onCancel when the result is cancelled. A share without the fields
 * its type needs is answered with onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;

    private static final String EXTRA_RET = "ret";
    private static final String EXTRA_ERROR = "error";

    /** The parameters of the last share handed to QQ, or null. */
    public static Bundle lastShareParams;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * No QQ app is started here and activity goes unused. The answer reaches listener directly
     * instead of through that activity's onActivityResult, as it would with the QQ SDK.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        lastShareParams = params;
        final Intent answer = new Intent();
        String missing = missingField(params);
        if (missing == null) {
            answer.putExtra(EXTRA_RET, 0);
        } else {
            answer.putExtra(EXTRA_RET, -6);
            answer.putExtra(EXTRA_ERROR, missing + " is missing");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResultData(REQUEST_QQ_SHARE, Activity.RESULT_OK, answer, listener);
            }
        });
    }

    private static String missingField(Bundle params) {
        if (params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT) == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            return isEmpty(params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL)) ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL : null;
        }
        return isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL)) ? QQShare.SHARE_TO_QQ_TARGET_URL : null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int ret = data.getIntExtra(EXTRA_RET, 0);
        if (ret != 0) {
            listener.onError(new UiError(ret, data.getStringExtra(EXTRA_ERROR), null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", ret));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
        return true;
    }
}
