/*
 * Sends a feedback message as a form POST to the feedback address and reports the outcome to the
 * callback set beforehand. The address goes through ServerProtocol.url, so its host can be
 * replaced. The static handler holds the task and reads its callback only when the answer arrives,
 * so the callback can be set at any time before then.
 */
package com.renrirel.milo.network.tasks;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.network.callback.FeedbackCallback;

import cz.msebera.android.httpclient.Header;

/**
 * Posts a feedback message to the feedback receiver; a 2xx answer is success.
 */
public class FeedbackTask {

    /**
     * Read by the handler when the answer arrives, so it must be set before the response comes
     * back.
     */
    FeedbackCallback callback;

    public void setOnNetworkFeedbackDelegate(FeedbackCallback callback) {
        this.callback = callback;
    }

    public void sendFeedback(Context context, String message) {
        RequestParams params = new RequestParams();
        // Each message carries the app's package name, a fixed subject and the message text.
        params.put("package", context.getPackageName());
        params.put("password", "YOUR_FEEDBACK_PASSWORD");
        params.put("subject", "Users Feedback");
        params.put("message", message);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(ServerProtocol.url(ServerProtocol.FEEDBACK_URL), params, new FeedbackResponseHandler(this));
    }

    static class FeedbackResponseHandler extends AsyncHttpResponseHandler {

        final FeedbackTask task;

        FeedbackResponseHandler(FeedbackTask task) {
            this.task = task;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            task.callback.onSuccess();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            task.callback.onFailure();
        }
    }
}
