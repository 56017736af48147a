/*
 * Builds the bottom edit panel: a pager holding the Filter, Foreground and Beautify pages, three
 * tab buttons, a done button and a tune toggle. Swiping is disabled, so the page changes only
 * through selectTab, which also repaints the tab buttons and shows the tune toggle only on the
 * Beautify tab. The done button hands control back to MainActivity. The toggle flips the Beautify
 * page between its preset list and its tune view, and tuneMode records which side is showing.
 * refreshForeground posts a ForegroundRefresher that finds the Foreground page by child index, so
 * the pager's child order must follow the tab constants.
 */
package com.renrirel.milo.filterview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.filterview.view.Beautify;
import com.renrirel.milo.filterview.view.Filter;
import com.renrirel.milo.filterview.view.Foreground;
import com.renrirel.milo.view.CustomViewPager;

/**
 * Bottom panel with three tabs (filter, foreground, beauty) in a pager, plus a done button and a
 * tune/basic toggle button.
 */
public class FilterView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Public because ForegroundRefresher reads it from the nested class to reach the Foreground
     * page.
     */
    public CustomViewPager viewPager;
    /**
     * Used only to resolve the tab colors in selectTab.
     */
    private Context context;
    /**
     * The constructor casts getContext(), so this view must be created with a MainActivity context
     * or the cast throws ClassCastException.
     */
    private MainActivity mainActivity;
    private Button doneButton, tuneButton;
    /**
     * Each value is both a pager position and a child index: TAB_TUNE is the Beautify page,
     * matching the adapter's position order.
     */
    private final int TAB_FILTER = 0, TAB_FOREGROUND = 1, TAB_TUNE = 2;
    private boolean tuneMode = true; // true = basic list shown, false = tune view shown
    /**
     * Built during field initialization. It only keeps a reference to this view and creates pages
     * when the pager asks for them.
     */
    private PagerAdapter pagerAdapter = new FilterPagerAdapter(this);

    public FilterView(Context context) {
        super(context);

        // Inflates with attach set to true, so the ids looked up below are among this view's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.filter_view, this, true);
        this.context = context;
        mainActivity = (MainActivity) getContext();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // onTouch consumes every touch that reaches the panel itself, so taps on empty panel space
        // don't fall through to views underneath.
        setOnTouchListener(this);

        viewPager = (CustomViewPager) findViewById(R.id.filter_view_pager);
        doneButton = (Button) findViewById(R.id.filter_done);
        tuneButton = (Button) findViewById(R.id.filter_basic);

        // With paging off the user can't swipe, so the visible page changes only through the tab
        // buttons and selectTab.
        viewPager.setPagingEnabled(false);
        // A limit of 3 covers every other page, so all three stay attached. None is destroyed on a
        // tab switch, which the getChildAt lookups in onClick and ForegroundRefresher depend on.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        doneButton.setOnClickListener(this);
        tuneButton.setOnClickListener(this);
        // The three tab buttons map to TAB_FILTER, TAB_FOREGROUND and TAB_TUNE in onClick.
        findViewById(R.id.filter_button1).setOnClickListener(this);
        findViewById(R.id.filter_button2).setOnClickListener(this);
        findViewById(R.id.filter_button3).setOnClickListener(this);
    }

    /**
     * Posted rather than called directly, so dataChanged runs later from the UI thread's queue,
     * after the current work has finished.
     */
    public void refreshForeground() {
        viewPager.post(new ForegroundRefresher(this));
    }

    /**
     * Switches to the page without animation and paints the tab strip. The chosen tab gets a
     * lightGrey background and white text; the other two get darkGrey and grey. The tune toggle is
     * visible only for TAB_TUNE. An index other than the three constants changes nothing.
     */
    private void selectTab(int index) {
        switch (index) {
            case TAB_FILTER:
                viewPager.setCurrentItem(TAB_FILTER, false);

                hideTuneButton();

                findViewById(R.id.filter_button1).setBackgroundColor(ContextCompat.getColor(context, R.color.lightGrey));
                ((TextView) findViewById(R.id.filter_text1)).setTextColor(ContextCompat.getColor(context, R.color.white));

                findViewById(R.id.filter_button2).setBackgroundColor(ContextCompat.getColor(context, R.color.darkGrey));
                ((TextView) findViewById(R.id.filter_text2)).setTextColor(ContextCompat.getColor(context, R.color.grey));

                findViewById(R.id.filter_button3).setBackgroundColor(ContextCompat.getColor(context, R.color.darkGrey));
                ((TextView) findViewById(R.id.filter_text3)).setTextColor(ContextCompat.getColor(context, R.color.grey));
                break;
            case TAB_FOREGROUND:
                viewPager.setCurrentItem(TAB_FOREGROUND, false);

                hideTuneButton();

                findViewById(R.id.filter_button1).setBackgroundColor(ContextCompat.getColor(context, R.color.darkGrey));
                ((TextView) findViewById(R.id.filter_text1)).setTextColor(ContextCompat.getColor(context, R.color.grey));

                findViewById(R.id.filter_button2).setBackgroundColor(ContextCompat.getColor(context, R.color.lightGrey));
                ((TextView) findViewById(R.id.filter_text2)).setTextColor(ContextCompat.getColor(context, R.color.white));

                findViewById(R.id.filter_button3).setBackgroundColor(ContextCompat.getColor(context, R.color.darkGrey));
                ((TextView) findViewById(R.id.filter_text3)).setTextColor(ContextCompat.getColor(context, R.color.grey));
                break;
            case TAB_TUNE:
                viewPager.setCurrentItem(TAB_TUNE, false);

                showTuneButton();

                findViewById(R.id.filter_button1).setBackgroundColor(ContextCompat.getColor(context, R.color.darkGrey));
                ((TextView) findViewById(R.id.filter_text1)).setTextColor(ContextCompat.getColor(context, R.color.grey));

                findViewById(R.id.filter_button2).setBackgroundColor(ContextCompat.getColor(context, R.color.darkGrey));
                ((TextView) findViewById(R.id.filter_text2)).setTextColor(ContextCompat.getColor(context, R.color.grey));

                findViewById(R.id.filter_button3).setBackgroundColor(ContextCompat.getColor(context, R.color.lightGrey));
                ((TextView) findViewById(R.id.filter_text3)).setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift when these
     * buttons hide or show.
     */
    public void hideDoneButton() {
        doneButton.setVisibility(View.INVISIBLE);
    }

    public void showDoneButton() {
        doneButton.setVisibility(View.VISIBLE);
    }

    public void hideTuneButton() {
        tuneButton.setVisibility(View.INVISIBLE);
    }

    public void showTuneButton() {
        tuneButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The done button, the tune toggle and the three tabs are the only views this listener is
        // set on.
        switch (view.getId()) {
            case R.id.filter_done:
                // Closes the panel through the activity, then restores the page button: enabled,
                // visible and with its menu background.
                mainActivity.hideSubView(true);
                mainActivity.myPageButton.setEnabled(true);
                mainActivity.myPageButton.setVisibility(View.VISIBLE);
                mainActivity.myPageButton.setBackgroundResource(R.drawable.menu_bg);
                break;

            case R.id.filter_basic:
                // goTune takes the current mode and returns the next one. With true it shows the
                // tune view and returns false, so the label becomes "Basic  >"; the next click
                // returns true and the label goes back to "Tune  >". The cast needs child TAB_TUNE
                // to be the Beautify page.
                tuneMode = ((Beautify) viewPager.getChildAt(TAB_TUNE)).goTune(tuneMode);
                if(tuneMode)((Button) findViewById(R.id.filter_basic)).setText("Tune  >");
                else ((Button) findViewById(R.id.filter_basic)).setText("Basic  >");
                break;

            case R.id.filter_button1:
                selectTab(TAB_FILTER);
                break;

            case R.id.filter_button2:
                selectTab(TAB_FOREGROUND);
                break;

            case R.id.filter_button3:
                selectTab(TAB_TUNE);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the event for the panel itself; child views still receive their
        // touches first.
        return true;
    }

    /**
     * The three pages in tab order: Filter, Foreground, Beautify. ViewPager adds them as its
     * children in that order, which onClick and ForegroundRefresher rely on.
     */
    private static class FilterPagerAdapter extends PagerAdapter {
        private final FilterView filterView;

        FilterPagerAdapter(FilterView filterView) {
            this.filterView = filterView;
        }

        @Override
        public int getCount() {
            // Always three pages; positions 0, 1 and 2 match TAB_FILTER, TAB_FOREGROUND and
            // TAB_TUNE.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page;
            // Any position from 2 up falls to the default branch and builds a Beautify page.
            switch (position) {
                case 0:
                    page = new Filter(filterView.getContext());
                    break;
                case 1:
                    page = new Foreground(filterView.getContext());
                    break;
                default:
                    page = new Beautify(filterView.getContext());
                    break;
            }
            // The page must be added to the container here, because the pager does not add it from
            // the returned object.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }

    /** Reloads the foreground page after the foreground pool changed. */
    private static class ForegroundRefresher implements Runnable {
        private final FilterView filterView;

        ForegroundRefresher(FilterView filterView) {
            this.filterView = filterView;
        }

        @Override
        public void run() {
            ((Foreground) filterView.viewPager.getChildAt(filterView.TAB_FOREGROUND)).dataChanged();
        }
    }
}
