/*
 * A feedback screen. The send button becomes active once the typed text has at least five
 * characters. Sending first checks the network through NetworkStatusUtils. If the device is
 * connected, a FeedbackTask sends the text and a progress dialog stays up until the task reports
 * back through FeedbackCallback. Success hides the text and button and shows a thank-you text;
 * failure, or having no network, shows a warning whose button is labelled with the resend string.
 */
package com.renrirel.milo.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.dialog.ProgressDialog;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.network.callback.FeedbackCallback;
import com.renrirel.milo.network.helper.NetworkStatusUtils;
import com.renrirel.milo.network.tasks.FeedbackTask;

public class FeedbackActivity extends MLActivity implements TextWatcher, FeedbackCallback {

    private EditText feedbackEditText;
    private Button sendButton;
    /**
     * Kept in step with the text length by onTextChanged. sendFeedbackToServer does nothing while
     * this is false.
     */
    private boolean validContent = false;
    private ProgressDialog progressDialog;
    /**
     * Counts characters, spaces included: "hi yo" (5) is enough, "hey" (3) is not.
     */
    private final int minContentLength = 5;
    private InputMethodManager inputMethodManager;

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.old_views).setVisibility(View.GONE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        sendButton = (Button) findViewById(R.id.send_button);
        feedbackEditText = (EditText) findViewById(R.id.feedback_edit_text);
        feedbackEditText.addTextChangedListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so the button background tracks the current length. The button stays
        // clickable, and only validContent gates sending.
        if (s.length() >= minContentLength) {
            sendButton.setBackgroundResource(R.drawable.btn_bgdc);
            validContent = true;
        } else {
            sendButton.setBackgroundResource(R.drawable.btn_bga6);
            validContent = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void sendFeedbackToServer(View view) {
        if (validContent) {
            if (NetworkStatusUtils.networkStatusCheck(this)) {
                FeedbackTask giveFeedBackToServer = new FeedbackTask();
                giveFeedBackToServer.setOnNetworkFeedbackDelegate(this);
                giveFeedBackToServer.sendFeedback(this, feedbackEditText.getText().toString());
                // onSuccess dismisses this dialog without a null check. It relies on the dialog
                // being set here, in the same call that starts the task.
                progressDialog = new ProgressDialog(this);
                progressDialog.show();
            } else {
                showWarningDialog();
            }
        }
    }

    @Override
    public void onSuccess() {
        findViewById(R.id.feedback_text).setVisibility(View.GONE);
        findViewById(R.id.send_button).setVisibility(View.GONE);
        findViewById(R.id.thank_you_text).setVisibility(View.VISIBLE);
        // Closes the soft keyboard attached to the edit text's window once the input is gone.
        inputMethodManager.hideSoftInputFromWindow(feedbackEditText.getWindowToken(), 0);
        progressDialog.dismiss();
    }

    @Override
    public void onFailure() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showWarningDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to the screen drops any progress dialog still showing, even if the task has
        // not reported back yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * Used both when there is no network and when a send fails. Its single button only dismisses
     * it.
     */
    private void showWarningDialog() {
        WarningDialog warningDialog = new WarningDialog(this);
        warningDialog.setOnRequestResultListener(new WarningDialog.OnRequestResultListener() {
            @Override
            public void onConfirmClick(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(DialogInterface dialog) {

            }
        });
        warningDialog.show();
        warningDialog.confirmButtonExist(false);
        warningDialog.setContentText("", getString(R.string.send_failed_message));
        warningDialog.setButtonText("", getString(R.string.resend_message));
    }
}
