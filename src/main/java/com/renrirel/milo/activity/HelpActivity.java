/*
 * Walks the user through three help pages in a ViewPager, with three dot indicators. initViews
 * builds the HelpPagerAdapter, looks up the indicators, keeps every page alive offscreen and
 * registers HelpPageChangeListener, which repaints the dots whenever a page is selected. Leaving
 * through goBack or the back key moves the pager to page 0 and finishes.
 */
package com.renrirel.milo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrirel.milo.R;
import com.renrirel.milo.view.HelpView;

public class HelpActivity extends MLActivity {
    private ViewPager pager;
    private PagerAdapter pagerAdapter;

    ImageView indicatorOne;
    ImageView indicatorTwo;
    ImageView indicatorThree;

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.helpPager);
        pagerAdapter = new HelpPagerAdapter(this, this);

        indicatorOne = (ImageView) findViewById(R.id.indicatorOne);
        indicatorTwo = (ImageView) findViewById(R.id.indicatorTwo);
        indicatorThree = (ImageView) findViewById(R.id.indicatorThree);

        // A limit of 3 is at least the two neighbours that three pages can have, so all HelpViews
        // stay built and are not destroyed and recreated on swipes.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new HelpPageChangeListener(this));
    }

    public void goBack(View v) {
        // The jump is made without animation; when the pager is on another page it fires
        // onPageSelected(0), so the dots are reset too.
        pager.setCurrentItem(0, false);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super has already started finishing the activity, so the page reset and
        // the second finish happen on a closing activity.
        goBack(null);
    } // End of onBackPressed method.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initViews();
    } // End of onCreate method.

    /**
     * The three help pages, HelpView positions 0-2.
     */
    static class HelpPagerAdapter extends PagerAdapter {
        private final Context context;

        HelpPagerAdapter(Context context, HelpActivity activity) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Fixed at three, to match the three indicators that HelpPageChangeListener paints.
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new HelpView is built for each position; with the offscreen limit, each of the
            // three is built once.
            View page = new HelpView(context, position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Marks the indicator of the selected page and clears the other two.
     */
    static class HelpPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final HelpActivity activity;

        HelpPageChangeListener(HelpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // The array order must match page order: page 1, for example, paints default,
            // selected, default.
            ImageView[] indicators = {activity.indicatorOne, activity.indicatorTwo, activity.indicatorThree};
            for (int i = 0; i < indicators.length; i++) {
                indicators[i].setImageResource(i == position ? R.drawable.bottom_library_item_indicator_selected
                        : R.drawable.bottom_library_item_indicator_default);
            }
        }
    }
}
