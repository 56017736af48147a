/*
 * Shows a reusable warning with a message and one or two buttons, and reports the choice through
 * three independent listener styles. The first takes a string, the second a button number, and the
 * third a boolean plus dialog callbacks. The dialog cannot be cancelled by back or by touching
 * outside; only the buttons close it. The views are found in onCreate, so confirmButtonExist,
 * setButtonText and setContentText work only after the dialog is created. Its nested system-UI
 * listener is shared by the other dialogs to keep the navigation bar hidden.
 */
package com.renrirel.milo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirel.milo.R;

/**
 * 경고창
 * - 경고창에 표시할 텍스트와 버튼 1개 또는 2개를 설정하여 사용한다
 * - 설정된 버튼을 누를시 구별되는 텍스트값을 반환한다
 **/
public class WarningDialog extends Dialog implements View.OnClickListener {
    private Context context;

    /** 사용자 선택결과 리스너 **/
    private OnRequestResult resultListener = null;
    /**
     * Each of the three listener slots is separate, and every one that is non-null is called on a
     * click.
     */
    private RequestResult requestResult = null;
    private OnRequestResultListener requestResultListener = null;

    /** The cancel button is button 1, the confirm (ok) button is button 2. */
    public interface RequestResult {
        void onRequestResult(int resultIndex);
    }

    /**
     * onRequestResult receives "ok" and onCancel receives "cancel".
     */
    public interface OnRequestResult {
        void onRequestResult(String requestString);

        void onCancel(String requestString);
    }

    /** OnRequest gets true for the ok button and false for the cancel button. */
    public interface OnRequestResultListener {
        /**
         * Every method has an empty default, so implementers override only what they need.
         */
        default void OnRequest(boolean result) {
        }

        default void onConfirmClick(DialogInterface dialog) {
        }

        default void onCancelClick(DialogInterface dialog) {
        }
    }

    // 뷰들
    private LinearLayout overlayLayout;
    private Button cancelButton;
    private Button okButton;
    private TextView contentText;
    private TextView okText;
    private TextView cancelText;
    private FrameLayout contentFrame;
    private FrameLayout okFrame;

    public WarningDialog(Context context) {
        // The translucent, titleless system theme replaces the default dialog frame.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
    }

    //2번째 버튼 불활성화
    public void confirmButtonExist(boolean exist){
        // true changes nothing. false hides the OK area and its divider, which leaves only the
        // cancel button.
        if(exist) return;
        // 확인버튼 영역 및 구분선 숨김
        okFrame.setVisibility(View.GONE);
        findViewById(R.id.warning_dialog_btn_line).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.warning_dialog_overlay:
                dismiss();
                break;

            // Listeners run before dismiss, in this order: string, number 1, onCancelClick, then
            // OnRequest(false).
            case R.id.warning_dialog_cancel_btn:
                if (resultListener != null) resultListener.onCancel("cancel");
                if (requestResult != null) requestResult.onRequestResult(1);
                if (requestResultListener != null) {
                    requestResultListener.onCancelClick(this);
                    requestResultListener.OnRequest(false);
                }
                dismiss();
                break;

            case R.id.warning_dialog_ok_btn:
                // Here dismiss runs first, then the listeners: "ok", number 2, onConfirmClick,
                // then OnRequest(true).
                dismiss();
                if (resultListener != null) resultListener.onRequestResult("ok");
                if (requestResult != null) requestResult.onRequestResult(2);
                if (requestResultListener != null) {
                    requestResultListener.onConfirmClick(this);
                    requestResultListener.OnRequest(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.warning_dialog);
        // Back does nothing, and outside touches are ignored too.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // The same listener class is reused by the other dialogs in this package.
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new WarningSystemUiListener(this, decorView));
        }

        // 버튼, 텍스트뷰 얻어오기
        overlayLayout = (LinearLayout) findViewById(R.id.warning_dialog_overlay);
        cancelButton = (Button) findViewById(R.id.warning_dialog_cancel_btn);
        okButton = (Button) findViewById(R.id.warning_dialog_ok_btn);
        contentText = (TextView) findViewById(R.id.warning_dialog_content);
        okText = (TextView) findViewById(R.id.warning_dialog_ok_text);
        cancelText = (TextView) findViewById(R.id.warning_dialog_cancel_text);

        contentFrame = (FrameLayout) findViewById(R.id.warning_dialog_content_frame);
        // okFrame is kept so confirmButtonExist can hide the whole OK area.
        okFrame = (FrameLayout) findViewById(R.id.warning_dialog_ok_frame);

        // 버튼들에 클릭 리스너 부착
        cancelButton.setOnClickListener(this);
        // Both buttons go through onClick, which tells them apart by view id.
        okButton.setOnClickListener(this);
    }

    public void setButtonText(String positive, String negative) {
        // positive labels the OK button and negative labels the cancel button.
        okText.setText(positive);
        cancelText.setText(negative);
    }

    public void setContentText(String title, String content) {
        // Only content reaches the view.
        contentText.setText(content);
    }

    /**
     * The three overloads differ only by type. A lambda can bind only to RequestResult, because
     * OnRequestResult has two abstract methods and OnRequestResultListener has none.
     */
    public void setOnRequestResultListener(OnRequestResult listener) {
        this.resultListener = listener;
    }

    public void setOnRequestResultListener(RequestResult listener) {
        this.requestResult = listener;
    }

    public void setOnRequestResultListener(OnRequestResultListener listener) {
        this.requestResultListener = listener;
    }

    /** Dismisses with the system dialog exit animation. */
    public void dismissWithAnimation() {
        // The exit animation must be set before dismiss so the closing uses it.
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        dismiss();
    }

    /** While the dialog is up, hides the navigation bar again whenever it comes back. */
    static class WarningSystemUiListener implements View.OnSystemUiVisibilityChangeListener {
        private final Dialog dialog;
        private final View decorView;

        WarningSystemUiListener(Dialog dialog, View decorView) {
            this.dialog = dialog;
            this.decorView = decorView;
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Example: when the bar reappears, the HIDE_NAVIGATION bit is 0, so the flags are set
            // again. Once the dialog is dismissed, isShowing is false and the bar stays visible.
            if (dialog.isShowing() && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

}
