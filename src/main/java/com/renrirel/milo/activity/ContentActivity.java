/*
 * Shows the activity_content layout and takes everything else, such as immersive mode on resume,
 * from MLActivity.
 */
package com.renrirel.milo.activity;

import android.os.Bundle;

import com.renrirel.milo.R;

public class ContentActivity extends MLActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
    }

}
