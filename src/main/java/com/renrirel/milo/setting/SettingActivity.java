/*
 * A settings screen with two toggles and two links. Each row layout forwards taps to onClick: the
 * mobile-data and tip rows flip their toggles, and the other two rows open AboutUsActivity or
 * FeedbackActivity. The tip toggle is on unless all five tip preferences hold their shown values.
 * Flipping it rewrites all five, either resetting them so the tips show again or marking them all
 * shown. The mobile-data toggle is loaded from CHECK_MOBILE_DATA and saved by
 * MobileDataToggleListener.
 */
package com.renrirel.milo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milo.R;
import com.renrirel.milokit.utils.MLPreference;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends MLActivity implements View.OnClickListener {

    /**
     * Package-visible so MobileDataToggleListener can write to it. It is null until onCreate sets
     * it.
     */
    MLPreference preferences;
    private final String tag = "SETTING";

    private RelativeLayout mobileDataLayout;
    private RelativeLayout tipLayout;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout feedbackLayout;
    private ToggleButton tipToggle;
    /**
     * The screen-tip preference is a count rather than a flag; the other four tips are booleans.
     */
    private final int tipCompleteValue = 4;

    /**
     * 回到上一頁
     *
     * @param view
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * 開啟頁面
     *
     * @param whichActivity 指定頁面
     */
    private void openActivity(Class whichActivity) {
        Intent intent = new Intent(this, whichActivity);
        startActivity(intent);
    }

    private void resetTips() {
        // Zeroes the counter and clears the four flags, so the next onCreate reads the tip toggle
        // as on.
        preferences.put("SHOW_MAIN_SCREEN_TIP_v2_3", 0);
        preferences.put("SHOW_MAIN_BUBBLE_TIP_v2_3", false);
        preferences.put("SHOW_MAIN_RECORD_TIP_v2_3", false);
        preferences.put("SHOW_MAIN_RECORD_UP_TIP_v2_3", false);
        preferences.put("SHOW_MAIN_RECORD_LONG_PRESS_TIP_v2_3", false);
    }

    private void markAllTipsShown() {
        // The counter at tipCompleteValue is what onCreate reads as all tips shown.
        preferences.put("SHOW_MAIN_SCREEN_TIP_v2_3", tipCompleteValue);
        preferences.put("SHOW_MAIN_BUBBLE_TIP_v2_3", true);
        preferences.put("SHOW_MAIN_RECORD_TIP_v2_3", true);
        preferences.put("SHOW_MAIN_RECORD_UP_TIP_v2_3", true);
        preferences.put("SHOW_MAIN_RECORD_LONG_PRESS_TIP_v2_3", true);
    }

    /**
     * Checked means the tips will show again; unchecked marks them all as seen.
     */
    private CompoundButton.OnCheckedChangeListener tipCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                resetTips();
            } else {
                markAllTipsShown();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.old_views).setVisibility(View.GONE);

        preferences = new MLPreference(this);

        mobileDataLayout = (RelativeLayout) findViewById(R.id.mobilelayout);
        tipLayout = (RelativeLayout) findViewById(R.id.tiplayout);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.about_us_layout);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);

        mobileDataLayout.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);

        tipToggle = (ToggleButton) findViewById(R.id.tiptoggle);
        // The listener is attached before the setChecked calls below. When one of those calls
        // changes the toggle's state, it fires the listener: partly seen tips, for example with
        // the counter at 2, would then be reset to 0 by resetTips.
        tipToggle.setOnCheckedChangeListener(tipCheckedListener);
        // All five must hold. A counter of 4 with one flag still false reads as not all shown, so
        // the toggle goes on.
        boolean didShowAllTips = preferences.getValue("SHOW_MAIN_SCREEN_TIP_v2_3", 0) == tipCompleteValue &&
                preferences.getValue("SHOW_MAIN_BUBBLE_TIP_v2_3", false) &&
                preferences.getValue("SHOW_MAIN_RECORD_TIP_v2_3", false) &&
                preferences.getValue("SHOW_MAIN_RECORD_UP_TIP_v2_3", false) &&
                preferences.getValue("SHOW_MAIN_RECORD_LONG_PRESS_TIP_v2_3", false);

        //當tip開關狀態是開起時，屬於所有teach都沒顯示的狀態
        if (!(didShowAllTips)) {
            tipToggle.setChecked(true);
        } else {
            tipToggle.setChecked(false);
        }

        if (preferences != null) {
            // A missing key reads as false, so the mobile-data toggle starts off. Its listener is
            // attached only after this, so loading the state does not write it back.
            if (preferences.getValue("CHECK_MOBILE_DATA", false)) {
                ((ToggleButton) findViewById(R.id.mobiletoggle)).setChecked(true);
            } else {
                ((ToggleButton) findViewById(R.id.mobiletoggle)).setChecked(false);
            }
        }
        ((ToggleButton) findViewById(R.id.mobiletoggle)).setOnCheckedChangeListener(
                new MobileDataToggleListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call below for Umeng's session tracking.
        MobclickAgent.onPause( this );
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume( this );
    }

    @Override
    public void onClick(View v) {
        // Tapping anywhere on a toggle row flips that row's toggle, which fires the toggle's
        // checked-change listener just as a direct tap would.
        switch (v.getId()) {
            case R.id.mobilelayout:
                ToggleButton mobileToggle = (ToggleButton) findViewById(R.id.mobiletoggle);
                mobileToggle.toggle();
                break;

            case R.id.tiplayout:
                ToggleButton tipToggle = (ToggleButton) findViewById(R.id.tiptoggle);
                tipToggle.toggle();
                break;

            case R.id.about_us_layout:
                openActivity(AboutUsActivity.class);
                break;
            case R.id.feedback_layout:
                openActivity(FeedbackActivity.class);
                break;

            default:
                break;
        }
    }


}
