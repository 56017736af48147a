/*
 * Displays a titleless, transparent-window dialog that shows only a message text. onCreate
 * requests no title before inflating the layout and blocks cancel by back key and by outside
 * touch. On KitKat and later it also keeps the navigation bar hidden through the shared
 * WarningDialog listener. setText writes to a view found in onCreate, so it needs the dialog to be
 * created first; the caller must dismiss the dialog explicitly.
 */
package com.renrirel.milo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renrirel.milo.R;

public class ProgressDialog extends Dialog {

	// 다이얼로그에 표시할 메시지 텍스트
	private String text;

	// 메시지 텍스트뷰
	private TextView messageView;

	// context
	private Context context;

	// 생성자
	public ProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	// 설정된 텍스트값을 반환하는 함수
	public String getText() {
		// Null until a setText call.
		return text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Immersive Mode를 적용
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Low profile, hidden navigation and sticky immersive mode, so a swipe only shows the
			// bars briefly.
			getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			final View decorView = getWindow().getDecorView();
			// Re-applies the flags whenever the navigation bar comes back while the dialog is
			// showing.
			decorView.setOnSystemUiVisibilityChangeListener(new ProgressSystemUiListener(this, decorView));
		}

		setContentView(R.layout.progress_dialog);

		// Neither back nor an outside touch closes it; only dismiss does.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// 텍스트뷰 얻어오기
		messageView = (TextView) findViewById(R.id.show_password_dialog_message);
	}

	public void setText(int resId) {
		// Stores the resolved string and shows it through the String overload.
		text = context.getString(resId);
		setText(text);
	}

	public void setText(String text) {
		this.text = text;
		messageView.setText(text);
	}

	/** Hides the navigation bar again while the dialog is up, as WarningDialog's listener does. */
	private static class ProgressSystemUiListener extends WarningDialog.WarningSystemUiListener {
		/**
		 * Adds nothing beyond the shared WarningDialog behaviour.
		 */
		ProgressSystemUiListener(Dialog dialog, View decorView) {
			super(dialog, decorView);
		}
	}

}
