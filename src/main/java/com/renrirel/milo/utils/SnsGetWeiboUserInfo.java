package com.renrirel.milo.utils;

import android.content.Context;

/**
 * The Weibo user's name and profile image URL, kept in preferences (null when none). Weibo's
 * account service that answers them is not rebuilt here, so nothing stores them.
 */
public class SnsGetWeiboUserInfo {

	private static final String PREFERENCES_NAME = "sns_user_info";

	public static String wbGetName(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("wb_name", null);
	}

	public static String wbGetProfileImage(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("wb_profile_image", null);
	}
}
