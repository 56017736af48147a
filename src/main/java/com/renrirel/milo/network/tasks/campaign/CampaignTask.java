/*
 * Requests the campaign list for the system language and hands its campaigns array to the
 * callback. Any failure, whether the error body is JSON or not, calls onFailure.
 */
package com.renrirel.milo.network.tasks.campaign;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.renrirel.milo.network.ServerProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches the running share campaigns: {@code {"campaigns":[{"platform":"meipai","image":"<url>"}]}}.
 */
public class CampaignTask {

    public interface Callback {
        void onSuccess(JSONArray campaigns);

        void onFailure();
    }

    public static void requestCampaignList(Callback callback) {
        // url() swaps only the host, so appending the language code afterwards keeps the same
        // path.
        String url = ServerProtocol.url(ServerProtocol.API_HOST + "/v2/api/campaign/os/android/lang/") + ServerProtocol.getSystemLanguage();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url, null, new CampaignResponseHandler(callback));
    }

    static class CampaignResponseHandler extends JsonHttpResponseHandler {

        final Callback callback;

        CampaignResponseHandler(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // optJSONArray gives null when "campaigns" is missing or not an array, so a success
            // can still deliver null.
            callback.onSuccess(response.optJSONArray("campaigns"));
        }

        /**
         * Used when the error body is JSON; the overload below covers a plain-text body.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            callback.onFailure();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            callback.onFailure();
        }
    }
}
