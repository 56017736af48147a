/*
 * Stand-in for Umeng's analytics SDK (MobclickAgent): no service is reached; the events and page
 * sessions it is told about go nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
