package com.renrirel.milo.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renrirel.milo.network.ServerProtocol;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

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
		RequestParams params = new RequestParams("access_token", token.getToken(), "uid", token.getUid());
		new AsyncHttpClient().get(ServerProtocol.url("https://api.weibo.com/2/users/show.json"), params,
				new UserInfoHandler(context));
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

	static class UserInfoHandler extends JsonHttpResponseHandler {
		private final Context context;

		UserInfoHandler(Context context) {
			this.context = context;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
					.putString("wb_name", response.optString("screen_name"))
					.putString("wb_profile_image", response.optString("profile_image_url")).apply();
		}
	}
}
