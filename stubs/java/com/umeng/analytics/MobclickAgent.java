/*
 * Stand-in for Umeng's analytics SDK (MobclickAgent): no service is reached. It keeps the events
 * and the page sessions it is told about, so a run can read them back.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    /** Event ids in the order they were logged. */
    public static final List<String> events = new ArrayList<String>();

    /** The screen whose session is open (between onResume and onPause), or null. */
    public static String resumedScreen;

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onResume(Context context) {
        resumedScreen = context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(resumedScreen)) {
            resumedScreen = null;
        }
    }
}
