package com.renrirel.milo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrirel.milo.R;

/**
 * The settings' about screen: the app's name and the way to the user agreement.
 */
public class AboutActivity extends MLActivity {

    public void goBack(View v) {
        // Finishing returns to the screen underneath.
        this.finish();
    }

    public void goUserAgreement(View v) {
        // The agreement opens on top of this screen, so Back comes back here.
        startActivity(new Intent(this, AboutUserAgreementActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
