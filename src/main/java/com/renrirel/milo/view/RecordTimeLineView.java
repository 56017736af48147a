/*
 * Horizontal recording timeline that draws one green segment per take. While recording, the last
 * segment widens with elapsed time, scaled so MAX_TIME seconds fill the timeline width. Segments
 * and the black separators between them are chained left to right by RIGHT_OF rules on the
 * previous segment's generated id. A host calls startTimeLine, then setTimeText repeatedly, then
 * stopTimeLine with the new total. removeTimeLine pops the newest take and setReset clears all of
 * them. Each segment has its own icon, whose x is copied to the MainActivity recording icon so
 * that icon follows the growing edge.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.milo.R;
import com.renrirel.milo.activity.MainActivity;
import com.renrirel.milokit.utils.MLGlobalData;

import java.io.IOException;
import java.util.ArrayList;

public class RecordTimeLineView extends LinearLayout {

    /**
     * Both values are in seconds. The delete button shows only when the total is above MIN_TIME,
     * and the tick sits at MIN_TIME. MAX_TIME is the duration that spans the full width, and at or
     * above it stopTimeLine shows the full text instead of shrinking the bar.
     */
    public static final float MIN_TIME = 4;
    public static final float MAX_TIME = 15;

    private final String TAG = RecordTimeLineView.class.getSimpleName();

    RelativeLayout timeLineLayout;
    private TextView timeText;
    private ImageView recordingIndicator;
    /**
     * segmentLayouts holds only the green segments and segmentViews only the separators. Because a
     * separator is added only when a segment already exists, there is one fewer separator than
     * segments.
     */
    private ArrayList segmentViews, segmentLayouts;
    LinearLayout tickLayout;

    /**
     * Total seconds of finished takes, set by stopTimeLine and removeTimeLine. setTimeText adds
     * the live delta for display only and does not store it.
     */
    public float mTotalRecordingTime = 0;
    /**
     * True between startTimeLine and stopTimeLine. setTimeText does nothing while this is false.
     */
    private boolean recording = false;

    public RecordTimeLineView(Context context) {
        super(context);
        initView();
    }

    public RecordTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordTimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.record_timeline_view_layout, this);
        timeText = (TextView) findViewById(R.id.record_time_line_text);
        timeLineLayout = (RelativeLayout) findViewById(R.id.record_timeline_layout);

        segmentLayouts = new ArrayList();
        segmentViews = new ArrayList();

        // Created empty here and filled by TimeLineLayoutRunnable, because the tick position needs
        // the measured timeline width.
        tickLayout = new LinearLayout(getContext());

        // Posted so it runs after layout, when timeLineLayout.getWidth() returns the real width
        // instead of zero.
        timeLineLayout.post(new TimeLineLayoutRunnable(this));
    }

    /**
     * Appends one take: a separator when a segment already exists, then a segment at
     * empty_segment_width, then a fresh hidden icon to its right. setTimeText widens the segment
     * later.
     */
    private void addSegment() {
        RelativeLayout.LayoutParams params;

        if (segmentLayouts.size() > 0) {
            RelativeLayout separatorLayout = new RelativeLayout(getContext());
            separatorLayout.setBackgroundColor(Color.BLACK);
            params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.separator_width), ViewGroup.LayoutParams.MATCH_PARENT);
            setToRight(params);
            // The negative margin of the separator's own width makes it cover the last
            // separator_width pixels of the previous segment. The new segment is anchored to that
            // segment, not to the separator, so the separator does not push it right.
            params.leftMargin = -(int) getResources().getDimension(R.dimen.separator_width);
            separatorLayout.setLayoutParams(params);
            timeLineLayout.addView(separatorLayout);

            segmentViews.add(separatorLayout);
        }

        RelativeLayout segmentLayout = new RelativeLayout(getContext());
        segmentLayout.setBackgroundColor(getResources().getColor(R.color.timeline_progress_pure_green));
        params =
                new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.empty_segment_width),
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // Called before the new segment joins segmentLayouts, so the rule points at the previous
        // segment. The first segment gets no rule and sits at the left edge.
        setToRight(params);
        segmentLayout.setLayoutParams(params);
        // The generated id is needed because RIGHT_OF rules on the next separator, the next
        // segment and this segment's icon refer to it.
        segmentLayout.setId(View.generateViewId());
        timeLineLayout.addView(segmentLayout);

        // Redraws the stop and delete buttons from the XML layout above the segment just added.
        timeLineLayout.bringChildToFront(findViewById(R.id.timeline_record_stop));
        timeLineLayout.bringChildToFront(findViewById(R.id.timeline_video_delete));

        segmentLayouts.add(segmentLayout);

        /**
         * add recording indicator to timeline
         * */
        timeLineLayout.bringChildToFront(tickLayout);
        // A new icon per segment, anchored RIGHT_OF it, so it moves with the segment's growing
        // right edge. It stays invisible and only its x is read by setTimeText.
        recordingIndicator = new ImageView(getContext());
        RelativeLayout.LayoutParams recordingIndicatorParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        recordingIndicatorParams.addRule(RelativeLayout.RIGHT_OF, segmentLayout.getId());
        recordingIndicatorParams.setMarginStart((int) getResources().getDimension(R.dimen.editor_recording_ico_margin));
        recordingIndicator.setLayoutParams(recordingIndicatorParams);
        recordingIndicator.setImageResource(R.drawable.mlk_ico_timeline_recording);
        timeLineLayout.addView(recordingIndicator);
        recordingIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * With no segments the params get no rule, which leaves the view at the left of
     * timeLineLayout.
     */
    private void setToRight(RelativeLayout.LayoutParams params) {
        if (segmentLayouts.size() != 0) {
            params.addRule(RelativeLayout.RIGHT_OF, ((RelativeLayout) segmentLayouts.get(segmentLayouts.size() - 1)).getId());
        }
    }

    /**
     * Restores the compact, non-recording height. Stop shows when any segment exists, delete only
     * when the total exceeds MIN_TIME, and the live time text is removed.
     */
    public void onResume() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.editor_mobile_layout_height));
        timeLineLayout.setLayoutParams(params);

        findViewById(R.id.timeline_record_stop).setVisibility(segmentLayouts.size() != 0 ? View.VISIBLE : View.INVISIBLE);
        timeText.setVisibility(View.GONE);
        findViewById(R.id.timeline_video_delete).setVisibility(mTotalRecordingTime > MIN_TIME ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Undoes the newest take. It sets the total to videoDuration, removes the last segment and
     * then the separator before it, and asks MLGlobalData to remove its last clip.
     */
    public void removeTimeLine(float videoDuration) {
        mTotalRecordingTime = videoDuration;

        // This method only hides delete and never makes it visible again.
        if (mTotalRecordingTime < MIN_TIME) {
            findViewById(R.id.timeline_video_delete).setVisibility(View.INVISIBLE);
        }

        if (segmentViews.size() >= 0) {
            timeLineLayout.removeView((View) segmentLayouts.get(segmentLayouts.size() - 1));
            segmentLayouts.remove(segmentLayouts.get(segmentLayouts.size() - 1));
        }

        // With no takes left, the whole time bar and the stop button are hidden.
        if (segmentLayouts.size() == 0) {
            findViewById(R.id.editor_timebar_layout).setVisibility(INVISIBLE);
            findViewById(R.id.timeline_record_stop).setVisibility(INVISIBLE);
        }

        // Skipped when the removed segment was the only one, since the first segment has no
        // separator.
        if (segmentViews.size() > 0) {
            // segmentViews 중 segment 삭제
            timeLineLayout.removeView((View) segmentViews.get(segmentViews.size() - 1));
            segmentViews.remove(segmentViews.get(segmentViews.size() - 1));
        }
        try {
            // An IOException here is only printed, and the views above stay removed.
            MLGlobalData.getInstance().removeLastClip();
        } catch (IOException e) {
            e.printStackTrace();
        }
        findViewById(R.id.timeline_record_stop).setBackgroundResource(R.drawable.mlk_btn_timeline_record_stop);
    }

    /**
     * Reverses setTimelineDeleteButtonAlpha: plain stop background and pure green last segment.
     * Does nothing when there are no segments.
     */
    public void setHighlightInitState() {

        if (segmentLayouts.size() != 0) {
            findViewById(R.id.timeline_record_stop).setBackgroundResource(R.drawable.mlk_btn_timeline_record_stop);
            ((RelativeLayout) segmentLayouts.get(segmentLayouts.size() - 1)).setBackgroundColor(
                    getResources().getColor(R.color
                            .timeline_progress_pure_green));
        }
    }


    /**
     * Returns to an empty timeline: total 0, not recording, and every added segment, separator and
     * the current icon taken off timeLineLayout.
     */
    public void setReset() {
        mTotalRecordingTime = 0;
        recording = false;

        timeText.setText(String.valueOf(mTotalRecordingTime));

        // Only the added children are cleared; the XML children, the stop and delete buttons among
        // them, stay, and tickLayout is added back.
        timeLineLayout.removeView(tickLayout);
        timeLineLayout.removeView(recordingIndicator);
        for (Object view : segmentViews) timeLineLayout.removeView((View) view);
        for (Object view : segmentLayouts) timeLineLayout.removeView((View) view);
        segmentViews.clear();
        segmentLayouts.clear();

        // tickLayout still holds the spacer and tick built by TimeLineLayoutRunnable, so re-adding
        // it needs no new measurement.
        timeLineLayout.addView(tickLayout);
        findViewById(R.id.editor_timebar_layout).setVisibility(INVISIBLE);

    }

    /**
     * deltaTime is the length of the current take only. The last segment's width comes from the
     * delta alone, because earlier takes keep their own segments. Example: a 750 px wide timeline
     * with deltaTime 3 gives 750 / 15 * 3 = 150 px.
     */
    public void setTimeText(float deltaTime) {

        if (recording) {
            double roundedTimeText = mTotalRecordingTime + deltaTime;
            // Rounds to one decimal. Example: total 4.26 plus delta 3 is 7.26, times 10 is 72.6,
            // which rounds to 73, divided by 10 is 7.3.
            roundedTimeText = Math.round(roundedTimeText * 10) / 10.0;
            timeText.setText(String.valueOf(roundedTimeText));

            ((RelativeLayout) segmentLayouts.get(segmentLayouts.size() - 1)).getLayoutParams().width =
                    (int) ((timeLineLayout.getWidth() / MAX_TIME) * deltaTime);
            ((RelativeLayout) segmentLayouts.get(segmentLayouts.size() - 1)).setLayoutParams(
                    ((RelativeLayout) segmentLayouts.get(segmentLayouts.size() - 1)).getLayoutParams());

            /**
             * Show recording indicator on main activity
             * */
            if (getContext() instanceof MainActivity) {
                // The host's icon lives outside this view. It takes the local icon's x and sits
                // one icon height above the host's bottom frame.
                MainActivity mainActivity = (MainActivity) getContext();
                mainActivity.mRecordingIndicator.setVisibility(View.VISIBLE);
                mainActivity.mRecordingIndicator.setX(recordingIndicator.getX());
                mainActivity.mRecordingIndicator.setY(mainActivity.mMainBottomFrameLayout.getY() -
                        (int) getResources().getDimension(R.dimen.editor_recording_ico_height));
                mainActivity.mRecordingIndicator.bringToFront();
            }
        }
    }

    /**
     * Switches the stop button to its alpha background and highlights the last segment
     * */
    public void setTimelineDeleteButtonAlpha() {
        findViewById(R.id.timeline_record_stop).setBackgroundResource(R.drawable.mlk_btn_timeline_record_stop_alpha);
        ((RelativeLayout) segmentLayouts.get(segmentLayouts.size() - 1)).setBackgroundColor(
                getResources().getColor(R.color.timeline_progress_highlight_green));

    }

    // 녹화시작
    public void startTimeLine() {
        // Switches to the recording state and enlarges the timeline with top and bottom padding.
        // Stop and delete are hidden, the live time and tick are shown, and then a new segment is
        // appended.
        recording = true;
        if (getContext() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getContext();
            if (mainActivity.mRecordingIndicator != null) {
                mainActivity.mRecordingIndicator.setVisibility(View.VISIBLE);
            }
        }
        findViewById(R.id.editor_timebar_layout).setVisibility(VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.editor_tablet_landscape_layout_height));
        timeLineLayout.setLayoutParams(params);
        timeLineLayout.setPadding(0, (int) getResources().getDimension(R.dimen.editor_layout_top_padding), 0,
                (int) getResources().getDimension(R.dimen.editor_layout_top_padding));
        findViewById(R.id.editor_timebar_layout).setBackgroundResource(R.color.transparent_black_50percent);
        // Clears any highlight left on the previous take before the new segment is added after it.
        if (segmentLayouts.size() != 0) {
            ((RelativeLayout) segmentLayouts.get(segmentLayouts.size() - 1)).setBackgroundColor(
                    getResources().getColor(R.color
                            .timeline_progress_pure_green));
        }
        findViewById(R.id.timeline_video_delete).setVisibility(View.INVISIBLE);
        findViewById(R.id.timeline_record_stop).setVisibility(View.INVISIBLE);
        timeText.setVisibility(View.VISIBLE);
        tickLayout.setVisibility(VISIBLE);
        // Must run here, after recording is set, because setTimeText resizes whatever segment is
        // last in segmentLayouts.
        addSegment();
    }

    // 녹화 종료
    public void stopTimeLine(float videoDuration) {
        // Ends the take. The segment keeps the width setTimeText gave it, and the bar's layout
        // then depends on the new total.
        recording = false;

        /**
         * Remove recording indicator on record view
         * */
        if (recordingIndicator != null) {
            recordingIndicator.setVisibility(View.GONE);
            timeLineLayout.removeView(recordingIndicator);
            // Set to null so a second stop skips this block; the next addSegment creates a new
            // icon.
            recordingIndicator = null;
        }

        // 녹화중의 recording indicator 숨김 (프리뷰 영역)
        if (getContext() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getContext();
            if (mainActivity.mRecordingIndicator != null) {
                mainActivity.mRecordingIndicator.setVisibility(View.INVISIBLE);
            }
        }

        mTotalRecordingTime = videoDuration;

        // Examples: total 3.5 shows stop only, total 6 shows stop and delete, and total 15 keeps
        // the recording size with the full label.
        if (mTotalRecordingTime < MAX_TIME) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.editor_mobile_layout_height));
            timeLineLayout.setLayoutParams(params);

            findViewById(R.id.timeline_record_stop).setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);

            if (mTotalRecordingTime > MIN_TIME) {
                findViewById(R.id.timeline_video_delete).setVisibility(View.VISIBLE);
            }
        } else {

            findViewById(R.id.editor_timebar_layout).setBackgroundResource(R.color.transparent_black_50percent);
            timeText.setText(R.string.full);
        }

        /*
         * 비디오 recoding 종료 후의 segment son changed
         * 레이아웃 사이즈 변경은 따로 필요 없음
         * */
        ((RelativeLayout) segmentLayouts.get(segmentLayouts.size() - 1)).setBackgroundColor(
                getResources().getColor(R.color
                        .timeline_progress_pure_green));
        // The tick is visible only during recording.
        tickLayout.setVisibility(INVISIBLE);

        // Resets any alpha background left on the stop button by setTimelineDeleteButtonAlpha.
        findViewById(R.id.timeline_record_stop).setBackgroundResource(R.drawable.mlk_btn_timeline_record_stop);
        findViewById(R.id.editor_timebar_layout).setBackgroundResource(R.color.transparent_black_50percent);
    }

    /**
     * Once the timeline is measured, marks MIN_TIME on it: tickLayout spans the timeline and holds
     * a white tick at MIN_TIME / MAX_TIME of its width. The tick shows only while recording.
     */
    private static class TimeLineLayoutRunnable implements Runnable {
        private final RecordTimeLineView timeLineView;

        TimeLineLayoutRunnable(RecordTimeLineView timeLineView) {
            this.timeLineView = timeLineView;
        }

        @Override
        public void run() {
            LinearLayout tickLayout = timeLineView.tickLayout;
            int width = timeLineView.timeLineLayout.getWidth();

            View spacer = new View(timeLineView.getContext());
            // Example: a width of 750 gives a 750 * 4 / 15 = 200 px spacer, so the tick's left
            // edge lands at the MIN_TIME position.
            tickLayout.addView(spacer, new LinearLayout.LayoutParams((int) (width * MIN_TIME / MAX_TIME),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            View tick = new View(timeLineView.getContext());
            tick.setBackgroundColor(timeLineView.getResources().getColor(R.color.white));
            tickLayout.addView(tick, new LinearLayout.LayoutParams(
                    (int) timeLineView.getResources().getDimension(R.dimen.separator_width),
                    ViewGroup.LayoutParams.MATCH_PARENT));

            tickLayout.setVisibility(INVISIBLE);
            // Added filling the whole timeline, so its x positions line up with the segments,
            // which start at the same left edge.
            timeLineView.timeLineLayout.addView(tickLayout, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
