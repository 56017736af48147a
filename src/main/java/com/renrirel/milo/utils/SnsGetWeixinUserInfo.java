package com.renrirel.milo.utils;

import android.content.Context;

/**
 * The WeChat user's nickname and photo URL, kept in preferences. Fetching them needs WeChat's
 * account service, a sign-in service that is not rebuilt here: saveWeixinUserInfo keeps nothing,
 * so the getters answer null (no profile).
 */
public class SnsGetWeixinUserInfo {

	private static final String PREFERENCES_NAME = "sns_user_info";

	public SnsGetWeixinUserInfo(Context context) {
	}

	public void saveWeixinUserInfo() {
	}

	public static String wxGetNickName(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("wx_nickname", null);
	}

	public static String wxGetPhotoURL(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("wx_photo_url", null);
	}
}
