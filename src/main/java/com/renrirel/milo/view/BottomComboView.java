/*
 * Shows the saved combos as pages of a ViewPager, one view per entry of mViewArr, optionally led
 * by a user-built UserContentsView at index 0. The constructor inflates the layout, builds a
 * ComboView for each item of MLComboDataPool and wires up the pager. notifyDataSetChanged rebuilds
 * the list from the pool, and setUserContentView inserts, updates or drops the leading user page.
 * Each page is used through Indicator: only the selected page and its neighbours are toggled, and
 * resetIndicators leaves exactly one page enabled. The host, MainActivity or EditActivity,
 * receives the selected page index in mBottomViewItemPosition and is asked to show or refresh its
 * theme library.
 */
package com.renrirel.milo.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrirel.milo.R;
import com.renrirel.milo.activity.EditActivity;
import com.renrirel.milo.activity.MainActivity;
import com.renrirel.milo.utils.Indicator;
import com.renrirel.milokit.data.combo.MLComboDataPool;
import com.renrirel.milokit.data.combo.MLComboModel;

import java.util.ArrayList;

/**
 * 아래 콤보 뷰에 대부분의 로직이 들어가는 곳
 */
public class BottomComboView extends LinearLayout implements View.OnTouchListener {

	// 콤보 뷰의 배열
	public ArrayList mViewArr;
	// 뷰페이져
	public ViewPager mViewPager;
	// On Paging Change Event를 위한 이전 position 변수
	public int mSwipePrePosition = 0;

	/**
	 * The hosting context, checked with instanceof before any activity field is touched.
	 */
	Context context;
	/**
	 * Set only when the context is an Activity; while it is null the Close button does nothing.
	 */
	CloseBottomComboView closeListener;

	/**
	 * 버튼 클릭 리스너
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				// Close 버튼 클릭시
				case R.id.btn_bottom_close :
					if(closeListener != null)
						closeListener.onClickCloseBottomComboView();
					break;
				// 테마 라이브러리 표시
				case R.id.btn_add :
					// Selects the combo category in the host's theme library, then makes the
					// library visible; a context of neither activity type is left alone.
					if (context instanceof MainActivity) {
						((MainActivity) context).mThemeLibraryView.selectedCombo();
						((MainActivity) context).mThemeLibraryView.setVisibility(VISIBLE);
					}
					if (context instanceof EditActivity) {
						((EditActivity) context).mThemeLibraryView.selectedCombo();
						((EditActivity) context).mThemeLibraryView.setVisibility(VISIBLE);
					}
					break;
				case R.id.btn_delete :
					// Position -2 removes the leading user page, if there is one, and clears the
					// host's selected position.
					setUserContentView(null, -2);
					break;
			}
		}
	};

	// PagerAdapter
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, because instantiateItem returns that
			// view.
			return view == object;
		}

		@Override
		public int getCount() {
			return mViewArr.size() ;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages come straight from mViewArr, and destroyItem only detaches the view, so the
			// same instance is added again when the page comes back.
			View v = ((View) mViewArr.get(position));
			// Swipes find a combo page by this tag.
			v.setTag("combo" + position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	public BottomComboView(Context context) {
		super(context);

		this.context = context;

		// Starts invisible until a caller changes its visibility.
		setVisibility(INVISIBLE);
		initialize();
		// An Activity host must implement CloseBottomComboView, or this cast throws
		// ClassCastException; other contexts leave closeListener null.
		if(context instanceof Activity)
			closeListener = (CloseBottomComboView)context;
	}

	/**
	 * View 초기화
	 */
	private void initViews() {
		// View Pager Stuff
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		// Keeps every page attached, not just the neighbours of the current one.
		mViewPager.setOffscreenPageLimit(mViewArr.size());
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press shows the current page's indicator; on release the host learns the page
				// index and the indicators are recomputed. Returning false leaves the swipe itself
				// to the pager.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					for (int j = 0; j < mViewArr.size(); j++)
						((Indicator) mViewArr.get(mViewPager.getCurrentItem())).indicatorVisible();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if (context instanceof MainActivity)
						((MainActivity) context).mBottomViewItemPosition = mViewPager.getCurrentItem();
					if (context instanceof EditActivity)
						((EditActivity)context).mBottomViewItemPosition = mViewPager.getCurrentItem();
					// Example: with four pages, released on page 2, page 2 is enabled and pages 1
					// and 3 are disabled, while page 0 keeps its flag.
					updateIndicators(mViewPager.getCurrentItem());
				}
				return false;
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Swipes refresh the indicators too, and mSwipePrePosition records the page for
				// the next change.
				updateIndicators(position);
				mSwipePrePosition = position;
			}
		});
	}

	/**
	 * Indicator 업데이트
	 * @param position
	 */
	final void updateIndicators(int position) {

		// Only the selected page and its direct neighbours change state; pages further away keep
		// their previous enabled flag. With one page, position 0 has no neighbour.
		if(position == 0) {
			((Indicator) mViewArr.get(position)).buttonEnabled(true);
			// Guards position+1 when the list holds a single page.
			if (mViewArr.size() > 1)
				((Indicator) mViewArr.get(position+1)).buttonEnabled(false);
		} else if(position == mViewArr.size() - 1) {
			((Indicator) mViewArr.get(position)).buttonEnabled(true);
			((Indicator) mViewArr.get(position-1)).buttonEnabled(false);
		} else {
			((Indicator) mViewArr.get(position)).buttonEnabled(true);
			((Indicator) mViewArr.get(position - 1)).buttonEnabled(false);
			((Indicator) mViewArr.get(position + 1)).buttonEnabled(false);
		}
	}

	/**
	 * Same steps as the Add button: selects the combo category in the host's theme library and
	 * shows it; contexts of neither activity type are left alone.
	 */
	final void showThemeLibrary() {
		if (context instanceof MainActivity) {
			((MainActivity) context).mThemeLibraryView.selectedCombo();
			((MainActivity) context).mThemeLibraryView.setVisibility(VISIBLE);
		}
		if (context instanceof EditActivity) {
			((EditActivity) context).mThemeLibraryView.selectedCombo();
			((EditActivity) context).mThemeLibraryView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Also hides every indicator and sets mSwipePrePosition to 0. Example: with pages 0 to 2 and
	 * the pager still on page 5, page 2 is enabled.
	 */
	final void resetIndicators() {
		for(int i=0; i < mViewArr.size(); i++) {
			((Indicator) mViewArr.get(i)).indicatorInvisible();
			((Indicator) mViewArr.get(i)).buttonEnabled(false);
		}
		// Every button is disabled first, then only the current page is enabled again, so exactly
		// one page stays enabled; a current page past a shrunk list stands at the last one.
		mSwipePrePosition = 0;
		((Indicator) mViewArr.get(Math.min(mViewPager.getCurrentItem(), mViewArr.size() - 1))).buttonEnabled(true);
		// Lets the pager read getCount again after the list changed.
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 뷰 생성
	 */
	public void initialize() {

		// Presses on the panel itself are consumed here, see onTouch.
		setOnTouchListener(this);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Attaches the layout to this view, so findViewById below finds the pager and buttons.
		LayoutInflater.from(context).inflate(R.layout.view_bottom_combo_done, this, true);

		mViewArr = new ArrayList();

		// Builds one disabled ComboView per pool item, in pool order, and then enables page 0,
		// which requires the pool to hold at least one combo.
		for(int i=0; i < MLComboDataPool.getInstance(context).getItems().size(); i++) {
			mViewArr.add(new ComboView(context, ((MLComboModel) MLComboDataPool.getInstance(context).getItems().get(i)).getData()));
			((Indicator) mViewArr.get(i)).buttonEnabled(false);
		}
		((Indicator) mViewArr.get(0)).buttonEnabled(true);
		// initViews needs mViewArr filled first, because it sizes the off-screen limit from it.
		initViews();

		findViewById(R.id.btn_bottom_close).setOnClickListener(clickListener);
		findViewById(R.id.btn_add).setOnClickListener(clickListener);
		findViewById(R.id.btn_delete).setOnClickListener(clickListener);
	}

	/**
	 * 뷰아이템 변경시 업데이트
	 */
	public void notifyDataSetChanged() {

		// A leading UserContentsView survives the rebuild and stays at index 0; every ComboView is
		// created again from the pool.
		if(mViewArr.get(0) instanceof UserContentsView) {
			UserContentsView userContentsView = (UserContentsView)mViewArr.get(0);
			mViewArr.clear();
			mViewArr.add(userContentsView);
			for(int i = 0 ; i < MLComboDataPool.getInstance(context).getItems().size(); i++)
				mViewArr.add(new ComboView(context, ((MLComboModel) MLComboDataPool.getInstance(context).getItems().get(i)).getData()));
		}
		else {
			mViewArr.clear();
			for(int i = 0 ; i < MLComboDataPool.getInstance(context).getItems().size(); i++)
				mViewArr.add(new ComboView(context, ((MLComboModel) MLComboDataPool.getInstance(context).getItems().get(i)).getData()));
		}
		// Indicator state is reset before the adapter is attached again, so the new pages start
		// with a single enabled button.
		resetIndicators();
		mViewPager.setOffscreenPageLimit(mViewArr.size());
		mViewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();

		// The host's theme library reloads its items too, which keeps it in step with the pool.
		if (context instanceof MainActivity)
			((MainActivity) context).mThemeLibraryView.initItems();
		if (context instanceof EditActivity)
			((EditActivity) context).mThemeLibraryView.initItems();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Claiming ACTION_DOWN makes this view the target of the whole gesture, so presses on
		// empty panel areas do not reach views behind it.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		else
			return false;
	}

	/**
	 * 사용자 콤보 뷰 추가/갱신(-1) 또는 제거(-2)
	 * @param comboItem 콤보 아이템
	 * @param position 포지션
	 */
	public void setUserContentView(int[] comboItem, int position) {
		// Position -1 gives the existing user page at index 0 the new items or inserts a new one;
		// -2 drops it; any other position does nothing.
		if(position == -1) {
			resetIndicators();
			if (mViewArr.get(0) instanceof UserContentsView) {
				// Jumps to the user page and records it as the host's selection.
				mViewPager.setCurrentItem(0);
				((UserContentsView) mViewArr.get(0)).setItems(comboItem);
				((UserContentsView)mViewPager.getChildAt(0)).indicatorVisible();
				if (context instanceof MainActivity)
					((MainActivity)context).mBottomViewItemPosition = mViewPager.getCurrentItem();
				if (context instanceof EditActivity)
					((EditActivity)context).mBottomViewItemPosition = mViewPager.getCurrentItem();

			} else {
				// Inserting at 0 shifts every combo one page to the right, and setAdapter makes
				// the pager reload all pages from the list before the click is simulated.
				mViewArr.add(0, new UserContentsView(context, comboItem));
				mViewPager.setAdapter(pagerAdapter);
				((UserContentsView)mViewPager.getChildAt(0)).userContentsView.performClick();
			}
		}
		else if(position == -2) {
			// Without a user page, only the indicators and the host's selection are reset.
			if(mViewArr.get(0) instanceof UserContentsView) {
				mViewArr.remove(0);
				mViewPager.setOffscreenPageLimit(mViewArr.size());
				mViewPager.setAdapter(pagerAdapter);
				pagerAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(0);
			}
			resetIndicators();
			// Both host types get -1 as their selected position.
			if (context instanceof MainActivity) {
				((MainActivity) context).mBottomViewItemPosition = -1;
			}
			if (context instanceof EditActivity)
				((EditActivity)context).mBottomViewItemPosition = -1;
		}
	}

	/**
	 * Implemented by the Activity that hosts this view; called when the Close button is tapped.
	 */
	public interface CloseBottomComboView {
		void onClickCloseBottomComboView();
	}
}
