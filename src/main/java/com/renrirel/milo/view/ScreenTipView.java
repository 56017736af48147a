/*
 * Shows one tip label for two different tips. The long-press bubble hides itself after 2 s. The
 * screen-tap tip goes with MainActivity's finger animation and hides after 3 s, but only while a
 * stored show count is below 4. Each tip pairs a java.util.Timer, which fires on a background
 * thread, with a Handler created on the calling thread. The timer task posts the hide Runnable to
 * that handler, and a null handler field means no tip of that kind is pending. The context must be
 * a MainActivity, and the show methods should run on the UI thread so the handlers post back to
 * it.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milokit.utils.MLPreference;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenTipView extends RelativeLayout {

    MLPreference preference;
    static int tipCount = 0;

    Runnable bubbleRunnable = new BubbleHideRunnable(this);
    /**
     * Null when no bubble hide is pending. It is set together with bubbleTimer and cleared
     * together with it.
     */
    Handler bubbleHandler;
    private Timer bubbleTimer;

    Runnable screenTapRunnable = new ScreenTapHideRunnable(this);
    /**
     * Non-null while the screen-tap tip is active. releaseScreenTipTimer checks this as its only
     * guard.
     */
    Handler screenTapHandler;
    private Timer screenTapTimer;

    Runnable tipRunnable = new TipHideRunnable(this);
    private TextView tipTextView;

    MainActivity mainActivity;


    public ScreenTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast fails with ClassCastException unless the view is inflated inside MainActivity.
        mainActivity = (MainActivity)context;
        LayoutInflater.from(context).inflate(R.layout.view_screen_tip, this, true);
        tipTextView = (TextView) findViewById(R.id.tipTextView);
        preference = new MLPreference(mainActivity);
    }

    /**
     * Tears down the screen-tap tip: it hides the view, stops the finger animation and hides the
     * finger image. It then drops any hide Runnable already posted and cancels the timer so a task
     * still due cannot post one. A second call does nothing because the handler is already null.
     */
    public void releaseScreenTipTimer(){

        if (screenTapHandler != null) {
            setVisibility(View.GONE);
            mainActivity.frameAnimation.stop();
            mainActivity.mFingerImageView.setVisibility(GONE);
            screenTapHandler.removeCallbacks(screenTapRunnable);
            screenTapTimer.cancel();
            screenTapTimer.purge();
            screenTapHandler = null;
            screenTapTimer = null;

        }

    }

    public void showBubbleTipText() {

        tipTextView.setText(getResources().getString(R.string.tt_mainLongPress));

        // A bubble still pending is cancelled first, which restarts the 2 s window. Called at 0 s
        // and again at 1.5 s, the tip stays up until 3.5 s.
        if (bubbleHandler != null) {
            setVisibility(View.GONE);
            bubbleHandler.removeCallbacks(bubbleRunnable);
            bubbleTimer.cancel();
            bubbleTimer.purge();
            bubbleHandler = null;
            bubbleTimer = null;
        }

        this.setVisibility(View.VISIBLE);

        bubbleHandler = new Handler();
        bubbleTimer = new Timer();
        bubbleTimer.schedule(new BubbleHideTask(this), 2000);

    }

    public void showScreenTapTip() {

        // The tap tip is skipped entirely while the bottom container is showing.
        if(mainActivity.bottomViewContainer.getVisibility() != VISIBLE){

            tipTextView.setText(getResources().getString(R.string.tt_mainScreenTap));

            // A missing preference reads as 0, so the timer is armed only for stored counts 0 to
            // 3.
            int showCount = preference.getValue("SHOW_MAIN_SCREEN_TIP_v2_3", 0);

            if (showCount < 4) {

                // Clears any earlier tap timer so only one hide is ever scheduled.
                releaseScreenTipTimer();

                screenTapHandler = new Handler();
                screenTapTimer = new Timer();
                screenTapTimer.schedule(new ScreenTapHideTask(this), 3000);

            }

        }

    }

    /** Hides the long-press tip and forgets its finished timer. */
    private static class BubbleHideRunnable implements Runnable {
        private final ScreenTipView view;

        BubbleHideRunnable(ScreenTipView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setVisibility(View.GONE);
            view.bubbleHandler = null;
            view.bubbleTimer = null;
        }
    }

    /** Hides the screen-tap tip together with the finger animation. */
    private static class ScreenTapHideRunnable implements Runnable {
        private final ScreenTipView view;

        ScreenTapHideRunnable(ScreenTipView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.releaseScreenTipTimer();
        }
    }

    private static class TipHideRunnable implements Runnable {
        private final ScreenTipView view;

        TipHideRunnable(ScreenTipView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setVisibility(View.GONE);
        }
    }

    /** Runs on the Timer's thread, so it hands bubbleRunnable to the UI thread's handler. */
    private static class BubbleHideTask extends TimerTask {
        private final ScreenTipView view;

        BubbleHideTask(ScreenTipView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // The field is read once into a local, so a null written on the UI thread between the
            // check and the post cannot cause a NullPointerException.
            Handler handler = view.bubbleHandler;
            if (handler != null)
                handler.post(view.bubbleRunnable);
        }
    }

    /** Runs on the Timer's thread, so it hands screenTapRunnable to the UI thread's handler. */
    private static class ScreenTapHideTask extends TimerTask {
        private final ScreenTipView view;

        ScreenTapHideTask(ScreenTipView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Same single read as the bubble task. If releaseScreenTipTimer has already run, the
            // handler is null and nothing is posted.
            Handler handler = view.screenTapHandler;
            if (handler != null)
                handler.post(view.screenTapRunnable);
        }
    }
}
