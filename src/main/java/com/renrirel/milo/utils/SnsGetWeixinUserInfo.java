package com.renrirel.milo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renrirel.milo.network.ServerProtocol;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * The WeChat user's nickname and photo URL, kept in preferences (null when none). As WeChat's
 * OAuth goes, the kept sign-in code is exchanged for an access token and openid, which then ask
 * for the user's info.
 */
public class SnsGetWeixinUserInfo {

	/**
	 * Shared with SnsGetWeiboUserInfo; the wx_ and wb_ key prefixes keep the two accounts apart.
	 */
	private static final String PREFERENCES_NAME = "sns_user_info";
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

	private final Context context;

	public SnsGetWeixinUserInfo(Context context) {
		this.context = context;
	}

	public void saveWeixinUserInfo() {
		// With no code kept, "" is sent as the code.
		RequestParams params = new RequestParams("appid", APP_ID, "secret", APP_SECRET,
				"code", SnsAccessTokenKeeper.wxReadCode(context), "grant_type", "authorization_code");
		// The first of two chained requests; TokenHandler starts the second with this one's
		// answer.
		new AsyncHttpClient().get(ServerProtocol.url("https://api.weixin.qq.com/sns/oauth2/access_token"), params,
				new TokenHandler(context));
	}

	public static String wxGetNickName(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("wx_nickname", null);
	}

	public static String wxGetPhotoURL(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("wx_photo_url", null);
	}

	static void wxClear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove("wx_nickname")
				.remove("wx_photo_url").apply();
	}

	/**
	 * The access token and openid ask for the user's info.
	 */
	static class TokenHandler extends JsonHttpResponseHandler {
		private final Context context;

		TokenHandler(Context context) {
			this.context = context;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// Missing fields become "", and the second request is sent anyway.
			RequestParams params = new RequestParams("access_token", response.optString("access_token"),
					"openid", response.optString("openid"));
			new AsyncHttpClient().get(ServerProtocol.url("https://api.weixin.qq.com/sns/userinfo"), params,
					new UserInfoHandler(context, "wx_nickname", "nickname", "wx_photo_url", "headimgurl"));
		}
	}

	/**
	 * Keeps the answer's fields in preferences, given as key, field, key, field...
	 */
	static class UserInfoHandler extends JsonHttpResponseHandler {
		private final Context context;
		/**
		 * Alternating preference key and JSON field: ("wx_nickname", "nickname") stores nickname
		 * as wx_nickname. An odd count makes keys[i + 1] run past the end.
		 */
		private final String[] keys;

		UserInfoHandler(Context context, String... keys) {
			this.context = context;
			this.keys = keys;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
			// A missing field is stored as "", so the getters then return "" rather than null.
			for (int i = 0; i < keys.length; i += 2)
				editor.putString(keys[i], response.optString(keys[i + 1]));
			// All fields are written together in one apply.
			editor.apply();
		}
	}
}
