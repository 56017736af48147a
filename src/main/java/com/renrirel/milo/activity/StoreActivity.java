/*
 * Store screen that loads the theme list and shows one page per theme. onCreate starts
 * MLAsyncHttpStore's network check, and its string results in onRequestResult drive the rest. A
 * connection requests the theme list; a successful list reads the count from MLStorePool and
 * builds the pager; a network error shows a dialog whose retry runs the check again. themeTotal
 * and layoutMode are set before setupPager, and the adapter reads both.
 */
package com.renrirel.milo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renrirel.milo.R;
import com.renrirel.milo.dialog.ProgressDialog;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.utils.MLAsyncHttpStore;
import com.renrirel.milo.view.StoreView;
import com.renrirel.milokit.store.MLStorePool;
import com.umeng.analytics.MobclickAgent;

public class StoreActivity extends MLActivity implements MLAsyncHttpStore.OnRequestResult {
	private final String logTag = "StoreActivity";

	private ViewPager viewPager;
	StorePagerAdapter pagerAdapter;
	private MLAsyncHttpStore storeHttp;
	private ProgressDialog progressDialog;
	
	/**
	 * ViewPager에 표시할 페이지(테마)의 개수<br>
	 */
	int themeTotal = 0;
	/**
	 * ViewPager 레이아웃 종류.<br>
	 * 테마가 1개이면 1, 그 외에는 2<br>
	 */
	int layoutMode = 0;

	// Called after Layout Initialization.
	private void initStoreHttp() {
		storeHttp = new MLAsyncHttpStore(this);
		storeHttp.setOnRequestResultListener(this);
		// Results arrive through onRequestResult, so the listener is set before the check starts.
		storeHttp.networkStateCheck();
	}

	private void setupPager() {
		viewPager = (ViewPager) findViewById(R.id.vp_store);
		viewPager.setVisibility(View.VISIBLE);

		// A limit equal to the theme count keeps every page alive once it is built; with 4 themes,
		// up to 4 pages on each side are kept.
		viewPager.setOffscreenPageLimit(themeTotal);
		pagerAdapter = new StorePagerAdapter(this, this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new StorePageChangeListener(this));
	}

	/**
	 * 弹出对话框提示网络错误
	 */
	private void showNetworkErrorDialog() {
		WarningDialog nwErrorDialog = new WarningDialog(this);
		nwErrorDialog.setOnRequestResultListener(new StoreWarningListener(
				this));
		nwErrorDialog.show();
		nwErrorDialog.confirmButtonExist(false);
		nwErrorDialog.setContentText("", getString(R.string.tip_cannot_network));
		nwErrorDialog.setButtonText("", getString(R.string.alert_retry));
	}

	public void goBack(View view) {
		this.finish();
	}

	public void goHelpActivity(View view) {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	public void goSettingActivity(View view) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		initStoreHttp();

		progressDialog = new ProgressDialog(this);

		MLStorePool.initInstance();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRequestResult(String request) {
		if (request.equals("Connecting to Store Server..")) {
			storeHttp.getThemeListJSONArray();
		} else if (request.equals("Error! Network state check please.")) {
			// The null and showing checks let this run even when no progress dialog is up.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showNetworkErrorDialog();
		} else if (request.equals("Get Theme List Success..")) {
			themeTotal = MLStorePool.getInstance().getTotalThemeCount();
			// Example: 1 theme gives layoutMode 1 and a full-width page; 3 themes give layoutMode
			// 2, so each page is half the width.
			if (themeTotal == 1)
				layoutMode = 1;
			else
				layoutMode = 2;

			// With zero themes, no pager is built.
			if (themeTotal >= 1) {
				progressDialog.dismiss();
				setupPager();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * One StoreView page per theme of MLStorePool; with layoutMode 2 a page takes half the width,
	 * so two themes show side by side.
	 */
	static class StorePagerAdapter extends PagerAdapter {
		private final Context context;
		private final StoreActivity activity;

		StorePagerAdapter(Context context, StoreActivity activity) {
			this.context = context;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Read live from the activity, which sets it before the adapter exists.
			return activity.themeTotal;
		}

		@Override
		public float getPageWidth(int position) {
			// setupPager only runs after layoutMode is 1 or 2, so the divisor is never 0 here.
			return 1f / activity.layoutMode;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new StoreView built for its position and added to the pager's
			// container.
			View page = new StoreView(context, position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so an identity check is the
			// match.
			return view == object;
		}
	}

	/**
	 * A page change needs no work: every theme page stays alive (offscreen limit), so nothing is
	 * reloaded.
	 */
	static class StorePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final StoreActivity activity;

		StorePageChangeListener(StoreActivity activity) {
			this.activity = activity;
		}
	}

	/**
	 * The network warning: its one button (retry) checks the network again.
	 */
	static class StoreWarningListener implements WarningDialog.OnRequestResult {
		private final StoreActivity activity;

		StoreWarningListener(StoreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRequestResult(String result) {
		}

		@Override
		public void onCancel(String result) {
			// Restarts from the network check; a success then requests the theme list again.
			activity.storeHttp.networkStateCheck();
		}
	}
}
