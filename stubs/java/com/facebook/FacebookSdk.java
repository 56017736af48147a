/*
 * Stand-in for the Facebook SDK's set-up (the served SDK needs Facebook's service to start). It
 * keeps whether sdkInitialize was called.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    /**
     * No app ID check, unlike the SDK.
     */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
