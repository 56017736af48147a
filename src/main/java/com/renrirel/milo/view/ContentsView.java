/*
 * Bottom panel with four category tabs (hat, eyes, nose and sticker) above a one-row horizontal
 * grid of items for the chosen tab, plus a Close button. A tab tap restyles the tabs, scrolls the
 * tab strip and, when the category changes, rebuilds the grid. An item tap records its index for
 * its category and hands it to the subclass through setContent or setSticker. currentType and the
 * four index fields are shared state: setters record what the host reports, highlightItem and
 * restoreRunnable mark the matching cell, and Close resets them all. The context must implement
 * CloseContentsView.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrirel.milo.R;
import com.renrirel.milo.adapter.ContentAdapter;
import com.renrirel.milo.adapter.StickerAdapter;
import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;
import com.renrirel.milokit.utils.MLFacialPart;

/**
 * 아래 컨텐츠뷰에 대부분의 로직이 들어가는 곳
 */
public abstract class ContentsView extends LinearLayout {


	private final String contentViewName = "Content View";
	/**
	 * currentType starts at this value, which matches no category, so the first tab tap always
	 * builds a grid.
	 */
	private final String defaultType = "none";
	GridView gridView;

	private Button firstTabButton;
	private Button secondTabButton;
	private Button thirdTabButton;
	private Button fourthTabButton;
	private Button closeButton;

	ImageView arrowImageView;
	private RelativeLayout bottomBar;

	private HorizontalScrollView scrollView;

	Context context;
	private final int highlightViewId = R.id.highlightView;
	/**
	 * The tab buttons, which the host's tips point at.
	 */
	public View mHatHighlightBar, mEyeHighlightBar, mNoseHighlightBar, mStickerHighlightBar;
	CloseContentsView closeListener;

	String currentType = defaultType;
	/**
	 * Grid position of the chosen item in each category, or -1 for none; currentType decides which
	 * one the visible grid shows.
	 */
	int hatIndex = -1;
	int eyeIndex = -1;
	int noseIndex = -1;
	int stickerIndex = -1;
	/**
	 * Tab slot that scrollRunnable scrolls back to.
	 */
	int selectedIndex = 0;

	/**
	 * Static, so it is shared by every ContentsView instance; Close resets it to -1.
	 */
	static int highlightIndex = -1;

	/**
	 * 버튼 클릭 리스너
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_ctt_close :

					// Hides the highlight on each cell the grid has created, then clears every
					// selection and returns to none, so reopening any tab rebuilds its grid.
					for(int i = 0; i < gridView.getChildCount(); i++)
						gridView.getChildAt(i).findViewById(highlightViewId).setVisibility(INVISIBLE);

					currentType = defaultType;
					hatIndex = -1;
					eyeIndex = -1;
					noseIndex = -1;
					stickerIndex = -1;
					highlightIndex = -1;

					if(closeListener != null)
						closeListener.onClickCloseContentsView();
					break;
				case R.id.btn_hat :
					changeHatBackgroundResource();
					setContents("hat", 0);
					break;
				case R.id.btn_eye :
					changeEyeBackgroundResource();
					setContents("eyes", 1);
					break;
				case R.id.btn_nose :
					changeNoseBackgroundResource();
					setContents("nose", 2);
					break;
				case R.id.btn_sticker :
					changeStickerBackgroundResource();
					// Stickers use their own data pool and adapter, so they go through
					// setStickerView instead of setContents.
					setStickerView(3);
					break;
				// Taps on the background and on the bottom bar are caught and ignored.
				case R.id.btn_background :
					break;
				case R.id.layout_bottom_bar:
					break;
			}
		}
	};

	/**
	 * Constructor
	 * @param context
	 */
	public ContentsView(Context context) {
		super(context);
		this.context = context;

		setVisibility(INVISIBLE);
		initViews();
		initButtons();
		// The context must implement CloseContentsView, or this cast throws ClassCastException.
		closeListener = (CloseContentsView)context;
	}

	/**
	 * 뷰 초기화
	 */
	private void initViews() {

		setOnTouchListener(touchListener);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(context).inflate(R.layout.view_contents, this, true);

		scrollView = (HorizontalScrollView)findViewById(R.id.scrollView2);
		bottomBar = (RelativeLayout) findViewById(R.id.layout_bottom_bar);
		arrowImageView = (ImageView)findViewById(R.id.select_arrow_imageView);
		gridView = (GridView)findViewById(R.id.lib_grid);
		// Each layout pass of the grid schedules a scroll or a highlight restore, see
		// layoutListener.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only the tapped category's index takes the new position, the other two keep
				// theirs, and the subclass then applies the choice.
				switch (currentType) {
					case "hat":
						setAccessoryIndexes(position, eyeIndex, noseIndex);
						setContent(position, MLFacialPart.Hat);
						break;
					case "eyes":
						setAccessoryIndexes(hatIndex, position, noseIndex);
						setContent(position, MLFacialPart.Eye);
						break;
					case "nose":
						setAccessoryIndexes(hatIndex, eyeIndex, position);
						setContent(position, MLFacialPart.Nose);
						break;
					case "sticker":
						setStickerIndexes(position);
						setSticker(position);
				}
			}
		});
	}

	private void initButtons() {
		firstTabButton = (Button)findViewById(R.id.btn_hat);
		secondTabButton = (Button)findViewById(R.id.btn_eye);
		thirdTabButton = (Button)findViewById(R.id.btn_nose);
		fourthTabButton = (Button)findViewById(R.id.btn_sticker);
		closeButton = (Button)findViewById(R.id.btn_ctt_close);
		mHatHighlightBar = firstTabButton;
		mEyeHighlightBar = secondTabButton;
		mNoseHighlightBar = thirdTabButton;
		mStickerHighlightBar = fourthTabButton;
		firstTabButton.setOnClickListener(clickListener);
		secondTabButton.setOnClickListener(clickListener);
		thirdTabButton.setOnClickListener(clickListener);
		fourthTabButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);

		findViewById(R.id.btn_background).setOnClickListener(clickListener);
		findViewById(R.id.btn_ctt_close).setOnClickListener(clickListener);
		bottomBar.setOnClickListener(clickListener);
	}

	/**
	 * Gives the eye tab its _s drawable and the other three tabs their _n drawables; the three
	 * sibling methods do the same for their own tab.
	 */
	public void changeEyeBackgroundResource() {
		firstTabButton.setBackgroundResource(R.drawable.bottom_button_hat_n);
		secondTabButton.setBackgroundResource(R.drawable.bottom_button_eye_s);
		thirdTabButton.setBackgroundResource(R.drawable.bottom_button_nose_n);
		fourthTabButton.setBackgroundResource(R.drawable.bottom_button_sticker_n);

	}

	public void changeHatBackgroundResource() {
		firstTabButton.setBackgroundResource(R.drawable.bottom_button_hat_s);
		secondTabButton.setBackgroundResource(R.drawable.bottom_button_eye_n);
		thirdTabButton.setBackgroundResource(R.drawable.bottom_button_nose_n);
		fourthTabButton.setBackgroundResource(R.drawable.bottom_button_sticker_n);
	}

	public void changeNoseBackgroundResource() {
		firstTabButton.setBackgroundResource(R.drawable.bottom_button_hat_n);
		secondTabButton.setBackgroundResource(R.drawable.bottom_button_eye_n);
		thirdTabButton.setBackgroundResource(R.drawable.bottom_button_nose_s);
		fourthTabButton.setBackgroundResource(R.drawable.bottom_button_sticker_n);
	}

	public void changeStickerBackgroundResource() {
		firstTabButton.setBackgroundResource(R.drawable.bottom_button_hat_n);
		secondTabButton.setBackgroundResource(R.drawable.bottom_button_eye_n);
		thirdTabButton.setBackgroundResource(R.drawable.bottom_button_nose_n);
		fourthTabButton.setBackgroundResource(R.drawable.bottom_button_sticker_s);
	}

	/**
	 * 선택된 파트의 하이라이트 제거
	 * @param part 얼굴 파트
	 */
	public void removeAccessoryHighlight(MLFacialPart part) {
		switch (part) {
			case Hat:
				// The cell is hidden only while its category is shown; the index is cleared either
				// way.
				if (currentType.equals("hat") && hatIndex != -1)
					gridView.getChildAt(hatIndex).findViewById(highlightViewId).setVisibility(INVISIBLE);
				hatIndex = -1;
				break;
			case Eye:
				if (currentType.equals("eyes") && eyeIndex != -1)
					gridView.getChildAt(eyeIndex).findViewById(highlightViewId).setVisibility(INVISIBLE);
				eyeIndex = -1;
				break;
			case Nose:
				if (currentType.equals("nose") && noseIndex != -1)
					gridView.getChildAt(noseIndex).findViewById(highlightViewId).setVisibility(INVISIBLE);
				noseIndex = -1;
				break;
			default:
				break;
		}
	}

	public void removeStickerHighlight() {
		if (currentType.equals("sticker") && stickerIndex != -1)
			gridView.getChildAt(stickerIndex).findViewById(highlightViewId).setVisibility(INVISIBLE);
		stickerIndex = -1;
	}

	// 액세서리 카테고리 표시
	public void setContents(String type, int contentType) {
		arrowImageView.setVisibility(View.INVISIBLE);
		// Puts the point thumbs_width*(contentType+1)+thumbs_width/2 at the middle of the screen
		// width. With 200-pixel thumbs on a 720-pixel screen, contentType 2 gives 600-360+100=340;
		// results below 0 become 0.
		int x = (int)((int)getResources().getDimension(R.dimen.thumbs_width)*(contentType + 1) - (getResources().getDisplayMetrics().widthPixels / 2) + getResources().getDimension(R.dimen.thumbs_width)/2f);
		if(x < 0) // clamp x
			x = 0;
		scrollView.setScrollX(x);
		scrolled = true;

		// Tapping the shown category again returns early, which keeps the current adapter and
		// highlights.
		selectedIndex = contentType;
		if(currentType.equals(type)) { // selected same
			return;
		}else if(!currentType.equals(type)) { // selected another category
			currentType = type;
			// Gives the grid one column per item at a width that fits them all, so it lays out as
			// a single row. Five items of width 200 with padding 10 give 5*200+2*10=1020 pixels.
			gridView.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.thumbs_width)*MLAccessoryDataPool.getInstance(context).getItems(type).size()+(int)getResources().getDimension(R.dimen.thumbs_padding)*2, LinearLayout.LayoutParams.WRAP_CONTENT));
			gridView.setNumColumns(MLAccessoryDataPool.getInstance(context).getItems(type).size());
			gridView.setAdapter(new ContentAdapter(context, MLAccessoryDataPool.getInstance(context).getItems(type)));
		}
	}

	public void setStickerView(int contentType) {
		arrowImageView.setVisibility(View.INVISIBLE);
		// Same scroll as setContents; selectedIndex is what scrollRunnable later scrolls back to.
		int x = (int)((int)getResources().getDimension(R.dimen.thumbs_width)*(contentType + 1) - (getResources().getDisplayMetrics().widthPixels / 2) + getResources().getDimension(R.dimen.thumbs_width)/2f);
		if(x < 0) // clamp x
			x = 0;
		scrollView.setScrollX(x);
		scrolled = true;

		selectedIndex = contentType;
		if(!currentType.equals("sticker")) { // selected another category
			currentType = "sticker";
			gridView.setLayoutParams(new LinearLayout.LayoutParams(
					 MLStickerDataPool.getInstance(context).getItems().size() *
					((int) getResources().getDimension(R.dimen.thumbs_width)) +
					((int) getResources().getDimension(R.dimen.thumbs_padding)) * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
			gridView.setNumColumns(MLStickerDataPool.getInstance(context).getItems().size());
			// The tab slot, 3 from the click handler, is also passed to StickerAdapter.
			gridView.setAdapter(new StickerAdapter(context, MLStickerDataPool.getInstance(context).getItems(), contentType));
		}
		// Restyling here means callers other than the tab click also see the sticker tab selected.
		changeStickerBackgroundResource();
	}

	/**
	 * Called after an accessory cell is tapped, with that cell's grid position and facial part.
	 */
	public abstract void setContent(int contentIndex, MLFacialPart part);

	public abstract void setSticker(int contentIndex);

	/**
	 * Overwrites all three accessory indexes at once, so callers pass back the ones that stay
	 * unchanged.
	 */
	public void setAccessoryIndexes(int hat,int eye,int nose) {

		hatIndex = hat;
		eyeIndex = eye;
		noseIndex = nose;

	}
	public void setStickerIndexes(int sticker) {

		stickerIndex = sticker;
	}

	/**
	 * Records the item the camera now wears for type ("hat", "eyes" or "nose") and highlights its
	 * cell when that category is shown; any other type changes nothing.
	 */
	public void setAccessoryIndex(int index, String type) {
		switch (type) {
			case "hat":
				hatIndex = index;
				break;
			case "eyes":
				eyeIndex = index;
				break;
			case "nose":
				noseIndex = index;
				break;
			default:
				return;
		}
		// No highlight is drawn while another category's grid is shown; restoreRunnable marks the
		// cell after that category's grid is laid out.
		if (currentType.equals(type))
			highlightItem(index);
	}

	/**
	 * Records and highlights the sticker the camera now wears, when it asks for a highlight.
	 */
	public void setStickerIndex(int index, boolean useHighlight) {
		// Without useHighlight, the stored sticker index is left as it was.
		if (!useHighlight)
			return;
		stickerIndex = index;
		if (currentType.equals("sticker"))
			highlightItem(index);
	}

	private void highlightItem(int index) {
		// Only the cells the grid has created are touched: the one at index is shown and all the
		// others are hidden.
		for (int i = 0; i < gridView.getChildCount(); i++)
			gridView.getChildAt(i).findViewById(highlightViewId).setVisibility(i == index ? VISIBLE : INVISIBLE);
	}

	/**
	 * Hooks for the host's tips about the worn accessory and sticker.
	 */
	protected void onClickAccessoryTipView(int isShowing) {
	}

	protected void onClickStickerTipView(int isShowing) {
	}

	boolean scrolled = false;
	public void setContentsScrollX() {
	}

	/**
	 * Scrolls the tab strip back to the selected tab; it runs after layout while stickers are
	 * shown.
	 */
	Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// 선택된 아이템 위치로 스크롤
			int x = (int)((int)getResources().getDimension(R.dimen.thumbs_width)*(selectedIndex + 1) - (getResources().getDisplayMetrics().widthPixels / 2) + getResources().getDimension(R.dimen.thumbs_width)/2f);
			if(x < 0) // clamp x
				x = 0;
			scrollView.setScrollX(x);
			scrolled = true;
		}
	};

	Runnable restoreRunnable = new Runnable() {
		@Override
		public void run() {
			// 현재 카테고리에서 선택된 아이템의 하이라이트 복원
			int index = -1;
			switch (currentType) {
				case "hat":
					index = hatIndex;
					break;
				case "eyes":
					index = eyeIndex;
					break;
				case "nose":
					index = noseIndex;
					break;
				case "sticker":
					index = stickerIndex;
					break;
			}
			// getChildAt returns null for cells the grid has not created, so those are skipped;
			// other cells are not hidden here.
			if(index != -1 && gridView.getChildAt(index) != null)
				gridView.getChildAt(index).findViewById(highlightViewId).setVisibility(VISIBLE);
		}
	};
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Runs on every layout of the grid, each time posting one runnable to run 100 ms later
			// on the scroll view's queue.
			if("sticker".equals(currentType))
				scrollView.postDelayed(scrollRunnable, 100L);
			else
				scrollView.postDelayed(restoreRunnable, 100L);
		}
	};

	/**
	 * 콘텐츠에 터치시 반응
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Claiming ACTION_DOWN keeps presses on the panel from reaching the views behind it.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				return true;
			return false;
		}
	};

	/**
	 * 컨텐츠 Close 콜백
	 */
	public interface CloseContentsView {
		/**
		 * Implemented by the hosting context; called after Close has reset the panel's state.
		 */
		void onClickCloseContentsView();
	}
}
