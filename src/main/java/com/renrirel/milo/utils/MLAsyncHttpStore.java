/*
 * Drives the store's theme-list request and reports progress to one listener as text messages.
 * networkStateCheck reports whether a connection is available. getThemeListJSONArray fetches the
 * list URL, and when the answer is a JSON array it adds each theme to MLStorePool before reporting
 * success. Every failure reports the same network error message. The listener must be set before
 * either call, because the methods and the handler call it without a null check.
 */
package com.renrirel.milo.utils;

import android.content.Context;

import com.renrirel.milo.network.helper.NetworkStatusUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.renrirel.milokit.store.MLStorePool;
import com.renrirel.milokit.utils.MLRequestURL;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Reads the store's package list (a JSON array of {packageName, themeName, itemCount,
 * bigThumbnail, archive}) into MLStorePool, reporting each step to the listener.
 */
public class MLAsyncHttpStore {

	public interface OnRequestResult {
		void onRequestResult(String request);
	}

	private final Context context;
	OnRequestResult listener;

	public MLAsyncHttpStore(Context context) {
		this.context = context;
	}

	public void setOnRequestResultListener(OnRequestResult listener) {
		this.listener = listener;
	}

	public void networkStateCheck() {
		if (NetworkStatusUtils.networkStatusCheck(context)) {
			listener.onRequestResult("Connecting to Store Server..");
		} else {
			listener.onRequestResult("Error! Network state check please.");
		}
	}

	public void getThemeListJSONArray() {
		// The request is asynchronous. The handler keeps a reference to this object so it can
		// reach the current listener when the answer arrives.
		new AsyncHttpClient().get(MLRequestURL.getStoreListURL(), null, new ThemeListHandler(this));
	}

	static class ThemeListHandler extends JsonHttpResponseHandler {
		final MLAsyncHttpStore store;

		ThemeListHandler(MLAsyncHttpStore store) {
			this.store = store;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			for (int i = 0; i < response.length(); i++) {
				// optString and optInt turn missing fields into empty strings or 0. Themes are
				// added in the array's order.
				JSONObject theme = response.optJSONObject(i);
				MLStorePool.getInstance().addTheme(theme.optString("packageName"), theme.optString("themeName"),
						theme.optInt("itemCount"), theme.optString("bigThumbnail"), theme.optString("archive"));
			}
			store.listener.onRequestResult("Get Theme List Success..");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			store.listener.onRequestResult("Error! Network state check please.");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			store.listener.onRequestResult("Error! Network state check please.");
		}
	}
}
