/*
 * Shows a dismissable pager of eight hint pages, each inflated once in the constructor and kept in
 * pageViews, above a row of eight tappable indicators. A tap on an indicator moves the pager to
 * its page, the close button hides the whole view, and a page change listener keeps the indicator
 * images in step with the page shown. startPaging starts a Timer whose ticks post a step to the UI
 * thread through a Handler, and each step advances currentPage in a cycle. A touch on the pager,
 * or a new startPaging call, ends that cycle through stopPaging, which also jumps back to the
 * first page.
 */
package com.renrirel.milo.view.detailfragment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrirel.milo.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DetailHintView extends LinearLayout implements View.OnClickListener{

	private Context context;
	ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	ImageView indicator0;
	ImageView indicator1;
	ImageView indicator2;
	ImageView indicator3;
	ImageView indicator4;
	ImageView indicator5;
	ImageView indicator6;
	ImageView indicator7;
	
	/**
	 * Raw list of the inflated pages in display order. The adapter serves pages from it by
	 * position, so its size is both the page count and the modulus of the paging cycle.
	 */
	ArrayList pageViews;

	/**
	 * timer and handler are created together in startPaging and cleared together in stopPaging. A
	 * non-null handler is what marks paging as running.
	 */
	private Timer timer;
	/**
	 * Index of the page the automatic paging last moved to, reset to 0 on stop. Indicator taps and
	 * swipes do not update it, so the next step counts on from this value and not from the page
	 * shown.
	 */
	int currentPage = 0;
	Handler handler;
	/**
	 * One instance is reused for every post, which lets removeCallbacks in stopPaging drop a step
	 * that is already queued.
	 */
	Runnable pagingRunnable = new PagingRunnable(this);
	
	public DetailHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The adapter is created before pageViews is filled. It reads the list only through the
		// pager, and the pager is given the adapter after the list is filled.
		pagerAdapter = new HintPagerAdapter(this);
		
		this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot true adds the layout's children to this LinearLayout, so the findViewById
		// calls below search them.
		inflater.inflate(R.layout.detail_hint_layout, this, true);
		
		((FrameLayout) findViewById(R.id.detail_hint_close_btn))
				.setOnClickListener(this);
		this.indicator0 = (ImageView) findViewById(R.id.detail_hint_indicator_0);
		this.indicator1 = (ImageView) findViewById(R.id.detail_hint_indicator_1);
		this.indicator2 = (ImageView) findViewById(R.id.detail_hint_indicator_2);
		this.indicator3 = (ImageView) findViewById(R.id.detail_hint_indicator_3);
		this.indicator4 = (ImageView) findViewById(R.id.detail_hint_indicator_4);
		this.indicator5 = (ImageView) findViewById(R.id.detail_hint_indicator_5);
		this.indicator6 = (ImageView) findViewById(R.id.detail_hint_indicator_6);
		this.indicator7 = (ImageView) findViewById(R.id.detail_hint_indicator_7);

        indicator0.setOnClickListener(this);
        indicator1.setOnClickListener(this);
        indicator2.setOnClickListener(this);
        indicator3.setOnClickListener(this);
        indicator4.setOnClickListener(this);
        indicator5.setOnClickListener(this);
        indicator7.setOnClickListener(this);
        indicator6.setOnClickListener(this);

		pageViews = new ArrayList();
		// Pages are inflated with no parent so the adapter can attach each one to the pager
		// itself. The order here is the page order that the indicators map to.
		pageViews.add(LayoutInflater.from(context).inflate(R.layout.hint_layout_broadcast, null));
		pageViews.add(LayoutInflater.from(context).inflate(R.layout.hint_layout_beacon, null));
		pageViews.add(LayoutInflater.from(context).inflate(R.layout.hint_layout_tag, null));
		pageViews.add(LayoutInflater.from(context).inflate(R.layout.hint_layout_scan, null));
		pageViews.add(LayoutInflater.from(context).inflate(R.layout.hint_layout_view, null));
		pageViews.add(LayoutInflater.from(context).inflate(R.layout.hint_layout_rotate, null));
		pageViews.add(LayoutInflater.from(context).inflate(R.layout.hint_layout_scale, null));
		pageViews.add(LayoutInflater.from(context).inflate(R.layout.hint_layout_scale_2, null));
		
		viewPager = (ViewPager) findViewById(R.id.detail_hint_pager);
		viewPager.setAdapter(pagerAdapter);
        // The touch listener returns false, so the pager still handles the swipe after paging has
        // stopped.
        viewPager.setOnTouchListener(new HintTouchListener(this));
        viewPager.addOnPageChangeListener(new HintPageChangeListener(this));
	}

	/**
	 * Does nothing unless paging is running. It removes any queued step before cancelling the
	 * timer, then nulls both fields, so a timer tick that reads handler afterwards posts nothing.
	 * Passing false to setCurrentItem jumps to the first page without a smooth scroll.
	 */
	final void stopPaging(){
		if(handler != null){
            currentPage = 0;
			handler.removeCallbacks(pagingRunnable);
			timer.cancel();
			timer.purge();
			handler = null;
			timer = null;
			viewPager.setCurrentItem(0, false);
		}
	}
	
	/**
	 * Smooth-scrolls to the page with the given index; an index outside 0 to 7 leaves the pager
	 * where it is. The parameter hides the field, which is not changed here.
	 */
	private void goToPage(int currentPage){
		if(currentPage == 0){viewPager.setCurrentItem(0);
		}else if(currentPage == 1){viewPager.setCurrentItem(1);
		}else if(currentPage == 2){viewPager.setCurrentItem(2);
		}else if(currentPage == 3){viewPager.setCurrentItem(3);
		}else if(currentPage == 4){viewPager.setCurrentItem(4);
		}else if(currentPage == 5){viewPager.setCurrentItem(5);
		}else if(currentPage == 6){viewPager.setCurrentItem(6);
		}else if(currentPage == 7){viewPager.setCurrentItem(7);}
	}
	
	// Shows the indicator of the given page as selected and all others as unselected.
	static void updateIndicators(DetailHintView view, int position){
		// A position outside 0 to 7 falls to default and leaves every indicator image as it was.
		switch(position){
			case 0:
				view.indicator0.setImageResource(2130837613);
				view.indicator1.setImageResource(2130837610);
				view.indicator2.setImageResource(2130837624);
				view.indicator3.setImageResource(2130837608);
				view.indicator4.setImageResource(2130837616);
				view.indicator5.setImageResource(2130837618);
				view.indicator6.setImageResource(2130837620);
				view.indicator7.setImageResource(2130837622);
				break;
			case 1:
				view.indicator0.setImageResource(2130837612);
				view.indicator1.setImageResource(2130837611);
				view.indicator2.setImageResource(2130837624);
				view.indicator3.setImageResource(2130837608);
				view.indicator4.setImageResource(2130837616);
				view.indicator5.setImageResource(2130837618);
				view.indicator6.setImageResource(2130837620);
				view.indicator7.setImageResource(2130837622);
				break;
			case 2:
				view.indicator0.setImageResource(2130837612);
				view.indicator1.setImageResource(2130837610);
				view.indicator2.setImageResource(2130837625);
				view.indicator3.setImageResource(2130837608);
				view.indicator4.setImageResource(2130837616);
				view.indicator5.setImageResource(2130837618);
				view.indicator6.setImageResource(2130837620);
				view.indicator7.setImageResource(2130837622);
				break;
			case 3:
				view.indicator0.setImageResource(2130837612);
				view.indicator1.setImageResource(2130837610);
				view.indicator2.setImageResource(2130837624);
				view.indicator3.setImageResource(2130837609);
				view.indicator4.setImageResource(2130837616);
				view.indicator5.setImageResource(2130837618);
				view.indicator6.setImageResource(2130837620);
				view.indicator7.setImageResource(2130837622);
				break;
			case 4:
				view.indicator0.setImageResource(2130837612);
				view.indicator1.setImageResource(2130837610);
				view.indicator2.setImageResource(2130837624);
				view.indicator3.setImageResource(2130837608);
				view.indicator4.setImageResource(2130837617);
				view.indicator5.setImageResource(2130837618);
				view.indicator6.setImageResource(2130837620);
				view.indicator7.setImageResource(2130837622);
				break;
			case 5:
				view.indicator0.setImageResource(2130837612);
				view.indicator1.setImageResource(2130837610);
				view.indicator2.setImageResource(2130837624);
				view.indicator3.setImageResource(2130837608);
				view.indicator4.setImageResource(2130837616);
				view.indicator5.setImageResource(2130837619);
				view.indicator6.setImageResource(2130837620);
				view.indicator7.setImageResource(2130837622);
				break;
			case 6:
				view.indicator0.setImageResource(2130837612);
				view.indicator1.setImageResource(2130837610);
				view.indicator2.setImageResource(2130837624);
				view.indicator3.setImageResource(2130837608);
				view.indicator4.setImageResource(2130837616);
				view.indicator5.setImageResource(2130837618);
				view.indicator6.setImageResource(2130837621);
				view.indicator7.setImageResource(2130837622);
				break;
			case 7:
				view.indicator0.setImageResource(2130837612);
				view.indicator1.setImageResource(2130837610);
				view.indicator2.setImageResource(2130837624);
				view.indicator3.setImageResource(2130837608);
				view.indicator4.setImageResource(2130837616);
				view.indicator5.setImageResource(2130837618);
				view.indicator6.setImageResource(2130837620);
				view.indicator7.setImageResource(2130837623);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Indicator taps only move the pager; the indicator images change afterwards through
		// onPageSelected. An id not listed here is ignored.
		switch(v.getId()){
			case R.id.detail_hint_close_btn:
				setVisibility(GONE);
				break;
			case R.id.detail_hint_indicator_0:
				goToPage(0);break;
			case R.id.detail_hint_indicator_1:
				goToPage(1);break;
			case R.id.detail_hint_indicator_2:
				goToPage(2);break;
			case R.id.detail_hint_indicator_3:
				goToPage(3);break;
			case R.id.detail_hint_indicator_4:
				goToPage(4);break;
			case R.id.detail_hint_indicator_5:
				goToPage(5);break;
			case R.id.detail_hint_indicator_6:
				goToPage(6);break;
			case R.id.detail_hint_indicator_7:
				goToPage(7);break;
		}
	}

	/**
	 * Calling stopPaging first cancels any earlier timer, so repeated calls never stack timers.
	 * The no-argument Handler binds to the calling thread's Looper, so this has to run on a thread
	 * with a Looper, normally the UI thread. The first tick comes after 1000 ms, then one every
	 * 2000 ms.
	 */
	public void startPaging(){
		stopPaging();
		handler = new Handler();
		timer = new Timer();
		timer.schedule(new PagingTask(this), 1000, 2000);
	}
	
	/**
	 * One step of the automatic paging: the next page, and after the last one the first.
	 */
	static class PagingRunnable implements Runnable {
		final DetailHintView view;

		PagingRunnable(DetailHintView view) {
			this.view = view;
		}

		@Override
		public void run() {
			// Wraps with the list size: with eight pages, a step from 7 gives (7 + 1) % 8 = 0.
			view.currentPage = (view.currentPage + 1) % view.pageViews.size();
			view.goToPage(view.currentPage);
		}
	}

	/**
	 * Hands each timer tick to the UI thread.
	 */
	static class PagingTask extends TimerTask {
		final DetailHintView view;

		PagingTask(DetailHintView view) {
			this.view = view;
		}

		@Override
		public void run() {
			// The field is read once into a local because stopPaging on the UI thread may null it
			// between the check and the post.
			Handler handler = view.handler;
			if (handler != null) {
				handler.post(view.pagingRunnable);
			}
		}
	}

	static class HintPagerAdapter extends PagerAdapter {
		final DetailHintView view;

		HintPagerAdapter(DetailHintView view) {
			this.view = view;
		}

		@Override
		public int getCount() {
			return view.pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View page, Object object) {
			// Each page is its own key, because instantiateItem returns the page view itself.
			return page == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views are reused from pageViews rather than inflated on each call, so the same view
			// is added and removed as the user scrolls. A view can have only one parent, so
			// destroyItem must remove it before it can be added again.
			View page = (View) view.pageViews.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * A touch on the pages stops the automatic paging.
	 */
	static class HintTouchListener implements View.OnTouchListener {
		final DetailHintView view;

		HintTouchListener(DetailHintView view) {
			this.view = view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the first finger down stops paging; later moves in the same gesture change
			// nothing here.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.stopPaging();
			}
			return false;
		}
	}

	/**
	 * The indicators follow the page shown.
	 */
	static class HintPageChangeListener implements ViewPager.OnPageChangeListener {
		final DetailHintView view;

		HintPageChangeListener(DetailHintView view) {
			this.view = view;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Runs for swipes and for setCurrentItem calls from goToPage, the timer step and
			// stopPaging, so the indicators follow every page change.
			updateIndicators(view, position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
