package com.renrirel.milo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrirel.milo.R;
import com.renrirel.milo.activity.MLActivity;

/**
 * The settings' about screen: the app's name and the way to the terms and conditions.
 */
public class AboutUsActivity extends MLActivity {

    /**
     * Closes this screen and goes back to the one that opened it.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Opens the terms on top of this screen, so back returns here.
     */
    public void goTermsAndConditions(View view) {
        startActivity(new Intent(this, TermsAndConditionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
