/*
 * Saves the mobile-data toggle's state under CHECK_MOBILE_DATA whenever it flips. It writes
 * through SettingActivity's package-visible preferences field, and SettingActivity reads the value
 * back when it starts.
 */
package com.renrirel.milo.setting;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.renrirel.milo.R;

final class MobileDataToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity settingActivity;

    MobileDataToggleListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Sets the toggle to the state it just reported. setChecked with an unchanged value does
        // not fire this listener again.
        if (isChecked) {
            settingActivity.preferences.put("CHECK_MOBILE_DATA", true);
            ((ToggleButton) settingActivity.findViewById(R.id.mobiletoggle)).setChecked(true);
        }
        else {
            settingActivity.preferences.put("CHECK_MOBILE_DATA", false);
            ((ToggleButton) settingActivity.findViewById(R.id.mobiletoggle)).setChecked(false);
        }
    }
}
