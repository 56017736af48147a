/*
 * Settings screen that keeps two switches in MLPreference and opens the linked-accounts, about and
 * feedback screens. onCreate creates the MLPreference before initViews, which wires every row to
 * onClick and sets both switches from stored values. Tapping a row toggles its switch, and the
 * switch listeners write the preferences. The tips switch stands for seven tip keys that
 * setAllTips and clearAllTips write together and isAllTipsChecked reads. onResume picks the WeChat
 * and Weibo icons from whatever SnsAccessTokenKeeper holds.
 */
package com.renrirel.milo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.renrirel.milo.R;
import com.renrirel.milo.utils.SnsAccessTokenKeeper;
import com.renrirel.milokit.utils.MLPreference;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends MLActivity implements View.OnClickListener {
	private final String logTag = "SettingActivity";

	private Button backButton;
	private RelativeLayout linkedAccountsLayout;
	private RelativeLayout mobileDataLayout;
	private RelativeLayout tipsLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout feedbackLayout;
	private ImageView wechatIcon;
	private ImageView weiboIcon;
	MLPreference preferences;
	private Context context;

	public ToggleButton mTipsToggleButton;
	/**
	 * setAllTips writes this value to every tip key and isAllTipsChecked compares against it. 0 is
	 * the cleared value, so the two must differ for the switch to tell the states apart.
	 */
	private int checkedValue = 6;

	private CompoundButton.OnCheckedChangeListener tipsListener = new TipsCheckListener(this);

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_setting_back);
		backButton.setOnClickListener(this);

		linkedAccountsLayout = (RelativeLayout) findViewById(R.id.layout_setting_linkedaccounts);
		linkedAccountsLayout.setOnClickListener(this);

		mobileDataLayout = (RelativeLayout) findViewById(R.id.layout_setting_mobiledata);
		mobileDataLayout.setOnClickListener(this);

		tipsLayout = (RelativeLayout) findViewById(R.id.layout_setting_tips);
		tipsLayout.setOnClickListener(this);

		aboutLayout = (RelativeLayout) findViewById(R.id.layout_setting_about);
		aboutLayout.setOnClickListener(this);

		feedbackLayout = (RelativeLayout) findViewById(R.id.layout_setting_feedback);
		feedbackLayout.setOnClickListener(this);

		mTipsToggleButton = (ToggleButton) findViewById(R.id.tb_setting_tips);
		// The listener is attached before the state is set below, so when setChecked changes the
		// state the listener runs too; setChecked(true) then calls clearAllTips and writes 0 to
		// all seven keys.
		mTipsToggleButton.setOnCheckedChangeListener(tipsListener);

		// Every tip seen means tips are off, so the switch shows unchecked. Any other mix, even
		// one key still at its default 0, shows it checked.
		if (isAllTipsChecked())
			mTipsToggleButton.setChecked(false);
		else
			mTipsToggleButton.setChecked(true);

		// This switch's listener is attached only after its state is set, so loading the stored
		// value never writes it back.
		if (preferences != null) {
			// The default false keeps mobile data off until the user turns it on here or accepts
			// the no-WiFi dialog in ShareActivity, which writes the same key.
			if (preferences.getValue("CHECK_MOBILE_DATA", false))

				((ToggleButton) findViewById(R.id.tb_setting_mobiledata))
						.setChecked(true);
			else
				((ToggleButton) findViewById(R.id.tb_setting_mobiledata))
						.setChecked(false);
		}

		((ToggleButton) findViewById(R.id.tb_setting_mobiledata))
				.setOnCheckedChangeListener(new MobileDataCheckListener(this));
	}

	private void openActivity(Class<?> act) {
		Intent intent = new Intent(this, act);
		startActivity(intent);
	}

	/**
	 * Reads the seven tip keys that setAllTips writes, each with a default of 0, and compares them
	 * with checkedValue. preferences must already be set, as onCreate does before initViews.
	 */
	private boolean isAllTipsChecked() {
		// Example: six keys hold 6 but CHECK_EDIT_FILTER was never written, so it reads 0, the
		// chain fails and the method returns false.
		return ((preferences.getValue("CHECK_MAIN_TIP", 0) == checkedValue)
				&& (preferences.getValue("CHECK_MAIN_CONTENTS", 0) == checkedValue)
				&& (preferences.getValue("CHECK_MAIN_FILTER", 0) == checkedValue)
				&& (preferences.getValue("CHECK_MAIN_COMBO", 0) == checkedValue)
				&& (preferences.getValue("CHECK_EDIT_COMBO", 0) == checkedValue)
				&& (preferences.getValue("CHECK_EDIT_CONTENTS", 0) == checkedValue) && (preferences
					.getValue("CHECK_EDIT_FILTER", 0) == checkedValue));
	}

	/**
	 * Writes checkedValue to the same seven keys that isAllTipsChecked reads, so right after this
	 * call it returns true.
	 */
	final void setAllTips() {
		preferences.put("CHECK_MAIN_TIP", checkedValue);
		preferences.put("CHECK_MAIN_CONTENTS", checkedValue);
		preferences.put("CHECK_MAIN_FILTER", checkedValue);
		preferences.put("CHECK_MAIN_COMBO", checkedValue);
		preferences.put("CHECK_EDIT_COMBO", checkedValue);
		preferences.put("CHECK_EDIT_CONTENTS", checkedValue);
		preferences.put("CHECK_EDIT_FILTER", checkedValue);
	}

	/**
	 * Writing 0 to each key makes isAllTipsChecked false, since checkedValue is 6.
	 */
	final void clearAllTips() {
		preferences.put("CHECK_MAIN_TIP", 0);
		preferences.put("CHECK_MAIN_CONTENTS", 0);
		preferences.put("CHECK_MAIN_FILTER", 0);
		preferences.put("CHECK_MAIN_COMBO", 0);
		preferences.put("CHECK_EDIT_COMBO", 0);
		preferences.put("CHECK_EDIT_CONTENTS", 0);
		preferences.put("CHECK_EDIT_FILTER", 0);
	}

	@Override
	public void onClick(View v) {
		// A row tap toggles the switch it holds, so that switch's listener runs exactly as it
		// would for a direct tap on the switch. The other rows finish this screen or open another
		// one.
		switch (v.getId()) {
		case R.id.btn_setting_back:
			this.finish();
			break;
		case R.id.layout_setting_linkedaccounts:
			openActivity(LinkedAccountsActivity.class);
			break;
		case R.id.layout_setting_mobiledata:
			ToggleButton mobiledataToggle = (ToggleButton) findViewById(R.id.tb_setting_mobiledata);
			mobiledataToggle.toggle();
			break;
		case R.id.layout_setting_tips:
			ToggleButton tipToggle = (ToggleButton) findViewById(R.id.tb_setting_tips);
			tipToggle.toggle();
			break;
		case R.id.layout_setting_about:
			openActivity(AboutActivity.class);
			break;
		case R.id.layout_setting_feedback:
			openActivity(FeedbackActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.new_views).setVisibility(View.GONE);
		context = this;
		// Must be created before initViews, which reads it for both toggles.
		preferences = new MLPreference(context);

		initViews();

		// Looked up after initViews but before onResume, which sets their images.
		wechatIcon = (ImageView) findViewById(R.id.iv_setting_wechat);
		weiboIcon = (ImageView) findViewById(R.id.iv_setting_weibo);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so Umeng analytics can track this screen's session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// An empty stored WeChat code selects the set_02_n_heti drawable and a stored code selects
		// the other one. This is checked on each resume, so a change made on another screen shows
		// on return.
		if (SnsAccessTokenKeeper.wxReadCode(this).isEmpty())
			wechatIcon.setImageResource(R.drawable.set_02_n_heti);
		else
			wechatIcon.setImageResource(R.drawable.set_02_heti);

		// Same rule for Weibo, using the stored access token's string.
		if (SnsAccessTokenKeeper.wbReadAccessToken(this).getToken().isEmpty())
			weiboIcon.setImageResource(R.drawable.set_03_n_heti);
		else
			weiboIcon.setImageResource(R.drawable.set_03_heti);
	}

	/**
	 * Tips on (checked) clears the seven tip keys so every tip shows again; tips off marks them
	 * all as seen.
	 */
	static class TipsCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final SettingActivity activity;

		TipsCheckListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Runs on every state change, including the setChecked calls made in initViews.
			if (isChecked)
				activity.clearAllTips();
			else
				activity.setAllTips();
		}
	}

	/**
	 * Stores whether uploads may use mobile data.
	 */
	static class MobileDataCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final SettingActivity activity;

		MobileDataCheckListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// ShareActivity.isNetworkReady reads this key when WiFi is not connected.
			activity.preferences.put("CHECK_MOBILE_DATA", isChecked);
		}
	}
}
