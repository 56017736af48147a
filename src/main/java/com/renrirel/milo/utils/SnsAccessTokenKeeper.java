package com.renrirel.milo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the WeChat auth code and the Weibo access token in preferences; clearing one also clears
 * that account's user info.
 */
public class SnsAccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sns_access_token";

	/**
	 * A separate file from the user info, which lives in "sns_user_info".
	 */
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void wxWriteCode(Context context, String code) {
		// apply writes in the background; reads from this process see the new value at once.
		preferences(context).edit().putString("wx_code", code).apply();
	}

	/**
	 * "" when no code is kept.
	 */
	public static String wxReadCode(Context context) {
		return preferences(context).getString("wx_code", "");
	}

	public static void wxClear(Context context) {
		preferences(context).edit().remove("wx_code").apply();
		// Also drops the WeChat nickname and photo, so no name outlives its code.
		SnsGetWeixinUserInfo.wxClear(context);
	}

	public static void wbWriteAccessToken(Context context, Oauth2AccessToken token) {
		// Uid, token and expiry are stored under separate keys and read back one by one.
		preferences(context).edit().putString("wb_uid", token.getUid()).putString("wb_token", token.getToken())
				.putLong("wb_expires", token.getExpiresTime()).apply();
	}

	/**
	 * A token whose getToken() is "" when none is kept.
	 */
	public static Oauth2AccessToken wbReadAccessToken(Context context) {
		// Built fresh each call; with nothing kept the uid and token are "" and the expiry 0.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(preferences(context).getString("wb_uid", ""));
		token.setToken(preferences(context).getString("wb_token", ""));
		token.setExpiresTime(preferences(context).getLong("wb_expires", 0));
		return token;
	}

	public static void wbClear(Context context) {
		preferences(context).edit().remove("wb_uid").remove("wb_token").remove("wb_expires").apply();
		// Also drops the Weibo name and image, so no name outlives its token.
		SnsGetWeiboUserInfo.wbClear(context);
	}
}
