/*
 * Lets the user browse accessory content in four swipeable grid pages (hat, eyes, nose and
 * sticker) under a title strip. onCreate inflates the layout and calls initViews, which styles the
 * strip, gives the pager a ContentsPagerAdapter and then opens the page named by the intent's
 * contentType extra. The page order in the adapter's TITLES and the indexes in
 * selectTabForContentType map the same four strings to positions 0-3, so the two must change
 * together.
 */
package com.renrirel.milo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.renrirel.milo.R;
import com.renrirel.milo.view.ContentsLibGridView;

public class ContentsLibraryActivity extends MLActivity {
    String contentType;
    private ViewPager pager;

    private void initViews() {
        configureTitleStrip();

        pager = (ViewPager) findViewById(R.id.contentsLibraryPager);
        pager.setAdapter(new ContentsPagerAdapter(this, this));

        // This runs after setAdapter, because setCurrentItem needs the adapter's pages to exist.
        selectTabForContentType();
    }

    private void configureTitleStrip() {
        PagerTitleStrip ts = (PagerTitleStrip) findViewById(R.id.contentsLibraryTabStrip);
        ts.setGravity(Gravity.CENTER_VERTICAL);
        // Removes the strip's first child view, so one fewer label is laid out in it.
        ts.removeViewAt(0);
    }

    private void selectTabForContentType() {
        String contentType = this.getIntent().getStringExtra("contentType");
        // The null check is required because a switch on a null String throws
        // NullPointerException. A missing extra, or any value other than these four, leaves the
        // pager on page 0 (hat).
        if (contentType != null) {
            switch (contentType) {
                case "hat":
                    pager.setCurrentItem(0);
                    break;
                case "eyes":
                    pager.setCurrentItem(1);
                    break;
                case "nose":
                    pager.setCurrentItem(2);
                    break;
                case "sticker":
                    pager.setCurrentItem(3);
                    break;
                default:
                    break;
            }
        }
    }

    public void goBack(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents_library);
        initViews();
    }

    /**
     * The four library pages, ContentsLibGridView types 0-3 (hat, eyes, nose, sticker), titled by
     * their content type for the title strip. The grids report a pick to the activity hosting
     * them.
     */
    static class ContentsPagerAdapter extends PagerAdapter {
        /**
         * The titles are the strings "hat", "eyes", "nose" and "sticker", the same values that
         * selectTabForContentType matches, so index i here must equal the case index there.
         */
        private static final String[] TITLES = {
                MLACTIVITY_ACCESSORY_PART_HAT, MLACTIVITY_ACCESSORY_PART_EYE,
                MLACTIVITY_ACCESSORY_PART_NOSE, MLACTIVITY_ACCESSORY_PART_STICKER
        };
        private final Context context;

        ContentsPagerAdapter(Context context, MLActivity host) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh grid is built on every instantiate call, with nothing cached. The position
            // doubles as the grid's content type.
            View page = new ContentsLibGridView(context, position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returned the page view itself as the key, which is why the key can
            // be cast back and removed here, and why isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
