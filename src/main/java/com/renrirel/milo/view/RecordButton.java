/*
 * Turns touches on the control area into photo and video commands for the Delegate. A press
 * shorter than tapTimeout (400 ms) that rises less than swipeThreshold (50 px) captures a photo;
 * holding longer lets LongPressRunnable send recordStart after the timeout, and a release then
 * sends recordStop. A release after a rise of more than 50 px instead locks recording, slides the
 * control area to Y 0 and sends recordStart; the next release that rises less than 5 px stops it
 * and slides the area back to initialY. pressStartTime, pressed and recording are shared between
 * onTouch and the runnable's UI-thread check.
 */
package com.renrirel.milo.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrirel.milo.R;

public class RecordButton extends LinearLayout implements OnTouchListener {

	    /**
	     * Does not inflate the layout or attach the touch listener; only the attribute constructor
	     * does.
	     */
	    public RecordButton(Context context) {
	        super(context);
	    }

	    public RecordButton(Context context, AttributeSet attrs) {
	        super(context, attrs);

	        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.recording_button_area_height)));

	        LayoutInflater.from(context).inflate(R.layout.record_button, this, true);
	        this.setBackgroundColor(Color.WHITE);

	        touchArea = (FrameLayout) findViewById(R.id.controlArea);
	        captureIcon = (ImageView) findViewById(R.id.captureIcon);
	        stateIcon = (ImageView) findViewById(R.id.stateIcon);

	        touchArea.setOnTouchListener(this);
	    }

	    private final String tag = "RecordButton";
	    boolean debug = true;

	    /**
	     * Set on each ACTION_DOWN; besides timing the press, it tells LongPressRunnable whether
	     * the press it waited on is still the current one.
	     */
	    private long pressStartTime;
	    private final int tapTimeout = 400;
	    /**
	     * Raw screen pixels; the finger must rise more than this between down and up for a release
	     * to count as a swipe.
	     */
	    private final int swipeThreshold = 50;

	    private ImageView captureIcon;
	    private ImageView stateIcon;
	    private FrameLayout touchArea;

	    boolean pressed;
	    private boolean recording = false;

	    private float initialY;
	    private boolean firstLayout = true;
	    private final float initialOffset = 0;
	    private float touchStartY;

	    private boolean measured;

	    private long recordStartTime = 0;

	    public interface Delegate {
	        void capturePhoto();

	        void recordStart();

	        void recordStop();
	    }

	    Delegate delegate;

	    int dragOffset = 0;

	    final void showPressedState() {
	        setBackgroundResource(R.drawable.body_button_border);
	        captureIcon.setVisibility(View.VISIBLE);
	        stateIcon.setImageResource(R.drawable.btn_recording_push);
	        Animation animFadingOut = AnimationUtils.loadAnimation(getContext(), R.anim.fading_out_in_infinite);
	        captureIcon.startAnimation(animFadingOut);
	    }

	    /**
	     * Animates the control area's Y over 300 ms; the target 0 means recording is locked and
	     * shows the pressed look, any other target shows the idle look.
	     */
	    private void animateButton(float y) {
	        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(touchArea, "Y", y);
	        AnimatorSet set = new AnimatorSet();
	        set.setDuration(300);
	        set.play(objectAnimator);
	        set.start();
	        if (y == 0) {
	            showPressedState();
	        } else {
	            showIdleState();
	        }
	    }

	    private void showIdleState() {
	        setBackgroundColor(Color.WHITE);
	        captureIcon.setVisibility(View.INVISIBLE);
	        stateIcon.setImageResource(R.drawable.btn_recording_normal);
	        captureIcon.clearAnimation();
	    }

	    public boolean isPress() {
	        return pressed;
	    }

	    /**
	     * Returns the recording flag, set by a swipe-up release and cleared by the stopping
	     * release or onPause.
	     */
	    public boolean isUp() {
	        return recording;
	    }

	    @Override
	    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	        super.onLayout(changed, l, t, r, b);
	        // Only the first layout records the resting Y, so later layouts while the area is slid
	        // to 0 cannot overwrite it.
	        if (firstLayout) {
	            firstLayout = false;
	            initialY = touchArea.getY();
	        }
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        measured = true;
	    }

	    public void onPause() {
	        // Skipped until the view has been measured once; otherwise it clears both gesture
	        // flags and puts the area back at its resting Y.
	        if (measured) {
	            dragOffset = 0;
	            recording = false;
	            pressed = false;
	            touchArea.setY(initialY);
	            showIdleState();
	        }
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        float y;
	        long pressedTime;

	        // MainActivity disables the button while the camera switches.
	        if (!isEnabled())
	            return false;
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            touchStartY = event.getRawY();
	            pressStartTime = System.currentTimeMillis();
	            // While recording, a new press only needs its start Y for the stop check, so no
	            // long press is armed.
	            if (!recording) {
	                pressed = true;
	                // watches the held press on a background thread
	                new Thread(new LongPressRunnable(this)).start();
	            }
	            // Returning true on ACTION_DOWN keeps the later events of this gesture coming to
	            // this listener.
	            return true;

	        case MotionEvent.ACTION_UP:
	            y = event.getRawY();
	            pressedTime = System.currentTimeMillis() - pressStartTime;
	            dragOffset = 0;
	            if (pressed && !recording) {
	                // All three tests reduce to a rise under swipeThreshold: down at Y 800 and up
	                // at 760 is a rise of 40; held 250 ms that captures a photo, held 600 ms it
	                // ends the hold recording.
	                if (touchStartY < y || touchStartY == y || touchStartY - y < swipeThreshold) {
	                    pressed = false;
	                    showIdleState();
	                    if (pressedTime > tapTimeout) {
	                        if (delegate != null)
	                            delegate.recordStop();
	                        if (debug)
	                            Log.d(tag, " stopRecording ");
	                    } else {
	                        if (delegate != null)
	                            delegate.capturePhoto();
	                        if (debug)
	                            Log.d(tag, " capturePhoto ");
	                    }
	                } else if (touchStartY > y + swipeThreshold) {
	                    recording = true;
	                    pressed = false;
	                    recordStartTime = System.currentTimeMillis();
	                    animateButton(0);
	                    if (delegate != null)
	                        delegate.recordStart();
	                    if (debug)
	                        Log.d(tag, " up startRecording ");
	                }
	            } else if (recording) {
	                // Stops unless the finger rose 5 px or more: down at 800, up at 798 stops; up
	                // at 790 keeps recording.
	                if (touchStartY == y || touchStartY - 5 < y) {
	                    recording = false;
	                    pressed = false;
	                    animateButton(initialY);
	                    if (delegate != null)
	                        delegate.recordStop();
	                    if (debug)
	                        Log.d(tag, " stopRecording ");
	                }
	            } else {
	                return false;
	            }
	            break;
	        }
	        return false;
	    }

	    public void setDelegate(Delegate delegate) {
	        this.delegate = delegate;
	    }

	    /**
	     * Sleeps for tapTimeout; if the same press is still held and has not become a swipe, it shows
	     * the pressed state and starts a hold recording on the UI thread.
	     */
	    private static class LongPressRunnable implements Runnable {
	        private final RecordButton button;

	        LongPressRunnable(RecordButton button) {
	            this.button = button;
	        }

	        @Override
	        public void run() {
	            // Read before sleeping; a new ACTION_DOWN during the sleep replaces
	            // pressStartTime, so the later comparison rejects the stale press.
	            final long pressStart = button.pressStartTime;
	            try {
	                Thread.sleep(button.tapTimeout);
	            } catch (InterruptedException e) {
	                return;
	            }
	            // The check and the view changes run on the UI thread, where onTouch also updates
	            // these fields.
	            button.post(new Runnable() {
	                @Override
	                public void run() {
	                    if (button.pressed && !button.recording && pressStart == button.pressStartTime) {
	                        button.showPressedState();
	                        if (button.delegate != null)
	                            button.delegate.recordStart();
	                    }
	                }
	            });
	        }
	    }
}
