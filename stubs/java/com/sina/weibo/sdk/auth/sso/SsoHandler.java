/*
 * Stand-in for the Weibo SDK's single sign-on. It answers as an installed Weibo app in which the
 * user approves: authorize(listener) is answered, as the app answers, through authorizeCallBack
 * with a new token for this app key (posted on the main looper), which calls
 * listener.onComplete with uid, access_token and expires_in. Nothing is signed in before
 * authorize is called.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

    private final Activity activity;
    private final WeiboAuth weiboAuth;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.activity = activity;
        this.weiboAuth = weiboAuth;
    }

    /**
     * Opens no Weibo app or web page, unlike the SDK; a generated token comes back on the main
     * looper.
     */
    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        final Intent answer = new Intent();
        answer.putExtra("uid", String.valueOf(Math.abs(weiboAuth.appKey.hashCode())));
        answer.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
        answer.putExtra("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                authorizeCallBack(REQUEST_CODE_SSO_AUTH, Activity.RESULT_OK, answer);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        WeiboAuthListener pending = listener;
        listener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            pending.onComplete(data.getExtras());
        } else {
            pending.onCancel();
        }
    }
}
