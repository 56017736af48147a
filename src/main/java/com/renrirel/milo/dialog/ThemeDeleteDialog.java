/*
 * Confirms a theme deletion and leaves the deletion itself to a subclass. The layout holds a
 * message and two buttons. Cancel only dismisses, while OK calls the abstract pushedOk and then
 * dismisses, so the subclass's work runs while the dialog is still up. An outside touch does not
 * close it, but setCancelable is left at its default, so the back key still does. On KitKat and
 * later the navigation bar is kept hidden by the shared WarningDialog listener.
 */
package com.renrirel.milo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrirel.milo.R;

/**
 * 테마 삭제 확인창
 * - 취소 버튼을 누를시 창을 닫는다.
 * - 확인 버튼을 누를시 pushedOk()를 호출하고 창을 닫는다
 **/
public abstract class ThemeDeleteDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private String message;
    // 버튼들
    private Button cancelButton;
    private Button confirmButton;
    private TextView messageView;

    public ThemeDeleteDialog(Context context, String message) {
        // The translucent, titleless system theme replaces the default dialog frame.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        // Held until onCreate, which is the only place the text reaches the view.
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.theme_delete_dialog_cancel_btn:
                dismiss();
                break;

            case R.id.theme_delete_dialog_ok_btn:
                // Runs before dismiss, so the dialog is still showing while the subclass's work
                // runs.
                pushedOk();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_delete_dialog);
        // Blocks outside-touch dismissal only; back still cancels.
        setCanceledOnTouchOutside(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = getWindow().getDecorView();
            // Hides the navigation bar again if it reappears while the dialog shows.
            decorView.setOnSystemUiVisibilityChangeListener(new ThemeDeleteSystemUiListener(this, decorView));
        }

        // 버튼, 텍스트뷰 얻어오기
        cancelButton = (Button) findViewById(R.id.theme_delete_dialog_cancel_btn);
        confirmButton = (Button) findViewById(R.id.theme_delete_dialog_ok_btn);
        messageView = (TextView) findViewById(R.id.theme_delete_dialog_message);

        // 버튼에 클릭 리스너 부착
        cancelButton.setOnClickListener(this);
        // Both buttons go through onClick, which tells them apart by view id.
        confirmButton.setOnClickListener(this);

        // 넘어온 메시지 텍스트를 설정
        messageView.setText(message);
    }

    // 확인 버튼을 누를 때 호출된다
    public abstract void pushedOk();

    /** Hides the navigation bar again while the dialog is up, as WarningDialog's listener does. */
    private static class ThemeDeleteSystemUiListener extends WarningDialog.WarningSystemUiListener {
        ThemeDeleteSystemUiListener(Dialog dialog, View decorView) {
            super(dialog, decorView);
        }
    }

}
