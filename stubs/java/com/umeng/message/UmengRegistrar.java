/*
 * Stand-in for Umeng's push registrar: answers the device token that PushAgent.enable() stored,
 * or "" while the device is not registered.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
                .getString(PushAgent.KEY_TOKEN, "");
    }
}
