/*
 * Shows a titleless dialog on a transparent window, holding a message line and a public campaign
 * image view. onCreate inflates the layout, blocks both back-key and outside-touch cancel, and on
 * KitKat and later keeps the navigation bar hidden through the shared WarningDialog listener. The
 * views are only found in onCreate, so setText and any use of campaignImg must wait until the
 * dialog has been created, for example by show().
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
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.milo.R;

public class CampaignDialog extends Dialog {

	// 다이얼로그에 표시할 메시지 텍스트
	private String text;

	// 뷰들
	private TextView messageView;
	/**
	 * Null until onCreate runs; callers set its image afterwards.
	 */
	public ImageView campaignImg;

	// context
	private Context context;

	// 생성자
	public CampaignDialog(Context context) {
		super(context);
		// Kept so setText(int) can resolve string resources.
		this.context = context;
	}

	// 설정된 텍스트값을 반환하는 함수
	public String getText() {
		// Returns the last text passed to setText, or null if none was.
		return text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clears the default dialog frame so only the layout's own drawing shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Immersive Mode를 적용
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Dims the status bar, hides the navigation bar, and lets a swipe bring the bars back
			// only for a moment.
			getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			final View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new CampaignSystemUiListener(this, decorView));
		}

		setContentView(R.layout.show_campaign);

		// The dialog closes only when the calling code calls dismiss.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// 텍스트뷰, 이미지뷰 얻어오기
		messageView = (TextView) findViewById(R.id.show_password_dialog_message);
		campaignImg = (ImageView)findViewById(R.id.show_campaign_insert_img);

	}

	public void setText(int resId) {
		// Resolves the resource, then reuses the String overload so the field and the view stay in
		// step.
		text = context.getString(resId);
		setText(text);
	}

	public void setText(String message) {
		text = message;
		messageView.setText(message);
	}

	/** Hides the navigation bar again while the dialog is up, as WarningDialog's listener does. */
	private static class CampaignSystemUiListener extends WarningDialog.WarningSystemUiListener {
		/**
		 * Adds nothing; it reuses the shared re-hide behaviour under its own name.
		 */
		CampaignSystemUiListener(Dialog dialog, View decorView) {
			super(dialog, decorView);
		}
	}

}
