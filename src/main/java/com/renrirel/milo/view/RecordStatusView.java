/*
 * Draws recorded clips as a row of colored bars inside clipContainer, each placed right of the one
 * before, with a thin gap view between neighbours and a trailing bar marking the minimum length.
 * startIndicator opens a clip and switches to the taller recording layout, setCurrentTime widens
 * that clip as time passes, and stopIndicator stores its duration in clipDurations and adds it to
 * mTotalTime before switching back. clipViews and clipDurations grow together, with one gap fewer
 * than clips. The delete button works in two taps, arming and then deleting the last clip, and the
 * done button reports whether the total reaches minClipTime.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.milo.R;

import java.util.ArrayList;

public class RecordStatusView extends RelativeLayout implements OnClickListener {
	
    private final String tag = "RECORD_STATUS_VIEW";
    /**
     * Separator views, one before every clip but the first; deleteLastClipView removes the last
     * one together with the last clip.
     */
    private ArrayList gapViews;

    RelativeLayout clipContainer = null;
    LinearLayout trailingBar = null;

    private ArrayList clipViews;
    private Button deleteButton = null;
    private Button finishButton = null;

    private ImageView indicatorView;
    private TextView timeTextView = null;
    private RecordStatusView.Delegate delegate = null;
    /**
     * One boxed Double per clip, in the same order as clipViews; the open clip holds 0.0 until
     * stopIndicator stores its length.
     */
    private ArrayList clipDurations;
    private boolean deleteArmed;

    /**
     * Sum of the committed clip durations; the open clip is not included until stopIndicator runs.
     */
    public double mTotalTime;
    public double mCurrentTime;
    private Context context = null;
    /**
     * A total below this makes the done button report false; it also sets where the trailing bar
     * sits.
     */
    private final double minClipTime = 4;
    /**
     * Total at which setCurrentTime calls the finish callback; bar widths scale the container
     * width by this total.
     */
    private final double maxRecordTime = 15;

    public interface Delegate {
        void recordStatusViewPushedDeleteButton();

        void recordStatusViewPushedFinishButton(boolean valid);
    }

    public RecordStatusView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.record_status_view, this, true);
        clipViews = new ArrayList();
        gapViews = new ArrayList();
        clipDurations = new ArrayList();
        mTotalTime = 0;
        mCurrentTime = 0;
        deleteArmed = false;
        setupViews();
    }

    /**
     * Every constructor inflates the layout; only this one, used by layouts, also sets the
     * background and height.
     */
    public RecordStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.record_status_view, this, true);
        this.setBackgroundColor(getResources().getColor(R.color.post_tool_view_background));
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.recording_status_area_height)));
        clipViews = new ArrayList();
        gapViews = new ArrayList();
        clipDurations = new ArrayList();
        mTotalTime = 0;
        mCurrentTime = 0;
        deleteArmed = false;
        setupViews();
    }

    public RecordStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.record_status_view, this, true);
        clipViews = new ArrayList();
        gapViews = new ArrayList();
        clipDurations = new ArrayList();
        mTotalTime = 0;
        mCurrentTime = 0;
        deleteArmed = false;
        setupViews();
    }

    private void setupViews() {
        this.clipContainer = (RelativeLayout) findViewById(R.id.clipContainer);
        this.deleteButton = (Button) findViewById(R.id.deleteBtn);
        this.finishButton = (Button) findViewById(R.id.doneBtn);
        this.deleteButton.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
        this.clipContainer.setPadding(0, (int) getResources().getDimension(R.dimen.post_tool_view_padding), 0,
            (int) getResources().getDimension(R.dimen.post_tool_view_padding));
        // Runs RecordBarAdder later on the UI thread instead of during construction.
        this.clipContainer.post(new RecordBarAdder(this));
    }

    /**
     * With no clips no rule is added, so the view sits at the container's left edge; otherwise it
     * is placed right of the last clip.
     */
    private void attachAfterLastClip(RelativeLayout.LayoutParams params) {
        if (clipViews.size() == 0) {
            return;
        }
        RelativeLayout lastClipView = (RelativeLayout) clipViews.get(clipViews.size() - 1);
        params.addRule(RelativeLayout.RIGHT_OF, lastClipView.getId());
    }

    /**
     * Expects at least one clip view, since the last one is read without a size check. When the
     * removed clip was the only one there is no gap to remove, so the whole view is hidden and the
     * total reset to 0.
     */
    public void deleteLastClipView() {
        if (clipDurations.size() > 0) {
            mTotalTime = mTotalTime - (double) clipDurations.get(clipDurations.size() - 1);
            clipDurations.remove(clipDurations.size() - 1);
        }
        if (gapViews.size() >= 0) {
            clipContainer.removeView((RelativeLayout) clipViews.get(clipViews.size() - 1));
            clipViews.remove(clipViews.get(clipViews.size() - 1));
        }
        if (gapViews.size() > 0) {
            clipContainer.removeView((RelativeLayout) gapViews.get(gapViews.size() - 1));
            gapViews.remove(gapViews.get(gapViews.size() - 1));
        } else {
            this.setVisibility(View.INVISIBLE);
            mTotalTime = 0;
        }
    }

    public boolean isRecordingMaxTime() {
        return maxRecordTime <= mTotalTime;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.deleteBtn:
            // Second tap deletes and notifies; delegate is not null-checked, so setDelegate must
            // come first.
            if (deleteArmed) {
                this.deleteLastClipView();
                this.delegate.recordStatusViewPushedDeleteButton();
                deleteArmed = false;
            } else {
                if (clipViews.size() > 0) {
                    RelativeLayout lastClipView = (RelativeLayout) clipViews.get(clipViews.size() - 1);
                    // The first tap only recolors the last clip to show it is about to go; the
                    // flag is set even when there are no clips.
                    lastClipView.setBackgroundColor(getResources().getColor(R.color.record_status_view_delete_armed));
                }
                deleteArmed = true;
            }
            break;
        case R.id.doneBtn:
            RecordStatusView.Delegate delegate = this.delegate;
            // For example a total of 3.6 reports false and 4.2 reports true; the delegate is
            // called either way.
            boolean visiableDone = minClipTime <= mTotalTime ? true : false;
            if (!visiableDone) {
                Log.d(tag, "------------- Invisible finish ---------");
            } else {
                Log.d(tag, "------------- visible finish ---------");
            }

            delegate.recordStatusViewPushedFinishButton(visiableDone);
            break;
        }
    }

    public void removeAllClipView() {
        deleteArmed = false;
        clipViews.clear();
        gapViews.clear();
        clipDurations.clear();
        mTotalTime = 0;
        mCurrentTime = 0;

        // This also drops the indicator and the trailing bar, so a fresh trailing bar is built.
        // LayoutParams here is RelativeLayout.LayoutParams, inherited by this class.
        clipContainer.removeAllViews();
        LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.recording_status_area_trailing_bar_width), LayoutParams.MATCH_PARENT);
        // The margin marks minClipTime on the bar scale: a 750px wide container gives 750 / 15 * 4
        // = 200px; before the container is laid out its width is 0 and so is the margin.
        params.leftMargin = (int) (clipContainer.getWidth() / maxRecordTime * minClipTime);
        trailingBar = new LinearLayout(getContext());
        trailingBar.setLayoutParams(params);
        trailingBar.setBackgroundColor(Color.WHITE);
        trailingBar.setPadding((int) getResources().getDimension(R.dimen.post_tool_view_padding), 0, (int) getResources().getDimension(R.dimen.post_tool_view_padding),
            0);
        clipContainer.addView(trailingBar);
        this.setVisibility(View.INVISIBLE);
    }

    public void resetDeleteStatus() {
        // Restores the normal clip color; with no clips an armed flag is left as it was.
        if (deleteArmed && clipViews.size() > 0) {
            deleteArmed = false;
            RelativeLayout lastClipView = (RelativeLayout) clipViews.get(clipViews.size() - 1);
            lastClipView.setBackgroundColor(getResources().getColor(R.color.record_status_view_clip));
        }
    }

    public void setCurrentTime(float recordTime) {
        // Adds the open clip to the committed total, so reaching 15 calls the finish callback with
        // true; mCurrentTime and the text then keep their last values.
        if (maxRecordTime <= recordTime + mTotalTime) {
            delegate.recordStatusViewPushedFinishButton(true);
        } else {
            // Rounds to one decimal: 2.345 becomes round(23.45) / 10 = 2.3.
            mCurrentTime = (double) Math.round((double) recordTime * 10) / 10;
            timeTextView.setText(String.valueOf((double) Math.round((mTotalTime + recordTime) * 10) / 10));
        }

        // Needs a clip opened by startIndicator. Width scales with time: a 750px container and
        // recordTime 3 give 750 / 15 * 3 = 150px.
        RelativeLayout clipView = (RelativeLayout) clipViews.get(clipViews.size() - 1);
        clipView.getLayoutParams().width = (int) (clipContainer.getWidth() / maxRecordTime * recordTime);
        clipView.setLayoutParams(clipView.getLayoutParams());
    }

    public void setDelegate(RecordStatusView.Delegate delegate) {
        this.delegate = delegate;
    }

    public void setTimeTextView(TextView timeTextView) {
        this.timeTextView = timeTextView;
    }

    /**
     * Needs setTimeTextView and an existing trailingBar. The 0.0 placeholder keeps clipDurations
     * aligned with clipViews until stopIndicator overwrites it.
     */
    public void startIndicator() {
        clipDurations.add(0.0);

        FrameLayout.LayoutParams regionParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.recording_view_area_height));
        regionParams.gravity = Gravity.BOTTOM;
        this.setLayoutParams(regionParams);

        RelativeLayout.LayoutParams clipContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.recording_view_area_height));
        clipContainerParams.addRule(ALIGN_PARENT_BOTTOM);
        this.clipContainer.setLayoutParams(clipContainerParams);

        this.deleteButton.setVisibility(View.INVISIBLE);
        this.finishButton.setVisibility(View.INVISIBLE);
        this.timeTextView.setVisibility(View.VISIBLE);
        this.trailingBar.setVisibility(View.VISIBLE);

        if (clipViews.size() > 0) {
            // Disarms delete first, so a clip colored for deletion gets its normal color back
            // before recording resumes.
            this.resetDeleteStatus();
            RelativeLayout gapView = new RelativeLayout(getContext());
            gapView.setBackgroundColor(getResources().getColor(R.color.recording_status_area_border_color));
            RelativeLayout.LayoutParams gapParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.recording_status_area_border_width),
                LayoutParams.MATCH_PARENT);
            this.attachAfterLastClip(gapParams);
            // The gap sits right of the previous clip with a negative margin of its own width, and
            // the new clip gets that width as a positive margin: if the previous clip ends at x
            // 100 and the border is 2px, the gap covers 98 to 100 and the new clip starts at 102.
            gapParams.leftMargin = -(int) getResources().getDimension(R.dimen.recording_status_area_border_width);

            gapView.setLayoutParams(gapParams);
            clipContainer.addView(gapView);
            gapViews.add(gapView);
        }

        RelativeLayout clipView = new RelativeLayout(getContext());
        clipView.setBackgroundColor(getResources().getColor(R.color.record_status_view_clip));
        RelativeLayout.LayoutParams clipParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.recording_status_area_clip_width), LayoutParams.MATCH_PARENT);
        if (clipViews.size() > 0) {
            clipParams.leftMargin = (int) getResources().getDimension(R.dimen.recording_status_area_border_width);
        }

        // Runs before the new clip joins clipViews, so it anchors to the previous clip, not to
        // itself.
        this.attachAfterLastClip(clipParams);

        clipView.setLayoutParams(clipParams);
        // A generated id lets the indicator here and the next clip refer to this view in RIGHT_OF
        // rules.
        clipView.setId(View.generateViewId());
        clipContainer.addView(clipView);
        clipViews.add(clipView);

        this.indicatorView = new ImageView(getContext());
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Anchored to the clip, the camera icon follows its right edge as setCurrentTime widens
        // it.
        indicatorParams.addRule(RelativeLayout.RIGHT_OF, clipView.getId());
        indicatorParams.setMarginStart((int) getResources().getDimension(R.dimen.recording_indicator_margin));
        this.indicatorView.setLayoutParams(indicatorParams);
        indicatorView.setImageResource(R.drawable.ic_camera);
        clipContainer.addView(indicatorView);
    }

    public void stopIndicator() {
        // A visible time text means startIndicator ran and stopIndicator has not, so a repeated
        // stop does not add the same clip twice.
        if (clipDurations.size() > 0 && timeTextView.getVisibility() == View.VISIBLE) {
            clipDurations.set(clipDurations.size() - 1, mCurrentTime);
            mTotalTime = mTotalTime + (double) clipDurations.get(clipDurations.size() - 1);
        }

        FrameLayout.LayoutParams regionParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.recording_status_area_height));
        regionParams.gravity = Gravity.BOTTOM;
        this.setLayoutParams(regionParams);

        // Back to the shorter status layout with delete and done shown; the indicator is hidden,
        // not removed.
        RelativeLayout.LayoutParams clipContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.recording_status_area_clip_height));
        this.clipContainer.setLayoutParams(clipContainerParams);
        this.deleteButton.setVisibility(View.VISIBLE);
        this.finishButton.setVisibility(View.VISIBLE);
        this.timeTextView.setVisibility(View.INVISIBLE);

        if (this.indicatorView != null) {
            this.indicatorView.setVisibility(View.INVISIBLE);
        }
    }
}
