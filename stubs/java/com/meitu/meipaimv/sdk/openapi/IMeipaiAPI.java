/*
 * Stand-in for the Meipai SDK's API; created by MeipaiAPIFactory.
 */
package com.meitu.meipaimv.sdk.openapi;

import android.app.Activity;

public interface IMeipaiAPI {

    boolean isMeipaiAppInstalled();

    boolean sendVideo(Activity activity, String videoPath);
}
