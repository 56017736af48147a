/*
 * Collects free-text feedback and posts it to a feedback endpoint, closing on success and showing
 * a network warning otherwise. Each edit reaches onTextChanged, which allows sending once the text
 * has at least five characters and recolors the send button. sendFeedbackToServer, a click
 * handler, acts only while sending is allowed. sendFeedBack checks for an active connection first,
 * then either posts the form asynchronously, with FeedbackRequestListener handling the reply, or
 * shows the warning at once. Analytics sessions pause and resume with the activity.
 */
package com.renrirel.milo.activity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renrirel.milo.R;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.network.ServerProtocol;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

public class FeedbackActivity extends MLActivity implements TextWatcher {
    /**
     * Written only by onTextChanged; it starts false so an empty field cannot be sent.
     */
    private boolean sendEnabled = false;

    private Button sendButton;
    private EditText feedbackInput;

    private final String packageName = "PhotoApp.PhotoAppIOS";
    private final String password = "YOUR_FEEDBACK_PASSWORD";
    private final String subject = "PhotoApp Users Feedback";

    private void initViews() {
        sendButton = (Button) findViewById(R.id.sendButton);
        feedbackInput = (EditText) findViewById(R.id.feedbackInput);

        feedbackInput.addTextChangedListener(this);
    }

    /**
     * A null NetworkInfo (no active network), a disconnected one, or any exception during the
     * lookup all count as offline, which leads to the warning dialog instead of a crash.
     */
    private boolean isNetworkAvailable() {
        boolean isOk = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                isOk = false;
            } else {
                isOk = true;
            }
        } catch (Exception e) {
            isOk = false;
            e.printStackTrace();
        }

        return isOk;
    }

    /**
     * Package-private so FeedbackRequestListener can call it. It is used on both failure paths: no
     * connection before posting, and a failed post.
     */
    final void showWarningDialog() {
        WarningDialog dlg = new WarningDialog(this);
        dlg.setOnRequestResultListener(new WarningResultListener(this));
        dlg.show();
        dlg.confirmButtonExist(false);
        dlg.setContentText("", this.getString(R.string.milo_network_error_message));
        dlg.setButtonText("", this.getString(R.string.milo_network_error_btn_text));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void goBack(View view) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The layout's new_views block is hidden on this screen.
        findViewById(R.id.new_views).setVisibility(View.GONE);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume, so analytics records the span in which
        // this screen is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // s is the whole current text, not just the change: "hello" (5 characters) allows sending
        // and "hi" (2) blocks it. Deleting back below five blocks sending again.
        if (s.length() >= 5) {
            sendButton.setBackgroundResource(R.color.btn_bg_active);
            sendEnabled = true;
        } else {
            sendButton.setBackgroundResource(R.color.btn_bg_inactive);
            sendEnabled = false;
        }
    }

    /**
     * The connectivity check looks only at device state; a post can still fail later, and
     * FeedbackRequestListener then shows the same warning.
     */
    public void sendFeedBack() {
        if (this.isNetworkAvailable()) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("package", packageName);
            params.put("password", password);
            params.put("subject", subject);
            params.put("message", feedbackInput.getText());

            httpClient.post(ServerProtocol.url("https://app.photoapp.example/api/sns/receiver.php"), params, new FeedbackRequestListener(this));
        } else {
            showWarningDialog();
        }
    }

    /**
     * Click entry point: with fewer than five characters typed, a tap does nothing.
     */
    public void sendFeedbackToServer(View v) {
        if (sendEnabled) {
            sendFeedBack();
        }
    }

    /**
     * The server's answer to the feedback post: sent closes the screen, a failure shows the
     * network warning.
     */
    static class FeedbackRequestListener extends AsyncHttpResponseHandler {
        private final FeedbackActivity activity;

        FeedbackRequestListener(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Any success callback counts as sent; the response body is not read.
            activity.finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // statusCode, body and error are ignored, so every failure looks the same to the user.
            activity.showWarningDialog();
        }
    }

    /**
     * The network warning only informs: either button just closes it and the text stays for
     * another try.
     */
    static class WarningResultListener implements WarningDialog.OnRequestResult {
        private final FeedbackActivity activity;

        WarningResultListener(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRequestResult(String result) {
        }

        @Override
        public void onCancel(String result) {
        }
    }
}
