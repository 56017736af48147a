/*
 * Runs the editing screen for recorded clips. A square player, as wide as the screen, shows the
 * clips, and a 3D accessory view drawn above it is calibrated to the tracked face on each played
 * frame. The bottom tabs open the filter, music, contents and combo panels. The filter and combo
 * panels raise a masker that turns horizontal drags into next or previous picks. Items picked for
 * the face are written into the global clip list at currentPlayingIndex. onPause tears the
 * accessory view down and saves its items, onResume builds a new one, and its scene-ready callback
 * either starts fresh from clip 0 or restores the saved items. The next button passes the music
 * choice to SaveActivity.
 */
package com.renrirel.milo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirel.amazingframework.tracker.MLTrackerFrameData;
import com.renrirel.amazingframework.utils.MLRect;
import com.renrirel.milo.R;
import com.renrirel.milo.adapter.ContentViewTypePagerAdapter;
import com.renrirel.milo.dialog.ProgressDialog;
import com.renrirel.milo.enums.FilterType;
import com.renrirel.milo.utils.Indicator;
import com.renrirel.milo.view.BottomComboView;
import com.renrirel.milo.view.BottomComboView.CloseBottomComboView;
import com.renrirel.milo.view.ComboView;
import com.renrirel.milo.view.ComboView.ComboViewDelegate;
import com.renrirel.milo.view.ContentsView;
import com.renrirel.milo.view.ContentsView.CloseContentsView;
import com.renrirel.milo.view.EditTimeLineView;
import com.renrirel.milo.view.EditTimeLineView.OnTimeLineProgressChanged;
import com.renrirel.milo.view.FilterView;
import com.renrirel.milo.view.MusicView;
import com.renrirel.milo.view.NoneView.NoneViewDelegate;
import com.renrirel.milo.view.ThemeLibraryView;
import com.renrirel.milo.view.ThemeLibraryView.ComboLibraryOnItemClick;
import com.renrirel.milo.view.TipView;
import com.renrirel.milo.view.UserContentsView;
import com.renrirel.milo.view.UserContentsView.UserContentsViewDelegate;
import com.renrirel.milokit.accessory.MLAccessory3DRender.Delegate;
import com.renrirel.milokit.accessory.MLAccessory3DView;
import com.renrirel.milokit.accessory.MLAccessory3DView.MLAccessory3DViewMonitor;
import com.renrirel.milokit.accessory.MLContentData;
import com.renrirel.milokit.accessory.MLIndexPath;
import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.data.combo.MLComboData;
import com.renrirel.milokit.data.combo.MLComboDataPool;
import com.renrirel.milokit.data.combo.MLComboModel;
import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;
import com.renrirel.milokit.data.sticker.MLStickerLocation;
import com.renrirel.milokit.filter.MLFilterDataPool;
import com.renrirel.milokit.music.MLMusicPool;
import com.renrirel.milokit.player.MLPlayer;
import com.renrirel.milokit.player.MLPlayer.MLPlayerDelegate;
import com.renrirel.milokit.record.MLRecordData;
import com.renrirel.milokit.utils.MLFacialPart;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.rajawali3d.materials.textures.TextureManager;

/**
 * Implements the callback interfaces of the panels, the timeline, the 3D renderer and the player
 * itself, so each of those components calls back into this activity directly.
 */
public class EditActivity extends MLActivity implements
		CloseBottomComboView, ComboViewDelegate, CloseContentsView,
		OnTimeLineProgressChanged, NoneViewDelegate, ComboLibraryOnItemClick,
		UserContentsViewDelegate, Delegate, MLPlayerDelegate {
	/**
	 * Holds the player and, on top of it, the accessory view. Its height is set to the screen
	 * width in initPlayer. The accessory view is removed from it in onPause and added again in
	 * onResume.
	 */
	private FrameLayout playerContainer;
	/**
	 * Null from onPause (once the scene was ready) until onResume builds a new view. onPlaying and
	 * SeekTask check for null before using it.
	 */
	public MLAccessory3DView accessoryView;
	Context context;
	/**
	 * Raw lists of every clip's frames, taken from global data. They are indexed by a frame index
	 * that runs across all clips, and each element is cast when read.
	 */
	ArrayList trackerFrameDataList, recordDataList;

	private Button contentsButton, rightButton;
	private LinearLayout filterTabLayout, musicTabLayout, contentsTabLayout,
			comboTabLayout;
	private FrameLayout overlayContainer, contentsContainer;

	private ProgressDialog progressDialog;

	public BottomComboView mBottomComboView;
	public LinearLayout mEditBottomDetailLinearLayout;
	public ThemeLibraryView mThemeLibraryView;

	EditTimeLineView timeLineView;
	TextView statusTextView;
	private TextView timeTextView;
	TextView labelTextView;
	FilterView filterView;
	MusicView musicView;
	ContentsView contentsView;
	TipView tipView;
	private View maskerView;
	MLPlayer player;
	ViewPager thumbnailPager;
	private MLPreference preference;
	private ContentViewTypePagerAdapter pagerAdapter;

	private final String tag = "EditActivity";
	public boolean isMaskerSwipe = false;

	int currentPage = 0;

	/**
	 * Decide which list handleSwipe steps through. The combo flag is checked first.
	 */
	private boolean isComboShowing = false, isFilterShowing = false;
	/**
	 * currentPlayingIndex is the clip that item changes are written into, by the monitor, the
	 * combo task, the sticker listener and the user combo click. musicIndex is passed to
	 * SaveActivity.
	 */
	int currentPlayingIndex = 0, musicIndex = 0;
	/**
	 * Each panel tip is shown at most this many times, counted under its own preference key.
	 */
	private int maxTipShowCount = 6;
	float musicVolume = 0.5f;
	/**
	 * Handshake between onPause and the renderer's ready callback. Only a ready scene gets saved,
	 * and needRecover sends the next ready callback down the restore path.
	 */
	private boolean isAccessoryReady = false, needRecover = false;
	private MLComboData pendingCombo = null;
	/**
	 * Items picked in another activity while the accessory view may be torn down. -1 means nothing
	 * is pending. The restore path copies them into the saved indexes and then clears them.
	 */
	private int pendingHatIndex = -1, pendingEyeIndex = -1,
			pendingNoseIndex = -1, pendingStickerIndex = -1;

	/**
	 * One listener for every top button and bottom tab; it dispatches on the view id.
	 */
	private View.OnClickListener buttonClickListener = new EditButtonClickListener(this);

	/**
	 * Pager page of the combo panel whose indicator was last shown. It is -1 until the first pick,
	 * and it is used to hide the previous indicator when the pick moves to another page.
	 */
	public int mBottomViewItemPosition = -1;
	boolean isTimeLineSeeking = false;

	/**
	 * Must run before initContentViews, which registers a listener on the timelineView found here.
	 */
	private void initViews() {
		contentsButton = (Button) findViewById(R.id.buttonContents);
		rightButton = (Button) findViewById(R.id.buttonRight);
		filterTabLayout = (LinearLayout) findViewById(R.id.editUtilsFilter);
		musicTabLayout = (LinearLayout) findViewById(R.id.editUtilsMusic);
		contentsTabLayout = (LinearLayout) findViewById(R.id.editUtilsContent);
		comboTabLayout = (LinearLayout) findViewById(R.id.editUtilsCombo);
		timeLineView = (EditTimeLineView) findViewById(R.id.editTimelineLayout);
		mThemeLibraryView = (ThemeLibraryView) findViewById(R.id.themeLibraryView);

		contentsButton.setOnClickListener(buttonClickListener);
		rightButton.setOnClickListener(buttonClickListener);
		filterTabLayout.setOnClickListener(buttonClickListener);
		musicTabLayout.setOnClickListener(buttonClickListener);
		contentsTabLayout.setOnClickListener(buttonClickListener);
		comboTabLayout.setOnClickListener(buttonClickListener);

		// Starting state: the music, contents and combo tab images show their selected drawables.
		findViewById(R.id.editUtilsMusicImage)
				.setBackgroundResource(R.drawable.button_select_music_selected);
		findViewById(R.id.editUtilsContentImage)
				.setBackgroundResource(R.drawable.button_select_content_selected);
		findViewById(R.id.editUtilsComboImage)
				.setBackgroundResource(R.drawable.button_select_combo_selected);
	}

	/**
	 * Opens the filter panel, hides the other panels and the timeline, and raises the masker so
	 * drags step through filters. The tip counter is bumped before it is stored. For example, a
	 * stored 5 shows the tip and stores 6, and from then on 6 < 6 fails and the tip stays hidden.
	 */
	final void showFilterPanel(int visibility) {
		int currentFilterIndex = MLGlobalData.getInstance()
				.getCurrentFilterIndex();

		// Stops playback outright, while the contents and combo panels only pause it.
		player.stopPlayer();
		int chk = preference.getValue("CHECK_EDIT_FILTER", 0);
		if (chk < maxTipShowCount) {
			tipView.setTipViewHintText(getResources().getString(
					R.string.filter_tip_message), filterView);
			preference.put("CHECK_EDIT_FILTER", ++chk);
		}
		isFilterShowing = true;
		showMasker();

		filterView.setVisibility(visibility);

		// Moves the filter list to the session's current filter and draws it for that index.
		filterView.setScrollFilter(currentFilterIndex);
		filterView.drawFilterView(currentFilterIndex);

		statusTextView.setText(R.string.send_message_filter);

		musicView.setVisibility(View.INVISIBLE);
		contentsView.setVisibility(View.INVISIBLE);
		mBottomComboView.setVisibility(View.INVISIBLE);
		timeLineView.setVisibility(View.INVISIBLE);

		labelTextView.setVisibility(View.GONE);

		// Playback was stopped, so the play tab goes back to its play image.
		findViewById(R.id.editUtilsPlayImage)
				.setBackgroundResource(R.drawable.editutils_play_button_play_selector);
		findViewById(R.id.editUtilsMusicImage)
				.setBackgroundResource(R.drawable.button_select_music_unselected);
		findViewById(R.id.editUtilsContentImage)
				.setBackgroundResource(R.drawable.button_select_content_unselected);
		findViewById(R.id.editUtilsComboImage)
				.setBackgroundResource(R.drawable.button_select_combo_selected);
	}

	/**
	 * Builds the overlay panels. Filter and music go into overlayContainer, and contents and combo
	 * are stacked in contentsContainer. preference is created last, so no panel method may run
	 * before onCreate has finished.
	 */
	private void initContentViews() {
		contentsContainer = (FrameLayout) findViewById(R.id.editContentsContainer);
		contentsContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mEditBottomDetailLinearLayout = (LinearLayout) findViewById(R.id.editBottomDetailLinearLayout);
		timeTextView = (TextView) findViewById(R.id.editDurationTextView);
		overlayContainer = (FrameLayout) findViewById(R.id.overlayContainer);
		tipView = (TipView) findViewById(R.id.tipView);
		statusTextView = (TextView) findViewById(R.id.statusTextView);
		maskerView = findViewById(R.id.viewMasker);
		labelTextView = (TextView) findViewById(R.id.labelTextView);
		// Relies on timeLineView having been found in initViews.
		timeLineView.setOnTimeLineProgressChangedListener(this);
		// Down and up events on the masker are turned into a drag distance for handleSwipe.
		maskerView.setOnTouchListener(new MaskerTouchListener(this));
		filterView = new EditFilterView(this, context, false); // 필터뷰 초기화
		// The filter panel sits at the bottom at its own height, so the masker above it takes the swipe.
		overlayContainer.addView(filterView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		musicView = new EditMusicView(this, context); // 뮤직뷰 초기화
		overlayContainer.addView(musicView);
		// The music panel starts at the first track.
		musicView.selectMusic(0);
		contentsView = new EditContentsView(this, context);
		contentsContainer.addView(contentsView);

		// The combo panel shares contentsContainer with the contents panel. The panel methods keep
		// only one of them visible.
		mBottomComboView = new BottomComboView(context);// combo view
		contentsContainer.addView(mBottomComboView);
		// The pager reads the global clip list, so clips must already be in global data.
		initPagerAdapter();
		preference = new MLPreference(this);
	}

	/**
	 * Turns off the accessory view while the music panel is up. onResume repeats this for a newly
	 * built view, and the music close button turns it back on.
	 */
	final void showMusicPanel(int visibility) {
		accessoryView.setEnabled(false);
		player.stopPlayer();
		hideMasker();
		// The masker and any tip are dropped because the music panel takes no swipes.
		tipView.hideTips(0);
		musicView.setVisibility(visibility);

		statusTextView.setText(R.string.send_message_music);
		filterView.setVisibility(View.INVISIBLE);
		contentsView.setVisibility(View.INVISIBLE);
		timeLineView.setVisibility(View.INVISIBLE);
		mBottomComboView.setVisibility(View.INVISIBLE);
		findViewById(R.id.editUtilsPlayImage)
				.setBackgroundResource(R.drawable.editutils_play_button_play_selector);
		findViewById(R.id.editUtilsMusicImage)
				.setBackgroundResource(R.drawable.button_select_music_unselected);
		findViewById(R.id.editUtilsContentImage)
				.setBackgroundResource(R.drawable.button_select_content_selected);
		findViewById(R.id.editUtilsComboImage)
				.setBackgroundResource(R.drawable.button_select_combo_unselected);
	}

	/**
	 * Player first, then the accessory view on top. The container's height is set to the screen
	 * width, so with the width matching the parent the preview is square.
	 */
	private void initPlayer() {
		playerContainer = (FrameLayout) findViewById(R.id.editPlayerContainer);
		playerContainer.getLayoutParams().height = getResources()
				.getDisplayMetrics().widthPixels;

		player = new MLPlayer(this);
		player.setDelegate(this);
		playerContainer.addView(player);

		initAccessoryView(playerContainer);

	}

	/**
	 * Turns the accessory view on and pauses rather than stops playback. The header contents and
	 * next buttons are hidden here, and onClickCloseContentsView shows them again.
	 */
	final void showContentsPanel(int visibility) {
		accessoryView.setEnabled(true);

		int chk = preference.getValue("CHECK_EDIT_CONTENTS", 0);
		if (chk < maxTipShowCount) {
			tipView.setTipViewHintText(getResources().getString(
					R.string.content_tip_message), contentsView);
			preference.put("CHECK_EDIT_CONTENTS", ++chk);
		}
		pausePlayback();
		hideMasker();

		contentsView.setVisibility(visibility);

		// Restores the contents list's horizontal scroll position.
		contentsView.setContentsScrollX();
		statusTextView.setText(R.string.send_message_contents);
		contentsButton.setVisibility(View.GONE);

		mBottomComboView.setVisibility(View.INVISIBLE);
		timeLineView.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Asks the combo pool how the four current items relate to its combos. Only the results -1 and
	 * -2 update the user page of the combo panel; any other result leaves it as it is.
	 */
	private void refreshUserCombo() {
		int userCombo = MLComboDataPool.getInstance(this).checkCombo(
				getCameraCurrentItems());
		if (userCombo == -1 || userCombo == -2) {
			mBottomComboView.setUserContentView(getCameraCurrentItems(),
					userCombo);
		}
	}

	/**
	 * Refreshes the user page before showing the panel, so that page reflects the items now on the
	 * face. It then pauses playback and raises the masker so drags step through combos.
	 */
	private void showComboPanel(int visibility) {
		accessoryView.setEnabled(true);

		refreshUserCombo();
		pausePlayback();
		isComboShowing = true;
		showMasker();
		statusTextView.setText(R.string.send_message_combo);
		int chk = preference.getValue("CHECK_EDIT_COMBO", 0);
		if (chk < maxTipShowCount) {
			tipView.setTipViewHintText(
					getResources().getString(R.string.filter_tip_message),
					mBottomComboView);
			preference.put("CHECK_EDIT_COMBO", ++chk);
		}
		contentsView.setVisibility(View.INVISIBLE);
		timeLineView.setVisibility(View.INVISIBLE);
		mBottomComboView.setVisibility(visibility);
	}

	/**
	 * Only the music index and volume travel as extras. The key names must match the ones
	 * SaveActivity reads.
	 */
	final void openSaveActivity() {
		Intent intent = new Intent(EditActivity.this, SaveActivity.class);
		intent.putExtra("musicIndex", musicIndex);
		intent.putExtra("musicVolume", musicVolume);
		startActivity(intent);
	}

	/**
	 * Turns on the indicator of the selected clip page and turns off only its direct neighbours.
	 * For example, 0 enables child 0 and disables 1, the last page disables the one before it, and
	 * 2 enables 2 and disables 1 and 3. The first-page branch reads child 1, so it expects at
	 * least two pages attached in page order.
	 */
	final void updateIndicators(int position) {
		if (position == 0) {
			((Indicator) thumbnailPager.getChildAt(position))
					.buttonEnabled(true);
			((Indicator) thumbnailPager.getChildAt(position + 1))
					.buttonEnabled(false);
		} else if (position == thumbnailPager.getChildCount() - 1) {
			((Indicator) thumbnailPager.getChildAt(position))
					.buttonEnabled(true);
			((Indicator) thumbnailPager.getChildAt(position - 1))
					.buttonEnabled(false);
		} else {
			((Indicator) thumbnailPager.getChildAt(position))
					.buttonEnabled(true);
			((Indicator) thumbnailPager.getChildAt(position - 1))
					.buttonEnabled(false);
			((Indicator) thumbnailPager.getChildAt(position + 1))
					.buttonEnabled(false);
		}
	}

	/**
	 * Setting the adapter again rebuilds the clip pages. The saved page is then restored and
	 * marked as selected, as long as the pager has children.
	 */
	final void refreshPager() {
		thumbnailPager.setAdapter(pagerAdapter);
		if (thumbnailPager.getChildCount() > 0) {
			thumbnailPager.setCurrentItem(currentPage);
			((Indicator) thumbnailPager.getChildAt(currentPage))
					.selectedBackground();
		}
	}

	/**
	 * Puts the background music at the start of the given clip. For example, with clips of 2.0 s
	 * and 3.5 s, clipIndex 2 gives 5500 ms and clipIndex 0 gives 0.
	 */
	final void seekToClip(int clipIndex) {
		float position = 0;
		// background music position in milliseconds: total length of all preceding clips
		for (int i = 0; i < clipIndex; i++) {
			position += MLGlobalData.getInstance().getClips().get(i).getTotalTime() * 1000f;
		}
		player.setBGMPosition(position);
	}

	/**
	 * The offscreen limit equals the clip count, so every clip page stays attached and getChildAt
	 * can reach it by index. The first refreshPager waits for layout through the one-shot
	 * listener.
	 */
	private void initPagerAdapter() {
		pagerAdapter = new ContentViewTypePagerAdapter(this, MLGlobalData
				.getInstance().getClips());
		thumbnailPager = (ViewPager) findViewById(R.id.thumbnailPager);
		thumbnailPager.setAdapter(pagerAdapter);
		thumbnailPager.setOffscreenPageLimit(MLGlobalData.getInstance()
				.getClips().size());
		thumbnailPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new PagerLayoutListener(this));
		thumbnailPager.setOnTouchListener(new PagerTouchListener(this));
		thumbnailPager.addOnPageChangeListener(new PagerPageChangeListener(this));
	}

	/********
	 * HANDLE SWIPE
	 ********/
	final void handleSwipe(int distanceX) {
		// Drag thresholds are 15 px for combos and 30 px for filters, and a negative distance (a
		// drag to the left) advances. For example, a down at x 300 and an up at x 250 give -50,
		// which picks the next item in either panel.
		isMaskerSwipe = true;
		if (this.isComboShowing) {
			int current;
			current = mBottomComboView.mViewPager.getCurrentItem();

			// Moves to the next page and clicks its item, so the pick is applied as if tapped. A
			// combo page is found by the tag "combo" plus its index, and a user page by its child
			// index.
			if (distanceX < -15) {
				if (++current < mBottomComboView.mViewPager.getAdapter()
						.getCount()) {
					mBottomComboView.mViewPager.setCurrentItem(current);
					if (mBottomComboView.mViewPager.getChildAt(current) instanceof ComboView) {
						((ComboView) mBottomComboView.mViewPager
								.findViewWithTag("combo" + current)).themeImageView
								.performClick();
					} else if (mBottomComboView.mViewPager.getChildAt(current) instanceof UserContentsView) {
						((UserContentsView) mBottomComboView.mViewPager
								.getChildAt(current)).userContentsView
								.performClick();
					}
				}
			}

			else if (distanceX > 15) {
				// A drag to the right goes back one page and does nothing on page 0.
				if (--current > -1) {
					mBottomComboView.mViewPager.setCurrentItem(current);
					if (mBottomComboView.mViewPager.getChildAt(current) instanceof ComboView) {
						((ComboView) mBottomComboView.mViewPager
								.findViewWithTag("combo" + current)).themeImageView
								.performClick();
					} else if (mBottomComboView.mViewPager.getChildAt(current) instanceof UserContentsView) {
						((UserContentsView) mBottomComboView.mViewPager
								.getChildAt(current)).userContentsView
								.performClick();
					}
				}
			}
		} else if (this.isFilterShowing) {
			// Steps from the session's filter index, not from the grid's scroll position.
			int current = MLGlobalData.getInstance().getCurrentFilterIndex();
			if (distanceX < -30) {
				if (++current < filterView.mFilterGridView.getAdapter()
						.getCount()) {

					// Simulates a tap on the filter cell tagged with that index, then scrolls the
					// list to it. The last index stops forward steps.
					filterView.mFilterGridView.performItemClick(filterView.mFilterGridView
							.findViewWithTag("filter" + current), current,
							filterView.mFilterGridView
									.getItemIdAtPosition(current));
					filterView.setScrollFilter(current);
				}
			}

			else if (distanceX > 30) {
				if (--current > -1) {
					filterView.mFilterGridView.performItemClick(filterView.mFilterGridView
							.findViewWithTag("filter" + current), current,
							filterView.mFilterGridView
									.getItemIdAtPosition(current));
					filterView.setScrollFilter(current);
				}
			}
		}

	}

	/**
	 * Always switches the play tab to the pause image. It is used once, on the first ready
	 * callback.
	 */
	private void startPlayback() {
		player.startPlayer();
		findViewById(R.id.editUtilsPlayImage)
				.setBackgroundResource(R.drawable.editutils_play_button_pause_selector);
	}

	/**
	 * The isPlaying check keeps the player and the tab image in step, so repeated calls do
	 * nothing.
	 */
	final void pausePlayback() {
		if (player.isPlaying()) {
			player.pausePlayer();
			findViewById(R.id.editUtilsPlayImage)
					.setBackgroundResource(R.drawable.editutils_play_button_play_selector);
		}
	}

	final void resumePlayback() {
		if (!player.isPlaying()) {
			player.resumePlayer();
			findViewById(R.id.editUtilsPlayImage)
					.setBackgroundResource(R.drawable.editutils_play_button_pause_selector);
		}
	}

	/**
	 * Used when the play tab is tapped after playback has finished.
	 */
	final void restartPlayback() {
		player.restartPlayer();
		findViewById(R.id.editUtilsPlayImage)
				.setBackgroundResource(R.drawable.editutils_play_button_pause_selector);
	}

	@Override
	public void accessory3DRenderDidReadyCreateScene() {
		// Lets the next onPause save the items and tear the view down.
		isAccessoryReady = true;
		// Restore path: taken after a pause, and only if both saved indexes and a saved sticker
		// location exist in global data.
		if (needRecover
				&& MLGlobalData.getInstance().recoverIndexes != null
				&& MLGlobalData.getInstance().recoverStickerLocation != null) {
			needRecover = false;
			// The rebuilt view starts a new scene, so cached textures are reset before items are
			// loaded again.
			TextureManager.getInstance().reset();
			accessoryView
					.setStickerLocation(MLGlobalData.getInstance().recoverStickerLocation);
			// Calibrates to the last played or seeked frame, so items come back where the video
			// stopped.
			accessoryView.calibrate((MLTrackerFrameData) trackerFrameDataList
					.get(seekFrameIndex));

			// A pending combo takes priority over the single pending items.
			if (pendingCombo != null) {
				accessoryView.setCombo(pendingCombo);
				pendingCombo = null;
			} else {
				// Slots 0 to 3 are hat, eye, nose and sticker, the same order as
				// getCameraCurrentItems and SeekTask.
				if (pendingHatIndex != -1) {
					MLGlobalData.getInstance().recoverIndexes[0] = pendingHatIndex;
					pendingHatIndex = -1;
				}
				if (pendingEyeIndex != -1) {
					MLGlobalData.getInstance().recoverIndexes[1] = pendingEyeIndex;
					pendingEyeIndex = -1;
				}
				if (pendingNoseIndex != -1) {
					MLGlobalData.getInstance().recoverIndexes[2] = pendingNoseIndex;
					pendingNoseIndex = -1;
				}
				if (pendingStickerIndex != -1) {
					MLGlobalData.getInstance().recoverIndexes[3] = pendingStickerIndex;
					pendingStickerIndex = -1;
				}
				accessoryView
						.recorverAccessories(MLGlobalData.getInstance().recoverIndexes);
			}
		} else {
			// Fresh path: the sticker place and first frame of clip 0, with face visibility taken
			// from its first record.
			accessoryView.setStickerLocation(MLGlobalData.getInstance()
					.getClips().get(0).getStickerLocation());
			accessoryView.calibrate((MLTrackerFrameData) MLGlobalData.getInstance().getClips()
					.get(0).getTrackerFrameDatas().get(0), ((MLRecordData) recordDataList
					.get(0)).isFoundFace());
			// Playback starts before clip 0's saved items are loaded, and -1 means the clip has no
			// item for that part.
			startPlayback();

			int hatIndex = MLGlobalData.getInstance().getClips().get(0)
					.getHatIndex();
			int eyesIndex = MLGlobalData.getInstance().getClips().get(0)
					.getEyesIndex();
			int noseIndex = MLGlobalData.getInstance().getClips().get(0)
					.getNoseIndex();
			int stickerIndex = MLGlobalData.getInstance().getClips().get(0)
					.getStickerIndex();

			if (hatIndex != -1) {
				accessoryView.loadAccessory(hatIndex, MLFacialPart.Hat, true);
			}

			if (eyesIndex != -1) {
				accessoryView.loadAccessory(eyesIndex, MLFacialPart.Eye, true);
			}

			if (noseIndex != -1) {
				accessoryView.loadAccessory(noseIndex, MLFacialPart.Nose, true);
			}

			if (stickerIndex != -1) {
				accessoryView.loadSticker(stickerIndex, true);
			}
		}
		// Ends the progress dialog shown by onCreate or onPause; the scene is now usable.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The rendered pixels are not used on this screen.
	 */
	@Override
	public void accessory3DrenderDidRendering(int[] pixels) {

	}

	/**
	 * Indexes of the items now on the face, in the order hat, eye, nose, sticker.
	 */
	public int[] getCameraCurrentItems() {
		int[] currentItems = new int[4];
		currentItems[0] = accessoryView.getCurrentHatIndex();
		currentItems[1] = accessoryView.getCurrentEyeIndex();
		currentItems[2] = accessoryView.getCurrentNoseIndex();
		currentItems[3] = accessoryView.getCurrentStickerIndex();

		return currentItems;
	}

	/**
	 * GONE rather than INVISIBLE, so the masker takes no layout space and no touches.
	 */
	public void hideMasker() {

		maskerView.setVisibility(View.GONE);
	}

	/**
	 * Builds a new 3D view sized to a square of the screen width, to match the player container.
	 * The media overlay z-order lets its surface draw above the player's. Each call makes a new
	 * view, so onResume calls this only when the old one was dropped.
	 */
	public void initAccessoryView(FrameLayout container) {
		accessoryView = new MLAccessory3DView(this);
		accessoryView.viewFrame = new MLRect(0, 0, getResources()
				.getDisplayMetrics().widthPixels, getResources()
				.getDisplayMetrics().widthPixels);
		container
				.addView(
						accessoryView,
						new FrameLayout.LayoutParams(getResources()
								.getDisplayMetrics().widthPixels, getResources()
								.getDisplayMetrics().widthPixels));

		container.bringChildToFront(accessoryView);
		accessoryView.setZOrderMediaOverlay(true);

		// Makes this activity the receiver of the scene-ready callback that finishes loading.
		accessoryView.render.setDelegate(this);
		accessoryView.setMonitor(accessoryMonitor);
		accessoryView
				.setMovedListener(new AccessoryMovedListener(EditActivity.this));
	}

	@Override
	public void noneViewOnClick() {
		// A tap on the empty combo item opens the combo panel.
		showComboPanel(View.VISIBLE);
	}

	@Override
	protected void onActivityResultByAccessory(int index, MLFacialPart type) {
		super.onActivityResultByAccessory(index, type);

		// The index is kept as pending because the accessory view may have been torn down while
		// the other activity was in front. The contents panel is updated at once, and part values
		// other than these three are ignored.
		switch (type) {
		case Hat:
			pendingHatIndex = index;
			contentsView.setContents("hat", index);
			break;
		case Eye:
			pendingEyeIndex = index;
			contentsView.setContents("eyes", index);
			break;
		case Nose:
			pendingNoseIndex = index;
			contentsView.setContents("nose", index);
			break;
		}
	}

	@Override
	protected void onActivityResultBySticker(int index) {
		super.onActivityResultBySticker(index);
		// Same handling as accessories, for the sticker slot.
		pendingStickerIndex = index;
		contentsView.setStickerView(index);
	}

	@Override
	public void onClickCloseBottomComboView() {
		// Clears the flag so masker drags stop stepping combos, then rebuilds the clip pages.
		isComboShowing = false;
		hideMasker();
		mBottomComboView.setVisibility(View.INVISIBLE);
		timeLineView.setVisibility(View.VISIBLE);
		mEditBottomDetailLinearLayout.setVisibility(View.VISIBLE);
		statusTextView.setText(R.string.send_message_edit);
		tipView.hideTips(0);
		refreshPager();
	}

	@Override
	public void onClickCloseContentsView() {
		contentsButton.setVisibility(View.VISIBLE);
		tipView.hideTips(0);

		// The timeline stays hidden if the music or filter panel is still open underneath.
		if (musicView.getVisibility() == View.VISIBLE
				|| filterView.getVisibility() == View.VISIBLE) {
			timeLineView.setVisibility(View.INVISIBLE);
		} else {
			timeLineView.setVisibility(View.VISIBLE);
		}

		contentsView.setVisibility(View.INVISIBLE);

		if (musicView.getVisibility() == View.VISIBLE)
			statusTextView.setText(R.string.send_message_music);
		else
			statusTextView.setText(R.string.send_message_edit);
		mEditBottomDetailLinearLayout.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		refreshPager();
	}

	@Override
	public void onClickCombo(MLComboData comboData) {
		// 콤보뷰 에서 클릭이벤트 받았을때
		if (mBottomComboView.getVisibility() == View.INVISIBLE) { // 콤보뷰 안보일때
			showComboPanel(View.VISIBLE);
			int currentViewIndex = thumbnailPager.getCurrentItem();
			// Assumes the current clip page is a ComboView.
			int index = ((ComboView) thumbnailPager.getChildAt(currentViewIndex)).getComboIndex();
			// A user page at the front shifts every combo page by one. For example, combo 2 is
			// then page 3.
			if (mBottomComboView.mViewPager.getChildAt(0) instanceof UserContentsView) {
				mBottomComboView.mViewPager.setCurrentItem(index + 1);
				((ComboView) mBottomComboView.mViewPager.getChildAt(index + 1)).themeImageView
						.performClick();
			} else {
				mBottomComboView.mViewPager.setCurrentItem(index);
				((ComboView) mBottomComboView.mViewPager.getChildAt(index)).themeImageView
						.performClick();
			}
		} else {
			// The combo shows on the face at once, while the index lookup by asset name for the
			// clip runs on a separate thread.
			accessoryView.setCombo(comboData);
			new Thread(new ComboApplyTask(this, comboData)).start();
		}
		// Hides the indicator of the previously picked page when the pick moves, then remembers
		// the current page.
		int itemPosition = mBottomComboView.mViewPager.getCurrentItem();
		if (mBottomViewItemPosition != -1
				&& mBottomViewItemPosition != itemPosition) {
			((Indicator) mBottomComboView.mViewPager
					.getChildAt(mBottomViewItemPosition)).indicatorInvisible();
			mBottomViewItemPosition = itemPosition;
		} else {
			mBottomViewItemPosition = itemPosition;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_activity);

		// The dialog stays up until the scene-ready callback dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.show();

		// Fills the item pools off the UI thread while the views are built.
		new Thread(new PreloadTask(this)).start();
		context = this;
		// Both lists must be set before initPlayer, whose accessory view fires the ready callback
		// that reads them.
		trackerFrameDataList = MLGlobalData.getInstance().getAllTrackerData();
		recordDataList = MLGlobalData.getInstance().getAllRecordData();
		// A failure here is printed and onCreate goes on, which leaves player or accessoryView
		// unset for later calls.
		try {
			initPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();

		initContentViews();
		FrameLayout.LayoutParams timelineParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Top margin is the timeline dimension plus the screen width minus the bottom bar height.
		// For example, 120 + 1080 - 150 = 1050 px.
		timelineParam
				.setMargins(
						0,
						(int) getResources().getDimension(
								R.dimen.editTimelineHeight)
								+ getResources().getDisplayMetrics().widthPixels
								- (int) getResources().getDimension(
										R.dimen.bottom_bar_height), 0, 0);
		timeLineView.setLayoutParams(timelineParam);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity ends while it is still up.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onFinishPlayer() {
		// The next tap on the play tab restarts playback from the start; onPlaying clears this
		// flag again.
		playbackFinished = true;
		findViewById(R.id.editUtilsPlayImage)
				.setBackgroundResource(R.drawable.editutils_play_button_play_selector);
	}

	@Override
	public void onItemClickIndex(int nindex) {
		// Library position nindex maps to the same combo pool index.
		MLComboData comboData = ((MLComboModel) MLComboDataPool.getInstance(this).getItems()
				.get(nindex)).getData(); // 콤보에서 클릭된 아이템 불러옴

		// With a user page at the front, combo pages are shifted by one.
		if (mBottomComboView.mViewPager.getChildAt(0) instanceof UserContentsView) {
			mBottomComboView.mViewPager.setCurrentItem(nindex + 1);
			((Indicator) mBottomComboView.mViewPager.getChildAt(nindex + 1))
					.indicatorVisible();
		}

		else {
			comboData = ((MLComboModel) MLComboDataPool.getInstance(this).getItems()
					.get(nindex)).getData();
			mBottomComboView.mViewPager.setCurrentItem(nindex);
			((Indicator) mBottomComboView.mViewPager.getChildAt(nindex))
					.indicatorVisible();
		}

		// Applies the combo if the panel is visible; otherwise this opens it.
		onClickCombo(comboData);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shown again so it covers the screen until the rebuilt scene is ready after onResume.
		if (!progressDialog.isShowing())
			progressDialog.show();
		pausePlayback();
		// The view is only removed when the scene finished building; if paused before that,
		// needRecover and what an earlier pause saved stay, and the next ready callback does a
		// fresh start or the restore.
		if (isAccessoryReady) {
			// Saved into global data, which outlives the view: the indexes in hat, eye, nose,
			// sticker order, and the sticker's place.
			MLGlobalData.getInstance().recoverIndexes = new int[] {
					accessoryView.getCurrentHatIndex(),
					accessoryView.getCurrentEyeIndex(),
					accessoryView.getCurrentNoseIndex(),
					accessoryView.getCurrentStickerIndex() };
			MLGlobalData.getInstance().recoverStickerLocation = accessoryView
					.getStickerLocation();
			if (accessoryView != null) {
				// Items are cleared with a false flag, so the clip data written by the monitor
				// should keep its values.
				accessoryView.removeAccessories(false);
				accessoryView.pause();
				playerContainer.removeView(accessoryView);
				accessoryView = null;
			}
			needRecover = true;
			isAccessoryReady = false;
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * Frame index across all clips, set by timeline seeks and page changes. The restore path
	 * calibrates to it.
	 */
	int seekFrameIndex = 0;
	boolean playbackFinished = false;

	/**
	 * frameIndex runs across all clips and indexes both frame lists. Items follow the tracked
	 * face, touches on them only work while a face was found, and a no-face notice shows
	 * otherwise.
	 */
	@Override
	public void onPlaying(int frameIndex, int currentClipIndex) {
		//여기는 플레잉중에 콜백이된다.
		playbackFinished = false;
		if (accessoryView != null) {
			accessoryView.calibrate(
					(MLTrackerFrameData) trackerFrameDataList.get(frameIndex),
					((MLRecordData) recordDataList.get(frameIndex)).isFoundFace());
			accessoryView.setEnableListener(((MLRecordData) recordDataList.get(frameIndex))
					.isFoundFace());

			if (((MLRecordData) recordDataList.get(frameIndex)).isFoundFace()) {
				findViewById(R.id.player_contentlayout_face_detect)
						.setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.player_contentlayout_face_detect)
						.setVisibility(View.VISIBLE);
			}

			int filterIndex = MLGlobalData.getInstance()
					.getCurrentFilterIndex();
			// Filters that need per-frame data get the tracker frame and the player's render-to-UV
			// matrix.
			if (MLFilterDataPool.needCalculate(filterIndex)) {
				MLFilterDataPool.filterManage(this,
						(MLTrackerFrameData) trackerFrameDataList
								.get(frameIndex), player.getGpuImage()
								.getRenderer().getmModel()
								.getRenderToUVMatrix(), filterIndex);
			}
		}
		// Integer percentage, multiplied first so it does not truncate to 0. For example, 150 *
		// 100 / 600 = 25.
		timeLineView.setProgress(frameIndex * 100 / recordDataList.size());
		// Time is shown to one decimal place. For example, 2.345 gives round(23.45) = 23, so 2.3.
		timeTextView.setText(String.valueOf(Math.round(timeLineView
				.getCurrentTime(frameIndex) * 10.0) / 10.0));

		// When playback enters a new clip, that clip's items are loaded on a thread, and the
		// timeline marker and the clip pager follow.
		if (currentClipIndex != currentPlayingIndex && accessoryView != null) {
			currentPlayingIndex = currentClipIndex;
			new Thread(new SeekTask(EditActivity.this, currentPlayingIndex))
					.start();

			timeLineView.setChangedSeekBarPosition(currentPlayingIndex);
			thumbnailPager.setCurrentItem(currentPlayingIndex, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new view fires the ready callback again, and that callback does the restore.
		if (this.needRecover) {
			if (accessoryView == null) {
				initAccessoryView(playerContainer);
			}
		}
		MobclickAgent.onResume(this);

		// A new view starts enabled, so this repeats the music panel's disabling.
		if (musicView.getVisibility() == View.VISIBLE) {
			accessoryView.setEnabled(false);
		}
	}

	@Override
	public void onTimeLineProgressChanged(int progress) {
		if (player.isPlaying())
			pausePlayback();
		isTimeLineSeeking = true;
		// Maps the percentage to a frame and clamps near the end. For example, 600 frames at 50
		// give frame 300, while 100 gives 600 >= 599 and so frame 598.
		if (recordDataList.size() * progress / 100 >= recordDataList.size() - 1) {
			seekFrameIndex = recordDataList.size() - 1 - 1;
		}

		else
			seekFrameIndex = (recordDataList.size()) * progress / 100;
		player.renderFrame(seekFrameIndex);

		// Audio is moved by the same percentage.
		player.seekToAudio(progress);
	}

	public void removeCombo() {
		// Clears every item with a true flag, unlike the false flag used in onPause.
		accessoryView.removeAccessories(true);
	}

	public void removeContentsForContents(String type) {
		// "sticker" is handled here and does not match a case below. Unknown types remove nothing.
		if (type.equals("sticker")) {
			accessoryView.removeSticker(true, true);
		}

		switch (type) {
		case "hat":
			accessoryView.removeHat(true);
			break;
		case "eyes":
			accessoryView.removeEye(true);
			break;
		case "nose":
			accessoryView.removeNose(true);
			break;
		}
	}

	public void showMasker() {
		// Brought to the front so it lies above the panels and catches drags.
		maskerView.bringToFront();
		maskerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void userContentsViewOnClick(int hat, int eye, int nose, int sticker) {

		// With the panel visible, each of the four items is loaded, or removed when it is -1. Both
		// the contents panel and the current clip are updated on the UI thread, unlike the combo
		// path. With the panel hidden, this only opens the panel.
		if (mBottomComboView.getVisibility() == View.VISIBLE) {
			if (hat != -1)
				accessoryView.loadAccessory(hat, MLFacialPart.Hat, false);
			else
				accessoryView.removeHat(false);
			if (eye != -1)
				accessoryView.loadAccessory(eye, MLFacialPart.Eye, false);
			else
				accessoryView.removeEye(false);
			if (nose != -1)
				accessoryView.loadAccessory(nose, MLFacialPart.Nose, false);
			else
				accessoryView.removeNose(false);

			if (sticker != -1)
				accessoryView.loadSticker(sticker, false);
			else
				accessoryView.removeSticker(false, false);

			contentsView.setAccessoryIndexes(hat, eye, nose);
			contentsView.setStickerIndexes(sticker);

			MLGlobalData.getInstance().getClips().get(currentPlayingIndex)
					.setHatIndex(hat);
			MLGlobalData.getInstance().getClips().get(currentPlayingIndex)
					.setEyesIndex(eye);
			MLGlobalData.getInstance().getClips().get(currentPlayingIndex)
					.setNoseIndex(nose);
			MLGlobalData.getInstance().getClips().get(currentPlayingIndex)
					.setStickerIndex(sticker);

		} else {
			showComboPanel(View.VISIBLE);
		}
		// Same indicator bookkeeping as onClickCombo.
		int itemPosition = mBottomComboView.mViewPager.getCurrentItem();
		if (mBottomViewItemPosition != -1
				&& mBottomViewItemPosition != itemPosition) {
			((Indicator) mBottomComboView.mViewPager
					.getChildAt(mBottomViewItemPosition)).indicatorInvisible();
			mBottomViewItemPosition = itemPosition;
		} else {
			mBottomViewItemPosition = itemPosition;
		}

	}

	/**
	 * Field initializers run at construction, so the monitor exists before onCreate passes it to
	 * the accessory view.
	 */
	private MLAccessory3DViewMonitor accessoryMonitor = new EditAccessoryMonitor(this);

	/**
	 * The top buttons and the bottom tabs: contents, next, filter, music, combo, and the tab that
	 * plays and pauses the clips, and plays them again from the start once they have ended.
	 */
	private static class EditButtonClickListener implements View.OnClickListener {
		private final EditActivity activity;

		EditButtonClickListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dispatches on view id. The editUtilsContent tab drives playback: pause while
			// playing, restart after the end, and resume otherwise.
			switch (v.getId()) {
			case R.id.buttonContents:
				activity.showContentsPanel(View.VISIBLE);
				break;
			case R.id.buttonRight:
				activity.openSaveActivity();
				break;
			case R.id.editUtilsFilter:
				activity.showFilterPanel(View.VISIBLE);
				break;
			case R.id.editUtilsMusic:
				activity.showMusicPanel(View.VISIBLE);
				break;
			case R.id.editUtilsCombo:
				activity.showComboPanel(View.VISIBLE);
				break;
			case R.id.editUtilsContent:
				if (activity.player.isPlaying())
					activity.pausePlayback();
				else if (activity.playbackFinished)
					activity.restartPlayback();
				else
					activity.resumePlayback();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A horizontal drag over the masker picks the next or previous combo or filter.
	 */
	private static class MaskerTouchListener implements View.OnTouchListener {
		private final EditActivity activity;
		private float startX;

		MaskerTouchListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the x distance between down and up counts, and moves are ignored. Returning
			// true keeps the gesture from reaching the views below.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				activity.isMaskerSwipe = false;
				break;
			case MotionEvent.ACTION_UP:
				activity.handleSwipe((int) (event.getX() - startX));
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * The filter panel: the chosen filter is the session's filter, which the player and the
	 * saved video use.
	 */
	private static class EditFilterView extends FilterView {
		private final EditActivity activity;

		EditFilterView(EditActivity activity, Context context, boolean showDoneButton) {
			super(context, showDoneButton);
			this.activity = activity;
		}

		@Override
		public void onClickFilter(FilterType filterType, int i) {
			// Only plain filters change the session index; other filter types are ignored here.
			if (filterType == FilterType.Filter)
				MLGlobalData.getInstance().setCurrentFilterIndex(i);
		}

		@Override
		public void removeFilter(FilterType filterType) {
			if (filterType == FilterType.Filter) {
				// Resets both the panel's own index and the session's index to filter 0.
				currentFilterIndex = 0;
				MLGlobalData.getInstance().setCurrentFilterIndex(0);
			}
		}

		@Override
		public void closeFilterView() {
			// Clears the flag so masker drags stop stepping filters.
			setVisibility(View.INVISIBLE);
			activity.isFilterShowing = false;
			activity.hideMasker();
			activity.timeLineView.setVisibility(View.VISIBLE);
			activity.statusTextView.setText(R.string.send_message_edit);
		}
	}

	/**
	 * The music panel: the chosen track and its volume go to SaveActivity.
	 */
	private static class EditMusicView extends MusicView {
		private final EditActivity activity;

		EditMusicView(EditActivity activity, Context context) {
			super(context);
			this.activity = activity;
			// Starts hidden until the music tab opens it.
			setVisibility(View.INVISIBLE);
		}

		@Override
		public void musicViewSelectedMusic(int position) {
			activity.musicIndex = position;
			// Stores the pool id for the list position as the session's music.
			MLGlobalData.getInstance().setMusicID(MLMusicPool.getInstance().getID(position));
		}

		@Override
		public void musicViewChangedVolume(float volume) {
			activity.musicVolume = volume;
		}

		@Override
		public void musicViewPushedRemoveButton() {
			// Removing music resets both the index and the id to 0.
			activity.musicIndex = 0;
			MLGlobalData.getInstance().setMusicID(0);
		}

		@Override
		public void musicViewPushedCloseButton() {
			setVisibility(View.INVISIBLE);
			// Turns the accessory view back on after showMusicPanel turned it off.
			activity.accessoryView.setEnabled(true);
			activity.timeLineView.setVisibility(View.VISIBLE);
			activity.statusTextView.setText(R.string.send_message_edit);
		}
	}

	/**
	 * The contents panel puts the picked item on the current clip's face.
	 */
	private static class EditContentsView extends ContentsView {
		private final EditActivity activity;

		EditContentsView(EditActivity activity, Context context) {
			super(context);
			this.activity = activity;
		}

		@Override
		public void setContent(int contentIndex, MLFacialPart part) {
			// Loads with the true flag, as the fresh path does for clip 0's items.
			activity.accessoryView.loadAccessory(contentIndex, part, true);
		}

		@Override
		public void setSticker(int contentIndex) {
			activity.accessoryView.loadSticker(contentIndex, true);
		}
	}

	/**
	 * Shows the clip pages once the pager is laid out.
	 */
	private static class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final EditActivity activity;

		PagerLayoutListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGlobalLayout() {
			// Removes itself first, so the refresh runs once even though setAdapter lays the pager
			// out again.
			activity.thumbnailPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			activity.refreshPager();
		}
	}

	/**
	 * Touching the clip pages pauses the playback.
	 */
	private static class PagerTouchListener implements View.OnTouchListener {
		private final EditActivity activity;

		PagerTouchListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				activity.pausePlayback();
			// Returns false, so the pager still scrolls after pausing.
			return false;
		}
	}

	/**
	 * A clip page swiped to shows that clip: its first frame with its items, and the music from
	 * its start.
	 */
	private static class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
		private final EditActivity activity;

		PagerPageChangeListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			activity.currentPage = position;
			activity.updateIndicators(position);
			// Selecting the clip already playing does nothing more.
			if (position != activity.currentPlayingIndex) {
				activity.currentPlayingIndex = position;
				new Thread(new SeekTask(activity, position)).start();
				activity.timeLineView.setChangedSeekBarPosition(position);

				// Counts the frames of the earlier clips. For example, with clips of 90 and 120
				// frames, position 2 gives frame 210.
				int firstFrame = 0;
				for (int i = 0; i < position; i++)
					firstFrame += MLGlobalData.getInstance().getClips().get(i).getRecordDatas().size();
				activity.seekFrameIndex = firstFrame;
				activity.player.renderFrame(firstFrame);
				activity.seekToClip(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Writes the items of the applied combo into the current clip.
	 */
	private static class ComboApplyTask implements Runnable {
		private final EditActivity activity;
		private final MLComboData comboData;

		ComboApplyTask(EditActivity activity, MLComboData comboData) {
			this.activity = activity;
			this.comboData = comboData;
		}

		@Override
		public void run() {
			// Runs on a plain thread and reads currentPlayingIndex at run time, so a clip change
			// before it runs moves the write to that clip.
			MLAccessoryDataPool accessories = MLAccessoryDataPool.getInstance(activity);
			MLClipModel clip = MLGlobalData.getInstance().getClips().get(activity.currentPlayingIndex);
			// Clip items are stored as pool indexes found by the combo's asset names.
			clip.setHatIndex(accessories.indexByAssetName("hat", comboData.hatName));
			clip.setEyesIndex(accessories.indexByAssetName("eyes", comboData.eyeName));
			clip.setNoseIndex(accessories.indexByAssetName("nose", comboData.noseName));
			clip.setStickerIndex(MLStickerDataPool.getInstance(activity).indexByAssetName(comboData.stickerName));
		}
	}

	/**
	 * Loads, off the UI thread, the item lists that the panels show.
	 */
	private static class PreloadTask implements Runnable {
		private final EditActivity activity;

		PreloadTask(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Calling getInstance on each pool with the application context creates it ahead of
			// time.
			Context context = activity.getApplicationContext();
			MLAccessoryDataPool.getInstance(context);
			MLStickerDataPool.getInstance(context);
			MLComboDataPool.getInstance(context);
			MLFilterDataPool.getInstance(context);
		}
	}

	/**
	 * Puts the items of a clip, and its sticker's place, on the face.
	 */
	private static class SeekTask implements Runnable {
		private final EditActivity activity;
		private final int clipIndex;

		SeekTask(EditActivity activity, int clipIndex) {
			this.activity = activity;
			this.clipIndex = clipIndex;
		}

		@Override
		public void run() {
			// Read once into a local, so a null set by onPause after the check does not matter.
			MLAccessory3DView accessoryView = activity.accessoryView;
			if (accessoryView == null)
				return;
			MLClipModel clip = MLGlobalData.getInstance().getClips().get(clipIndex);
			accessoryView.setStickerLocation(clip.getStickerLocation());
			// Index order is hat, eye, nose, sticker, as recorverAccessories expects elsewhere.
			accessoryView.recorverAccessories(new int[] { clip.getHatIndex(), clip.getEyesIndex(),
					clip.getNoseIndex(), clip.getStickerIndex() });
		}
	}

	/**
	 * A moved sticker keeps its place in the current clip.
	 */
	private static class AccessoryMovedListener implements MLAccessory3DView.MLAccessoryMovedListener {
		private final EditActivity activity;

		AccessoryMovedListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void stickerMoved(MLStickerLocation location) {
			// The place is stored in the current clip, which SeekTask and the fresh path read
			// back.
			MLGlobalData.getInstance().getClips().get(activity.currentPlayingIndex)
					.setStickerLocation(location);
		}
	}

	/**
	 * Keeps the current clip's items and the contents panel's highlights in step with the face.
	 */
	private static class EditAccessoryMonitor implements MLAccessory3DViewMonitor {
		private final EditActivity activity;

		EditAccessoryMonitor(EditActivity activity) {
			this.activity = activity;
		}

		/**
		 * Looked up on each call, so changes follow whichever clip is playing at that moment.
		 */
		private MLClipModel currentClip() {
			return MLGlobalData.getInstance().getClips().get(activity.currentPlayingIndex);
		}

		/**
		 * Parts other than hat, eye and nose leave the clip unchanged.
		 */
		private void setClipIndex(MLFacialPart part, int index) {
			switch (part) {
			case Hat:
				currentClip().setHatIndex(index);
				break;
			case Eye:
				currentClip().setEyesIndex(index);
				break;
			case Nose:
				currentClip().setNoseIndex(index);
				break;
			default:
				break;
			}
		}

		@Override
		public void accessoryChanged(final MLFacialPart part, final int index, boolean useHighlight) {
			// The clip is updated on the calling thread, while the panel highlight is posted to
			// the UI thread.
			setClipIndex(part, index);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.contentsView.setAccessoryIndex(index, MLFacialPart.toString(part.ordinal()));
				}
			});
		}

		@Override
		public void accessoryRemoved(final MLFacialPart part) {
			// A removed item is stored as -1, the value that means none elsewhere.
			setClipIndex(part, -1);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.contentsView.removeAccessoryHighlight(part);
				}
			});
		}

		@Override
		public void stickerChanged(final int index, boolean useHighlight) {
			// Sticker changes follow the same pattern as accessories.
			currentClip().setStickerIndex(index);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.contentsView.setStickerIndex(index, true);
				}
			});
		}

		@Override
		public void stickerRemoved() {
			currentClip().setStickerIndex(-1);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.contentsView.removeStickerHighlight();
				}
			});
		}

		/**
		 * Content changes are not tracked on this screen.
		 */
		@Override
		public void contentChanged(MLIndexPath indexPath, MLContentData contentData) {
		}
	}
}
