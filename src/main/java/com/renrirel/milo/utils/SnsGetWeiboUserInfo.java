/*
 * Fetches the Weibo user's screen name and profile image URL using the access token and uid kept
 * by SnsAccessTokenKeeper. SnsGetWeixinUserInfo's handler stores them in the shared sns_user_info
 * preferences. The static getters read those values back and return null when nothing is stored;
 * wbClear removes both keys.
 */
package com.renrirel.milo.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.renrirel.milo.network.ServerProtocol;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The Weibo user's name and profile image URL, kept in preferences (null when none), asked of
 * Weibo's users/show with the kept access token and uid.
 */
public class SnsGetWeiboUserInfo {

	private static final String PREFERENCES_NAME = "sns_user_info";

	private final Context context;

	public SnsGetWeiboUserInfo(Context context) {
		this.context = context;
	}

	public void saveWeiboUserInfo() {
		Oauth2AccessToken token = SnsAccessTokenKeeper.wbReadAccessToken(context);
		// When no token is kept, both parameters are sent as empty strings.
		RequestParams params = new RequestParams("access_token", token.getToken(), "uid", token.getUid());
		// The handler takes key and field pairs: screen_name is stored as wb_name, and
		// profile_image_url as wb_profile_image.
		new AsyncHttpClient().get(ServerProtocol.url("https://api.weibo.com/2/users/show.json"), params,
				new SnsGetWeixinUserInfo.UserInfoHandler(context, "wb_name", "screen_name", "wb_profile_image", "profile_image_url"));
	}

	public static String wbGetName(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("wb_name", null);
	}

	public static String wbGetProfileImage(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("wb_profile_image", null);
	}

	static void wbClear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove("wb_name")
				.remove("wb_profile_image").apply();
	}
}
