/*
 * Runs the main recording screen. It sizes a square camera frame from the screen width and
 * attaches a camera fragment. Button clicks, masker swipes and panel callbacks are routed to that
 * fragment's accessory view. The fragment's onRecording and onStopRecording callbacks feed
 * recordedTime and recordedSegments, which are capped at 15 seconds. finishCheck snapshots each
 * clip's accessory indexes before the edit screen opens, and onResume writes that snapshot back.
 * The combo, filter and contents panels are built only on the first window focus change.
 * isMainThemeStatus and isMainFilterStatus decide which panel receives the masker's touches.
 */
package com.renrirel.milo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.milo.R;
import com.renrirel.milo.dialog.ProgressDialog;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.enums.FilterType;
import com.renrirel.milo.utils.Indicator;
import com.renrirel.milo.view.BottomComboView;
import com.renrirel.milo.view.ComboView;
import com.renrirel.milo.view.ContentsView;
import com.renrirel.milo.view.FilterView;
import com.renrirel.milo.view.MainRecordButton;
import com.renrirel.milo.view.RecordTimeLineView;
import com.renrirel.milo.view.ThemeLibraryView;
import com.renrirel.milo.view.TipView;
import com.renrirel.milo.view.UserContentsView;
import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.combo.MLComboData;
import com.renrirel.milokit.data.combo.MLComboDataPool;
import com.renrirel.milokit.data.combo.MLComboModel;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;
import com.renrirel.milokit.data.sticker.MLStickerLocation;
import com.renrirel.milokit.filter.MLFilterType;
import com.renrirel.milokit.record.MLCameraFragment;
import com.renrirel.milokit.tutorial.MLTutorialFragment;
import com.renrirel.milokit.utils.MLAsyncTask;
import com.renrirel.milokit.utils.MLCheckLaunch;
import com.renrirel.milokit.utils.MLFacialPart;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLPreference;
import com.renrirel.milokit.utils.MLZipUtility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends MLActivity implements View.OnClickListener,
		BottomComboView.CloseBottomComboView, ComboView.ComboViewDelegate,
		ContentsView.CloseContentsView,
		ThemeLibraryView.ComboLibraryOnItemClick,
		UserContentsView.UserContentsViewDelegate,
		MLCameraFragment.AccessoryChangedListener,
		MLCameraFragment.MLCameraDelegate,
		MLTutorialFragment.MLTutorialDelegate,
		MLZipUtility.OnUnZIPResult {

	private final String tag = "MainActivity";
	boolean isReady;
	/**
	 * Set when the combos panel opens; while true, masker touches and swipes go to the combo
	 * pager.
	 */
	public boolean isMainThemeStatus = false;
	/**
	 * True from opening the filter panel until its closeFilterView runs; while true, masker input
	 * goes to the filter grid.
	 */
	public boolean isMainFilterStatus = false;
	public boolean isMaskerSwipe;
	private FrameLayout mRecordButtonLayout;
	private FilterView mFilterView;

	/**
	 * Arms the two-press delete: the first delete press only sets this, and the second removes the
	 * last segment. Every other button clears it through resetTimelineHighlight.
	 */
	private boolean isDeleteMode = false;// delete Mode
	/**
	 * Passed to switchCamera as isFront and flipped there on each toggle. A toggle made while it
	 * is true shows the flash button; the next one hides it again.
	 */
	private boolean isCameraToggleEnabled = true;// camera status
	private boolean isFlashOn = false;

	/**
	 * Seconds of video kept across all segments. When it reaches 15, recording is finished and
	 * pressing record opens the edit screen instead.
	 */
	float recordedTime = 0;
	private float recordingOffset = 0;
	/**
	 * Float duration of each kept segment in recording order; undoLastRecording pops the last one
	 * and subtracts it from recordedTime.
	 */
	private ArrayList recordedSegments = new ArrayList();

	private Context context;

	/**
	 * Each tip counter (combo, filter, contents) stored in preferences shows its tip only while
	 * below this value, so at most six times.
	 */
	final private int maxTipShowCount = 6;

	/**
	 * Snapshot taken by finishCheck: one int[4] of {hat, eyes, nose, sticker} per clip, in clip
	 * order and kept parallel to savedStickerLocations. onResume restores it and resetRecording
	 * drops it.
	 */
	private ArrayList savedClipIndexes;
	private ArrayList savedStickerLocations;

	/**
	 * Guards the one-time panel construction in onWindowFocusChanged.
	 */
	private boolean isViewsInitialized = false;

	int mPendingIndex = 0;
	int mPendingOffset = 0;

	/**
	 * Pager page whose combo indicator is currently shown, or -1 when no page is selected.
	 */
	public int mBottomViewItemPosition = -1;

	public BottomComboView mBottomComboView;
	public FrameLayout mMainBottomFrameLayout;
	ProgressDialog mProgressDialog;

	public ThemeLibraryView mThemeLibraryView;

	MLCameraFragment cameraFragment;
	MLTutorialFragment tutorialFragment;

	MainRecordButton mRecordButton;
	ContentsView mContentsView;
	MLPreference mPreference;

	private View mMaskerView;
	public TextView mMainTitleTextView;
	public Button mMyPageButton;
	Button mToggleCameraButton;
	private Button mFlashButton;
	private Button mThemeButton;
	private Button mFilterButton;
	private RecordTimeLineView mTimeLineView;
	public ImageView mRecordingIndicator;
	public RelativeLayout mTimelineWrapperLayout;
	public TipView mTipView;

	/**
	 * 대칭형 면의 크기와 스크린 폭, 높이 자동 설정 함수
	 */
	private void initViews() {
		// The frame height is set to the screen width, so the camera area is a square of the full
		// width.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int trackerSize = screenWidth;

		View imageLayout = findViewById(R.id.frame_layout_image);

		imageLayout.getLayoutParams().height = trackerSize;

		MLPreference mPreference = new MLPreference(this);

		// If the tutorial-finished flag is set, the camera fragment is added at once; otherwise it
		// is added 2500 ms later.
		if (mPreference.getValue("MILO_TUTORIAL_FINISH", false)) {
			initCameraFragment();
		} else {

			MLAsyncTask.after(this, 2500, new MLAsyncTask.AsyncCallback() {
				@Override
				public void execute() {
					initCameraFragment();
				}
			});
		}
		initRecordButton();

		mTipView = (TipView) findViewById(R.id.tip_view);

		mMainTitleTextView = (TextView) findViewById(R.id.main_title_text_view);
		mToggleCameraButton = (Button) findViewById(R.id.toggle_camera_button);
		mFlashButton = (Button) findViewById(R.id.flash_button);
		mMyPageButton = (Button) findViewById(R.id.my_page_button);
		mThemeButton = (Button) findViewById(R.id.main_theme_button);
		mFilterButton = (Button) findViewById(R.id.main_filter_button);
		mTimeLineView = (RecordTimeLineView) findViewById(R.id.timeline_view);
		mMainBottomFrameLayout = (FrameLayout) findViewById(R.id.main_bottom_view_fram_layout);
		mMaskerView = findViewById(R.id.main_masker_view);

		mThemeLibraryView = (ThemeLibraryView) findViewById(R.id.theme_library_view);
		mRecordingIndicator = (ImageView) findViewById(R.id.timeline_indicator);
		mTimelineWrapperLayout = (RelativeLayout) findViewById(R.id.timeline_wrapper_layout);

		mToggleCameraButton.setOnClickListener(this);
		mFlashButton.setOnClickListener(this);
		mMyPageButton.setOnClickListener(this);
		mThemeButton.setOnClickListener(this);
		mFilterButton.setOnClickListener(this);
		// RecordTimeLineView arms timeline_record_stop as the delete button and shows
		// timeline_video_delete, the next button, only once the clips are long enough.
		mTimeLineView.findViewById(R.id.timeline_record_stop).setOnClickListener(this);
		mTimeLineView.findViewById(R.id.timeline_video_delete).setOnClickListener(this);

		// The masker covers the screen while a panel is open. It turns horizontal drags into item
		// changes and passes every raw event on to the open panel.
		mMaskerView.setOnTouchListener(new View.OnTouchListener() {
			private float startX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				// A horizontal drag over the masker picks the next or previous combo or filter.
				if (action == MotionEvent.ACTION_DOWN) {
					startX = event.getX();
				} else if (action == MotionEvent.ACTION_UP) {
					handleMaskerSwipe((int) (event.getX() - startX));
				}

				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
					v.performClick();

				// Forwarding the same event lets the panel scroll as if it had been touched
				// directly. When the pager's first child is a UserContentsView, events go to that
				// child instead of the pager.
				if (isMainFilterStatus) {
					mFilterView.mFilterGridView.dispatchTouchEvent(event);

				} else if (isMainThemeStatus) {

					if (mBottomComboView.mViewPager.getChildAt(0) instanceof UserContentsView) {
						mBottomComboView.mViewPager.getChildAt(0).dispatchTouchEvent(event);
					} else {
						mBottomComboView.mViewPager.dispatchTouchEvent(event);
					}
				}

				// Consuming every event keeps touches from reaching the views under the masker.
				return true;
			}
		});

		// Unzip results come back to onUnZIPResult, which refreshes the combo list on success.
		MLZipUtility.getInstance(this).setOnUnZIPResultListener(this);
	}

	public void removeCombo() {
		/* Delete Entire Stickers Accessories Request */
		cameraFragment.accessoryView.removeAccessories(true);
	}

	public void removeContentsForContents(String contentsType) {
		// "sticker" is handled here and falls to the switch's default. Any string other than the
		// four known ones removes nothing.
		if (contentsType.equals("sticker")) {
			cameraFragment.accessoryView.removeSticker(true, true);
		}

		switch (contentsType) {
			case "hat":
				cameraFragment.accessoryView.removeHat(true);
				break;
			case "eyes":
				cameraFragment.accessoryView.removeEye(true);
				break;
			case "nose":
				cameraFragment.accessoryView.removeNose(true);
				break;
			default:
				break;
		}
	}

	/**
	 * distance is the touch-up x minus the touch-down x. Below -30 (a leftward drag) moves to the
	 * next item, above 30 moves to the previous one, and anything in between does nothing. For
	 * example, down at 400 and up at 350 gives -50, which selects the next item. Moves past either
	 * end are ignored rather than wrapped.
	 */
	private void handleMaskerSwipe(int distance) {
		this.isMaskerSwipe = true;
		if (isMainThemeStatus) {
			int themeIndex = mBottomComboView.mViewPager.getCurrentItem();
			if ((distance < -30)) {
				themeIndex++;
				if (themeIndex < mBottomComboView.mViewPager.getAdapter().getCount()) {
					// Set Theme
					mBottomComboView.mViewPager.setCurrentItem(themeIndex);
					// After paging, the new page's own view is clicked, so the combo or user
					// contents get applied exactly as a tap would. Combo pages are found by the
					// tag "combo" plus the index.
					if (mBottomComboView.mViewPager.getChildAt(themeIndex) instanceof ComboView) {
						((ComboView) mBottomComboView.mViewPager.findViewWithTag("combo" + themeIndex)).themeImageView
								.performClick();

					} else if (mBottomComboView.mViewPager.getChildAt(themeIndex) instanceof UserContentsView) {
						((UserContentsView) mBottomComboView.mViewPager.getChildAt(themeIndex)).userContentsView
								.performClick();
					}
				}

			} else if (distance > 30) {
				themeIndex--;
				if (themeIndex > -1) {
					mBottomComboView.mViewPager.setCurrentItem(themeIndex);
					if (mBottomComboView.mViewPager.getChildAt(themeIndex) instanceof ComboView) {
						((ComboView) mBottomComboView.mViewPager.findViewWithTag("combo" + themeIndex)).themeImageView
								.performClick();
					} else if (mBottomComboView.mViewPager.getChildAt(themeIndex) instanceof UserContentsView) {
						((UserContentsView) mBottomComboView.mViewPager.getChildAt(themeIndex)).userContentsView
								.performClick();
					}
				}
			}
		} else if (isMainFilterStatus) {
			// The filter path mirrors the theme path. It fires an item click on the grid cell
			// tagged "filter" plus the index, then scrolls the grid to it.
			int filterIndex = mFilterView.currentFilterIndex;
			if ((distance < -30)) {
				filterIndex++;
				if (filterIndex < mFilterView.mFilterGridView.getAdapter().getCount()) {
					mFilterView.mFilterGridView.performItemClick(
							mFilterView.mFilterGridView.findViewWithTag("filter" + filterIndex), filterIndex,
							mFilterView.mFilterGridView.getItemIdAtPosition(filterIndex));
					mFilterView.setScrollFilter(filterIndex);
				}
			} else if (distance > 30) {
				filterIndex--;
				if (filterIndex > -1) {
					mFilterView.mFilterGridView.performItemClick(
							mFilterView.mFilterGridView.findViewWithTag("filter" + filterIndex), filterIndex,
							mFilterView.mFilterGridView.getItemIdAtPosition(filterIndex));
					mFilterView.setScrollFilter(filterIndex);
				}
			}
		}
	}

	public void showMasker() {
		mMaskerView.setVisibility(View.VISIBLE);
		mMaskerView.bringToFront();
	}

	public void hideMasker() {
		mMaskerView.setVisibility(View.GONE);
	}

	private void openActivity(Class activity) {

		// Leaving for MyPage strips every accessory and resets the filter to index 0 of ALL.
		if (activity.equals(MyPageActivity.class)) {
			cameraFragment.accessoryView.removeAccessories(true);
			cameraFragment.setFilter(MLFilterType.ALL, 0);
		}
		startActivity(new Intent(this, activity));
	}

	private void toggleFlash() {
		// setFlashMode returns the new flash state, which picks the button image.
		isFlashOn = cameraFragment.setFlashMode();

		if (isFlashOn) {
			mFlashButton.setBackgroundResource(R.drawable.btn_camera_top_flash_on);
		} else {
			mFlashButton.setBackgroundResource(R.drawable.btn_camera_top_flash_off);
		}
	}

	private void switchCamera(boolean isFront) {

		// Only a toggle made while isFront is true shows the flash button, and it always starts
		// showing off.
		if (isFront) {
			isCameraToggleEnabled = false;
			mFlashButton.setVisibility(Button.VISIBLE);
			mFlashButton.setBackgroundResource(R.drawable.btn_camera_top_flash_off);
		} else {
			mFlashButton.setVisibility(Button.GONE);
			isCameraToggleEnabled = true;
		}

		// The toggle button is greyed and disabled for 2000 ms around each camera switch, then
		// restored by the delayed callback.
		disableCameraSwitchTemporarily();
		cameraFragment.toggleCamera();
	}

	private void disableCameraSwitchTemporarily() {
		mToggleCameraButton.setBackgroundResource(R.drawable.btn_camera_top_swith_cam_disable);
		mToggleCameraButton.setEnabled(false);

		MLAsyncTask.after(this, 2000, new MLAsyncTask.AsyncCallback() {
			@Override
			public void execute() {
				mToggleCameraButton.setBackgroundResource(R.drawable.btn_camera_top_swith_cam);
				mToggleCameraButton.setEnabled(true);
			}
		});
	}

	/**
	 * 현재 추가한 악세사에 해당 콤보가 있는 확인 후 콤보 리스트를 갱신한다.
	 */
	private void checkCurrentCombo() {
		MLComboDataPool comboDataPool = MLComboDataPool.getInstance(this);

		// checkCombo returns a position or one of the codes -1 and -2. Only those two codes clear
		// the pager selection and rebuild the user contents page from the current items, passing
		// the code along.
		int itemPosition = comboDataPool.checkCombo(getCameraCurrentItems());

		if (itemPosition == -1 || itemPosition == -2) {
			mBottomViewItemPosition = -1;
			mBottomComboView.setUserContentView(getCameraCurrentItems(), itemPosition);
		}
	}

	private void showClipWarningDialog() {
		WarningDialog warningDialog = new WarningDialog(this);

		warningDialog.setOnRequestResultListener(new WarningDialog.RequestResult() {
			@Override
			public void onRequestResult(int resultIndex) {
				// Only result index 2 goes on to MyPage, which also strips accessories in
				// openActivity; any other result leaves the screen as it is.
				if (resultIndex == 2) {
					resetTimelineHighlight();
					mProgressDialog.show();

					openActivity(MyPageActivity.class);
				}
			}
		});
		warningDialog.show();
	}

	/* record start */
	public final void startRecording() {

		isDeleteMode = false;
		// Once 15 seconds are kept, pressing record opens the edit screen instead of starting a
		// new segment.
		if (recordedTime >= 15) {
			openActivity(EditActivity.class);
		} else {
			// Accessory changes are blocked while recording; stopRecording turns them back on.
			cameraFragment.accessoryView.setEnableListener(false);
			cameraFragment.startRecording();

			mTimeLineView.setVisibility(View.VISIBLE);
			mTimeLineView.startTimeLine();

			setButtonsEnabled(false);

			if (isFlashOn) {
				mFlashButton.setBackgroundResource(R.drawable.btn_camera_top_flash_on_recoding);
			} else {
				mFlashButton.setBackgroundResource(R.drawable.btn_camera_top_flash_off_recoding);
			}
		}
	}

	final void resetTimelineHighlight() {
		isDeleteMode = false;
		mTimeLineView.setHighlightInitState();
	}

	private void undoLastRecording() {
		// Example: segments [4.0, 3.5] give recordedTime 7.5. The first press only arms delete
		// mode. The second press subtracts 3.5, leaving 4.0, and drops that segment. With a single
		// segment the total is set straight to 0, so it ends exactly at zero.
		if (recordedSegments.size() > 0) {
			if (!isDeleteMode) {
				mTimeLineView.setTimelineDeleteButtonAlpha();
				isDeleteMode = true;
			} else {
				if (recordedSegments.size() == 1) {
					recordedTime = 0;
				} else {
					recordedTime = recordedTime
							- (Float) recordedSegments.get(recordedSegments.size() - 1);
				}

				recordedSegments.remove(recordedSegments.size() - 1);

				mTimeLineView.removeTimeLine(recordedTime);
				isDeleteMode = false;
			}
		}
	}

	/**
	 * The flash button is enabled or disabled here, but its image is left to the callers, which
	 * pick it from isFlashOn.
	 */
	final void setButtonsEnabled(boolean enabled) {
		mThemeButton.setEnabled(enabled);
		mFilterButton.setEnabled(enabled);
		mMyPageButton.setEnabled(enabled);
		mToggleCameraButton.setEnabled(enabled);
		mFlashButton.setEnabled(enabled);

		if (enabled == false) {
			mThemeButton.setBackgroundResource(R.drawable.btn_camera_bottom_themes_recoding);
			mFilterButton.setBackgroundResource(R.drawable.btn_camera_bottom_filter_recoding);
			mMyPageButton.setBackgroundResource(R.drawable.btn_camera_bottom_mypage_recoding);
			mToggleCameraButton.setBackgroundResource(R.drawable.btn_camera_top_switch_recoding);
		} else {
			mThemeButton.setBackgroundResource(R.drawable.btn_camera_bottom_theme);
			mFilterButton.setBackgroundResource(R.drawable.btn_camera_bottom_filter);
			mMyPageButton.setBackgroundResource(R.drawable.btn_camera_bottom_mypage);
			mToggleCameraButton.setBackgroundResource(R.drawable.btn_camera_top_swith_cam);
		}
	}

	/* record stop */
	public final void stopRecording() {
		// Undoes startRecording's lock: accessory changes are allowed again and the top and bottom
		// buttons come back.
		cameraFragment.accessoryView.setEnableListener(true);

		cameraFragment.stopRecording();

		setButtonsEnabled(true);

		if (isFlashOn) {
			mFlashButton.setBackgroundResource(R.drawable.btn_camera_top_flash_on);
		} else {
			mFlashButton.setBackgroundResource(R.drawable.btn_camera_top_flash_off);
		}

	}

	/**
	 * 작업경로 및 디렉토리 생성 함수
	 */
	private void createWorkingDirectory() {
		// Only the single "milo" directory under external storage is created. The result of mkdir
		// is not checked.
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/milo";
		File workingDirectory = new File(dirPath);
		if (workingDirectory.exists() == false) {
			workingDirectory.mkdir();
		}

	}

	final void clearTempFiles() {
		MLFilePath.deleteAll();
	}

	/* shows the contents view, with its tip for the first few times */
	final void showContentsView() {
		// The contents tip is shown and its counter raised only while the counter is below
		// maxTipShowCount.
		int tipCount = mPreference.getValue("CHECK_MAIN_CONTENTS", 0);
		if (tipCount < maxTipShowCount) {
			mTipView.setTipViewHintText(getResources().getString(R.string.tip6), mContentsView);
			mPreference.put("CHECK_MAIN_CONTENTS", ++tipCount);
		}

		mContentsView.setVisibility(View.VISIBLE);
		mMainTitleTextView.setText(R.string.main_title_contents);
		mMyPageButton.setVisibility(View.GONE);
		mBottomComboView.setVisibility(View.INVISIBLE);
	}

	/* record cancel */
	final void resetRecording() {

		// Temp files are deleted on a separate thread, while the clip list, segments, time and
		// timeline are reset at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				clearTempFiles();
			}
		}).start();

		MLGlobalData.getInstance().reset();
		recordedSegments.clear();

		recordedTime = 0;
		mTimeLineView.setReset();
		// Dropping the snapshot stops onResume from restoring old clip settings onto the new,
		// empty clip list.
		savedClipIndexes = null;
		savedStickerLocations = null;

	}

	private void initRecordButton() {
		mRecordButtonLayout = (FrameLayout) findViewById(R.id.main_record_button_layout);

		mRecordButton = new MainRecordButton(this);
		mRecordButtonLayout.addView(mRecordButton);
	}

	final void initCameraFragment() {

		// MainCameraFragment forwards the fragment's refresh hooks to this activity's contents
		// view.
		cameraFragment = new MainCameraFragment();

		// The tracker is square, and both sides use the screen width to match the frame height set
		// in initViews.
		cameraFragment.initTracker(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().widthPixels);
		// The delegate is set before the fragment is added, so cameraFragmentReady and the
		// recording callbacks reach this activity.
		cameraFragment.setDelegate(this);
		getFragmentManager().beginTransaction().add(R.id.frame_layout_image, cameraFragment)
				.commit();
	}

	final void initTutorialFragment() {
		// The tutorial fragment uses empty refresh hooks, so tutorial items do not update the
		// contents view.
		tutorialFragment = new MLTutorialFragment() {
			@Override
			protected void onRefreshStickerView(StickerView view, int index) {
			}

			@Override
			protected void onRefreshAccessoryView(AccessoryView view, int index, MLFacialPart part) {
			}
		};
		tutorialFragment.setTutorialDelegate(this);
		tutorialFragment.initTracker(getResources().getDisplayMetrics().widthPixels, getResources()
				.getDisplayMetrics().widthPixels);
		getFragmentManager().beginTransaction().add(R.id.frame_layout_tutorial_image, tutorialFragment)
				.commitAllowingStateLoss();

		// The progress dialog is closed here, and the tutorial starts 1000 ms after the fragment
		// is added.
		mProgressDialog.dismiss();

		MLAsyncTask.after(this, 1000, new MLAsyncTask.AsyncCallback() {
			@Override
			public void execute() {

				tutorialFragment.startTutorial();

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = this;
		mPreference = new MLPreference(this);

		MLCheckLaunch.getInstance();
		// The loading frame is shown only on the first launch of the process; cameraFragmentReady
		// hides it.
		if (MLCheckLaunch.isFirst) {
			MLCheckLaunch.isFirst = false;
			View v = findViewById(R.id.frame_loading);
			v.setVisibility(View.VISIBLE);

		}

		// The MLFilePath instance has to exist before clearTempFiles, which deletes through
		// MLFilePath.deleteAll.
		MLFilePath.createInstance(this);
		mProgressDialog = new ProgressDialog(this);
		// Dismissed by cameraFragmentReady once the camera is up.
		mProgressDialog.show();

		createWorkingDirectory();
		clearTempFiles();

		// The combo, accessory and sticker pools are created with the application context before
		// the views use them.
		MLComboDataPool.getInstance(getApplicationContext());
		MLAccessoryDataPool.getInstance(getApplicationContext());
		MLStickerDataPool.getInstance(getApplicationContext());

		initViews();

		// UMeng push
		context = this;
		// Enables push messages, reports the app start and requests the device registration id.
		PushAgent.getInstance(getApplicationContext()).enable();
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		UmengRegistrar.getRegistrationId(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared clip data so a new instance of this screen starts with no clips.
		MLGlobalData.getInstance().reset();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The panels are built on the first focus change only. Until then mBottomComboView,
		// mFilterView and mContentsView are null, so clicks and callbacks that use them depend on
		// this having run.
		if (this.isViewsInitialized == false) {

			this.isViewsInitialized = true;

			mBottomComboView = new BottomComboView(context);
			mMainBottomFrameLayout.addView(mBottomComboView);

			mFilterView = new FilterView(context, true) {
				@Override
				public void refreshFilterVisibility(int filterId) {
					// Each filter button id maps to its own tip string, shown next to the filter
					// view; unknown ids show nothing.
					switch (filterId) {
						case R.id.filterBtnNone:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip6), this);
							break;
						case R.id.filterBtnMild:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip7), this);
							break;
						case R.id.filterBtnMystic:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip8), this);
							break;
						case R.id.filterBtnWhippedCream:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip9), this);
							break;
						case R.id.filterBtnUnderwater:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip10), this);
							break;
						case R.id.filterBtnDrawing:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip11), this);
							break;
						case R.id.filterBtnSketch:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip12), this);
							break;
						case R.id.filterBtnReeve:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip13), this);
							break;
						case R.id.filterBtnNegative:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip14), this);
							break;
						case R.id.filterBtnLighting:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip15), this);
							break;
						case R.id.filterBtnSepia:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip16), this);
							break;
						case R.id.filterBtnMetal:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip17), this);
							break;
						case R.id.filterBtnReddish:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip18), this);
							break;
						case R.id.filterBtnSummer:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip19), this);
							break;
						case R.id.filterBtnGraffiti:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip20), this);
							break;
						case R.id.filterBtnModern:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip21), this);
							break;
						case R.id.filterBtnGreenish:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip22), this);
							break;
						case R.id.filterBtnGray:
							mTipView.setTipViewHintText(getResources().getString(R.string.tip23), this);
							break;
						default:
							break;
					}
				}

				@Override
				public void onClickFilter(FilterType filterType, int i) {
					// FilterType.Filter picks a camera filter; any other type sets a foreground
					// overlay at that index.
					if (filterType == FilterType.Filter) {
						cameraFragment.setFilter(MLFilterType.ALL, i);
					} else {
						cameraFragment.setForeground(i);
					}
				}

				@Override
				public void removeFilter(FilterType filterType) {
					if (filterType == FilterType.Filter) {
						// Resetting currentFilterIndex to 0 keeps masker swipes in step with the
						// removed filter.
						currentFilterIndex = 0;
						cameraFragment.setFilter(MLFilterType.ALL, 0);
					} else {
						cameraFragment.removeForeground();
					}
				}

				@Override
				public void closeFilterView() {
					// Closing the filter panel clears its status and the masker, and brings back
					// the MyPage button and the empty title.
					setVisibility(View.INVISIBLE);
					isMainFilterStatus = false;
					hideMasker();
					mMyPageButton.setVisibility(View.VISIBLE);
					mMainTitleTextView.setText("");
					mTipView.hideTips(0);
				}
			};

			mMainBottomFrameLayout.addView(mFilterView);

			// Choices made in the contents panel go straight to the camera fragment, and closing a
			// tip there hides the tip view.
			mContentsView = new ContentsView(context) {
				@Override
				public void setContent(int contentIndex, MLFacialPart part) {
					cameraFragment.setSelectedAccessoryIndex(contentIndex, part);
				}

				@Override
				public void setSticker(int contentIndex) {
					cameraFragment.setSelectedStickerIndex(contentIndex);
				}

				@Override
				protected void onClickAccessoryTipView(int isShowing) {
					if (isShowing == 0) {
						mTipView.hideTips(0);
					}
				}

				@Override
				protected void onClickStickerTipView(int isShowing) {
					if (isShowing == 0) {
						mTipView.hideTips(0);
					}
				}
			};
			mMainBottomFrameLayout.addView(mContentsView);
		}
	}

	@Override
	protected void onActivityResultByAccessory(int index, MLFacialPart part) {
		super.onActivityResultByAccessory(index, part);
		// The camera always receives the result. The contents view is updated only for Hat, Eye
		// and Nose, under the keys "hat", "eyes" and "nose".
		cameraFragment.setSelectedAccessoryIndex(index, part);

		switch (part) {
			case Hat:
				mContentsView.setContents("hat", index);
				break;
			case Eye:
				mContentsView.setContents("eyes", index);
				break;
			case Nose:
				mContentsView.setContents("nose", index);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResultBySticker(int index) {
		super.onActivityResultBySticker(index);
		cameraFragment.setSelectedStickerIndex(index);
		mContentsView.setStickerView(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Finishing the recording is handed to the fragment while the progress dialog is
			// shown.
			case R.id.timeline_video_delete:
				resetTimelineHighlight();
				mProgressDialog.show();
				cameraFragment.finishRecord();
				break;
			case R.id.timeline_record_stop:
				undoLastRecording();
				break;
			case R.id.toggle_camera_button:
				resetTimelineHighlight();
				switchCamera(isCameraToggleEnabled);
				break;
			// flash
			case R.id.flash_button:
				resetTimelineHighlight();
				toggleFlash();
				break;
			case R.id.my_page_button:

				resetTimelineHighlight();
				// When clips exist, leaving for MyPage first asks through the warning dialog,
				// because openActivity strips the accessories.
				if (MLGlobalData.getInstance().getClipsSize() != 0) {
					showClipWarningDialog();
				} else {
					mProgressDialog.show();
					openActivity(MyPageActivity.class);
				}
				break;
			case R.id.main_theme_button:
				resetTimelineHighlight();
				// The user contents page is refreshed from the current items before the combos
				// panel is shown.
				checkCurrentCombo();
				mBottomComboView.setVisibility(View.VISIBLE);

				// The combos and filter panels share tip5 but keep separate counters, so each
				// panel shows its tip up to six times.
				int tipCount = mPreference.getValue("CHECK_MAIN_COMBO", 0);
				if (tipCount < maxTipShowCount) {
					mTipView.setTipViewHintText(getResources().getString(R.string.tip5),
							mBottomComboView);
					mPreference.put("CHECK_MAIN_COMBO", ++tipCount);
				}

				mMyPageButton.setVisibility(View.GONE);
				// Opening combos hides the filter view with GONE, while opening filters hides the
				// combo view with INVISIBLE.
				mFilterView.setVisibility(View.GONE);
				mMainTitleTextView.setText(R.string.main_title_combos);

				isMainThemeStatus = true;
				showMasker();
				break;
			case R.id.main_filter_button:
				resetTimelineHighlight();

				mMyPageButton.setVisibility(View.GONE);
				mBottomComboView.setVisibility(View.INVISIBLE);
				mFilterView.setVisibility(View.VISIBLE);
				mMainTitleTextView.setText(R.string.main_title_filters);

				int fCnt = mPreference.getValue("CHECK_MAIN_FILTER", 0);
				if (fCnt < maxTipShowCount) {
					mTipView.setTipViewHintText(getResources().getString(R.string.tip5),
							mFilterView);
					mPreference.put("CHECK_MAIN_FILTER", ++fCnt);
				}
				isMainFilterStatus = true;
				showMasker();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mTimeLineView.onResume();
		// The same call is made in onPause, so the record button handles both transitions in one
		// method.
		mRecordButton.onPauseAndOnResume();
		MobclickAgent.onResume(this);
		// The snapshot is restored only when both lists exist and their size matches the current
		// clip count. For example, with 3 clips saved but 2 clips now present, nothing is restored
		// and the snapshot is kept.
		if (this.savedClipIndexes != null && this.savedStickerLocations != null
				&& this.savedClipIndexes.size() == this.savedStickerLocations.size()
				&& this.savedClipIndexes.size() == MLGlobalData.getInstance().getClips().size()) {
			// Each int[] is read in the order hat, eyes, nose, sticker, as finishCheck wrote it.
			for (int i = 0; i < this.savedClipIndexes.size(); i++) {
				MLGlobalData.getInstance().getClips().get(i)
						.setHatIndex(((int[]) this.savedClipIndexes.get(i))[0]);
				MLGlobalData.getInstance().getClips().get(i)
						.setEyesIndex(((int[]) this.savedClipIndexes.get(i))[1]);
				MLGlobalData.getInstance().getClips().get(i)
						.setNoseIndex(((int[]) this.savedClipIndexes.get(i))[2]);
				MLGlobalData.getInstance().getClips().get(i)
						.setStickerIndex(((int[]) this.savedClipIndexes.get(i))[3]);
				MLGlobalData.getInstance().getClips().get(i)
						.setStickerLocation((MLStickerLocation) this.savedStickerLocations.get(i));
			}
			this.savedStickerLocations = null;
			this.savedClipIndexes = null;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mRecordButton.onPauseAndOnResume();
		MobclickAgent.onPause(this);
		clearTipsOnUiThread();
	}

	private void clearTipsOnUiThread() {
		// Tip clearing is posted to the UI thread because it touches the tip view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTipView.clear();

			}
		});
	}

	@Override
	public void onClickCloseBottomComboView() {
		hideMasker();
		mTipView.hideTips(0);
		// The combos panel hands over to the contents panel, which closes both.
		showContentsView();
	}

	@Override
	public void onClickCombo(MLComboData comboData) {

		// The combo is applied to the accessory view before the pager indicator bookkeeping runs.
		cameraFragment.accessoryView.setCombo(comboData);
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
		// combo view indicator stuffs ,set ,release
		int currentPosition = mBottomComboView.mViewPager.getCurrentItem();
		// When the selection moves to another page, the previous page's indicator is hidden. For
		// example, previous 2 and current 4 hides page 2's indicator and stores 4. Otherwise only
		// the current page is stored. Showing the indicator is left to onItemClickIndex.
		if (mBottomViewItemPosition != -1 && mBottomViewItemPosition != currentPosition) {
			((Indicator) mBottomComboView.mViewPager.getChildAt(mBottomViewItemPosition))
					.indicatorInvisible();
			mBottomViewItemPosition = currentPosition;
		} else {
			mBottomViewItemPosition = currentPosition;
		}

	}

	// ___________________________________________________________________________
	// AccessoryChangedListener delegate

	// region AccessoryChangedListener delegate

	@Override
	public void accessoryRemoved(MLFacialPart part) {

		mContentsView.removeAccessoryHighlight(part);
		// Any accessory or sticker removal also disarms the timeline delete mode.
		resetTimelineHighlight();
	}

	@Override
	public void stickerRemoved() {
		mContentsView.removeStickerHighlight();
		resetTimelineHighlight();
	}

	@Override
	public void accessoryChanged(final MLFacialPart part, final int index, final boolean useHighlight) {
		// Posted with runOnUiThread so the view updates run on the UI thread whichever thread
		// calls.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without highlight, -1 is passed to MLFacialPart.toString instead of the part's
				// ordinal.
				int highlightPart = useHighlight ? part.ordinal() : -1;
				switch (part) {
					case Hat:
						mTipView.setTipViewHintText(getResources().getString(R.string.tip4),
								mContentsView.mHatHighlightBar);
						break;
					case Eye:
						mTipView.setTipViewHintText(getResources().getString(R.string.tip3),
								mContentsView.mEyeHighlightBar);
						break;
					case Nose:
						mTipView.setTipViewHintText(getResources().getString(R.string.tip2),
								mContentsView.mNoseHighlightBar);
						break;
					default:
						break;
				}
				mContentsView.setAccessoryIndex(index, MLFacialPart.toString(highlightPart));
				// When hat, eye and nose are all set (none is -1), the selection is cleared and
				// the user contents page is rebuilt from the current items.
				if (getCameraCurrentItems()[0] != -1 && getCameraCurrentItems()[1] != -1
						&& getCameraCurrentItems()[2] != -1) {
					mBottomViewItemPosition = -1;
					mBottomComboView.setUserContentView(getCameraCurrentItems(), -1);
				}
			}
		});
	}

	@Override
	public void stickerChanged(final int index, final boolean useHighlight) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The sticker tip is shown only when highlight is requested; the index is updated
				// either way.
				if (useHighlight)
					mTipView.setTipViewHintText(getResources().getString(R.string.tip1),
							mContentsView.mStickerHighlightBar);
				mContentsView.setStickerIndex(index, useHighlight);
			}
		});
	}

	@Override
	public void onItemClickIndex(int i) {

		// When page 0 is the user contents page, library index i maps to pager page i + 1 (i = 2
		// gives page 3). The combo data still comes from pool item i.
		if (mBottomComboView.mViewPager.getChildAt(0) instanceof UserContentsView) {
			mBottomComboView.mViewPager.setCurrentItem(i + 1);
			((Indicator) mBottomComboView.mViewPager.getChildAt(i + 1)).indicatorVisible();
		} else {
			mBottomComboView.mViewPager.setCurrentItem(i);
			((Indicator) mBottomComboView.mViewPager.getChildAt(i)).indicatorVisible();

		}
		MLComboData comboData = ((MLComboModel) MLComboDataPool.getInstance(this).getItems().get(i)).getData();

		onClickCombo(comboData);

	}

	@Override
	public void cameraFragmentReady() {
		// The start-up loading ends once the camera is ready.
		mProgressDialog.dismiss();
		// Ends the first-launch loading and shows the opening tip tip0 with no anchor view.
		findViewById(R.id.frame_loading).setVisibility(View.GONE);
		clearTipsOnUiThread();
		mTipView.setTipViewHintText(getResources().getString(R.string.tip0), null);

	}

	@Override
	public void cameraOpenFailed() {

		WarningDialog dialog = new WarningDialog(this);
		// Any result closes the activity, because the screen cannot work without the camera.
		dialog.setOnRequestResultListener(new WarningDialog.RequestResult() {
			@Override
			public void onRequestResult(int resultIndex) {
				finish();
			}
		});
		dialog.show();
		// The dialog is shown before it is configured: the confirm button is hidden, and the back
		// text and confirm label are set.
		dialog.confirmButtonExist(false);
		dialog.setContentText("", getString(R.string.warning_back_text));
		dialog.setButtonText("", getString(R.string.confirm));
	}

	@Override
	public void onClickCloseContentsView() {
		mMyPageButton.setVisibility(View.VISIBLE);
		// Closing the contents panel hides the combos panel too, since combos hand over to
		// contents.
		mBottomComboView.setVisibility(View.INVISIBLE);
		mContentsView.setVisibility(View.INVISIBLE);

		mMainTitleTextView.setText("");
		mTipView.hideTips(0);
	}

	@Override
	public void userContentsViewOnClick(int hatIndex, int eyesIndex, int noseIndex, int stickerIndex) {
		// -1 for a part removes it from the camera; any other value loads that index. All four are
		// then mirrored into the contents view.
		if (hatIndex != -1) {
			cameraFragment.accessoryView.loadAccessory(hatIndex, MLFacialPart.Hat, false);
		} else {
			cameraFragment.accessoryView.removeHat(false);
		}
		if (eyesIndex != -1) {
			cameraFragment.accessoryView.loadAccessory(eyesIndex, MLFacialPart.Eye, false);
		} else {
			cameraFragment.accessoryView.removeEye(false);
		}
		if (noseIndex != -1) {
			cameraFragment.accessoryView.loadAccessory(noseIndex, MLFacialPart.Nose, false);
		} else {
			cameraFragment.accessoryView.removeNose(false);
		}
		if (stickerIndex != -1) {
			cameraFragment.accessoryView.loadSticker(stickerIndex, false);
		} else {
			cameraFragment.accessoryView.removeSticker(false, true);
		}

		mContentsView.setAccessoryIndexes(hatIndex, eyesIndex, noseIndex);
		mContentsView.setStickerIndexes(stickerIndex);

		// The same indicator bookkeeping as onClickCombo, run for the page of the tapped user
		// contents.
		int currentPosition = mBottomComboView.mViewPager.getCurrentItem();
		if (mBottomViewItemPosition != -1 && mBottomViewItemPosition != currentPosition) {
			((Indicator) mBottomComboView.mViewPager.getChildAt(mBottomViewItemPosition))
					.indicatorInvisible();
			mBottomViewItemPosition = currentPosition;
		} else {
			mBottomViewItemPosition = currentPosition;
		}
	}

	/**
	 * Returns {hat, eye, nose, sticker} in the order used by savedClipIndexes and
	 * userContentsViewOnClick. Callers treat -1 as nothing set.
	 */
	public int[] getCameraCurrentItems() {
		int hatIndex, eyeIndex, noseIndex, stickerIndex;
		hatIndex = cameraFragment.accessoryView.getCurrentHatIndex();
		eyeIndex = cameraFragment.accessoryView.getCurrentEyeIndex();
		noseIndex = cameraFragment.accessoryView.getCurrentNoseIndex();
		stickerIndex = cameraFragment.accessoryView.getCurrentStickerIndex();

		return new int[] { hatIndex, eyeIndex, noseIndex, stickerIndex };
	}

	@Override
	public void onRecording(float pastseconds) {
		// Ticks are ignored unless the fragment reports it is recording.
		if (cameraFragment.isRecording) {
			mTimeLineView.setTimeText(pastseconds);
			// pastseconds is the current segment's time. For example, 12.0 kept plus 3.0 running
			// reaches 15 and stops recording.
			if (recordedTime + pastseconds >= 15) {
				stopRecording();
			}
		}
	}

	@Override
	public void onStopRecording(float seconds) {
		addRecordedTime(seconds);
	}

	private void addRecordedTime(float floatTime) {

		// The duration is boxed to Float in the list, which undoLastRecording casts back.
		recordedTime += floatTime;

		recordedSegments.add(floatTime);
		this.mTimeLineView.stopTimeLine(recordedTime);

		// Hitting the 15 second total asks the fragment to finish the recording.
		if (recordedTime >= 15) {
			this.cameraFragment.finishRecord();
		}

	}

	@Override
	public void finishCheck() {

		// The snapshot lists are created once and cleared on reuse, so each call holds only the
		// current clips.
		if (savedClipIndexes == null) {
			savedClipIndexes = new ArrayList();
		}
		if (savedClipIndexes.size() > 0) {
			savedClipIndexes.clear();
		}
		if (savedStickerLocations == null) {
			savedStickerLocations = new ArrayList();
		}
		if (savedStickerLocations.size() > 0) {
			savedStickerLocations.clear();
		}

		ArrayList<MLClipModel> clips = MLGlobalData.getInstance().getClips();
		// One entry per clip goes into each list, keeping both lists aligned with the clip list
		// that onResume checks.
		for (MLClipModel clip : clips) {
			int[] indexes = new int[] { clip.getHatIndex(), clip.getEyesIndex(), clip.getNoseIndex(),
					clip.getStickerIndex() };
			savedClipIndexes.add(indexes);
			savedStickerLocations.add(clip.getStickerLocation());
		}

		openActivity(EditActivity.class);
	}

	@Override
	public void onUnZIPResult(boolean result) {
		// A failed unzip leaves the combo list unchanged.
		if (result)
			mBottomComboView.notifyDataSetChanged();
	}

	/**
	 * The camera of this screen: the items it puts on show their category in the contents view.
	 * The fragment manager takes only public static fragment classes.
	 */
	public static class MainCameraFragment extends MLCameraFragment {
		@Override
		protected void onRefreshStickerView(StickerView view, int index) {
			// A null view means there is nothing to refresh.
			if (view != null) {
				((MainActivity) getActivity()).mContentsView.setStickerView(index);
			}
		}

		@Override
		protected void onRefreshAccessoryView(AccessoryView view, int index, MLFacialPart part) {
			// getActivity is cast to MainActivity, which holds because only this activity adds the
			// fragment.
			ContentsView mContentsView = ((MainActivity) getActivity()).mContentsView;

			if (view != null) {
				switch (part) {
					case Hat:
						mContentsView.setContents("hat", index);
						break;
					case Eye:
						mContentsView.setContents("eyes", index);
						break;
					case Nose:
						mContentsView.setContents("nose", index);
						break;
					default:
						break;
				}

			}
		}
	}
}
// endregion
