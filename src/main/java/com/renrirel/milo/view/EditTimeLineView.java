/*
 * Draws a seek bar above a row of clip blocks, one block per clip held by MLGlobalData, and keeps
 * one block highlighted as the selected clip. The blocks are built once, on the first window focus
 * change, when the container has a measured width. A user drag on the seek bar is passed to the
 * registered listener. getCurrentTime turns a progress value into time by spreading the total clip
 * time evenly over all record entries.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.renrirel.milo.R;
import com.renrirel.milokit.utils.MLGlobalData;

import java.util.ArrayList;

public class EditTimeLineView extends LinearLayout implements
		SeekBar.OnSeekBarChangeListener {
	private final String tag = EditTimeLineView.class.getSimpleName();
	private OnTimeLineProgressChanged progressListener;
	private SeekBar seekBar;
	private LinearLayout clipContainer;
	/**
	 * Holds the blocks in MLGlobalData clip order, so an index here is also a clip index.
	 */
	private ArrayList clipViews;
	private boolean initialized = false;
	private int selectedClipIndex = 0;
	/**
	 * Pixels per record entry, set only as a side effect of getAllClipsFrame.
	 */
	private float unitWidth = 0;

	public EditTimeLineView(Context context) {
		super(context);
		initView();
	}

	public EditTimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EditTimeLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		inflate(this.getContext(), R.layout.view_edit_timeline, this);
		this.seekBar = (SeekBar) findViewById(R.id.view_edit_timeline_seekbar);
		this.clipContainer = (LinearLayout) findViewById(R.id.view_edit_timeline_clipcontainer);
		this.clipViews = new ArrayList();
		this.seekBar.setOnSeekBarChangeListener(this);
		this.setOnTouchListener(touchListener);
	}

	/**
	 * Example: clips totalling 30 time units over 300 entries give 0.1 per frame. With no entries
	 * the float division yields NaN or infinity rather than throwing.
	 */
	private float getTimePerFrame() {
		return getAllClipsRecordingTime() / getAllClipsFrame();
	}

	/**
	 * Also refreshes unitWidth. A 600 px container with 300 entries gives 2 px per entry.
	 */
	private float getAllClipsFrame() {
		unitWidth = (float) this.clipContainer.getWidth()
				/ MLGlobalData.getInstance().getAllRecordData().size();
		return MLGlobalData.getInstance().getAllRecordData().size();
	}

	private float getAllClipsRecordingTime() {
		float recordingTime = 0;
		for (int i = 0; i < MLGlobalData.getInstance().getClipsSize(); i++) {
			recordingTime += MLGlobalData.getInstance()
					.getClips().get(i).getTotalTime();
		}
		return recordingTime;
	}

	/**
	 * With 0.1 per frame, progress 50 returns 5.0.
	 */
	public float getCurrentTime(int progress) {
		return getTimePerFrame() * progress;
	}

	/**
	 * Returns -1 for a view that is not one of the built blocks.
	 */
	public int getSelectClipIndex(View clipView) {
		return this.clipViews.indexOf(clipView);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Programmatic setProgress calls are not forwarded. progressListener must be set before
		// the user drags.
		if (fromUser)
			this.progressListener.onTimeLineProgressChanged(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// initialized is only set inside the loop, so with zero clips the blocks are rebuilt on a
		// later focus change.
		if (!initialized) {
			// Called for its unitWidth side effect, which needs the container's width after
			// layout.
			getAllClipsFrame();
			for (int i = 0; i < MLGlobalData.getInstance().getClipsSize(); i++) {
				// A clip with 120 entries at 2 px per entry gets a 240 px block.
				int width = (int) (MLGlobalData.getInstance()
						.getClips().get(i).getRecordDatas().size() * unitWidth);//px
				LinearLayout clipView = new LinearLayout(getContext());
				// The first block starts highlighted, matching selectedClipIndex = 0.
				if (i == 0)
					clipView.setBackgroundResource(R.drawable.timeline_select_bg);
				else
					clipView.setBackgroundResource(R.drawable.timeline_unselect_bg);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) getResources().getDimension(
								R.dimen.timeline_view_frame_width),
						LinearLayout.LayoutParams.MATCH_PARENT);
				params.width = width;
				clipView.setLayoutParams(params);
				clipContainer.addView(clipView);
				this.clipViews.add(clipView);
				initialized = true;
			}
			
		}

	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			// Returning false leaves touch events unconsumed, so they keep reaching other
			// handlers.
			return false;
		}
	};

	/**
	 * position must be a valid index into clipViews, because both the old block and the new block
	 * are looked up by index.
	 */
	public void setChangedSeekBarPosition(int position) {
		if (this.selectedClipIndex != position) {
			((LinearLayout) this.clipViews.get(selectedClipIndex))
					.setBackgroundResource(R.drawable.timeline_unselect_bg);
			((LinearLayout) this.clipViews.get(position))
					.setBackgroundResource(R.drawable.timeline_select_bg);
			this.selectedClipIndex = position;
		}
	}

	public void setOnTimeLineProgressChangedListener(
			OnTimeLineProgressChanged listener) {
		this.progressListener = listener;
	}

	public void setProgress(int progress) {
		this.seekBar.setProgress(progress);
	}

	/**
	 * clipView must be one of the built blocks, since indexOf would give -1.
	 */
	public void setSeekClip(View clipView){
		if(selectedClipIndex == clipViews.indexOf(clipView)){
			return;
		}else{
			((LinearLayout) this.clipViews.get(selectedClipIndex))
			.setBackgroundResource(R.drawable.timeline_unselect_bg);
			((LinearLayout) this.clipViews.get(clipViews.indexOf(clipView)))
			.setBackgroundResource(R.drawable.timeline_select_bg);
			selectedClipIndex = clipViews.indexOf(clipView);
		}
		
	}

	public interface OnTimeLineProgressChanged{
		
		void onTimeLineProgressChanged(int progress);
		
	}
}
