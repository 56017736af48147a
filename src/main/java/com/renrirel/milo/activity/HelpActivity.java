package com.renrirel.milo.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.renrirel.milo.R;

public class HelpActivity extends MLActivity {
    private ViewPager pager;
    private PagerAdapter pagerAdapter;

    ImageView indicatorOne;
    ImageView indicatorTwo;
    ImageView indicatorThree;

    private void setImmersiveUi() {
        pager = (ViewPager) findViewById(R.id.helpPager);
        pagerAdapter = new HelpPagerAdapter(this, this);

        indicatorOne = (ImageView) findViewById(R.id.indicatorOne);
        indicatorTwo = (ImageView) findViewById(R.id.indicatorTwo);
        indicatorThree = (ImageView) findViewById(R.id.indicatorThree);

        // A limit of 3 keeps neighbouring pages alive, matching the three indicator views.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        // The listener receives this activity to update the indicators.
        pager.addOnPageChangeListener(new HelpPageChangeListener(this));
    }

    public void goBack(View v) {
        // This resets to the first page without animation before closing.
        pager.setCurrentItem(0, false);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity. goBack then also resets the pager and calls finish
        // again.
        super.onBackPressed();
        goBack(null);
    } // End of onBackPressed method.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setImmersiveUi();
    } // End of onCreate method.
}
