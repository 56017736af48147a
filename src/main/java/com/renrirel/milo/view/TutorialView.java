/*
 * Draws a full-screen, half-transparent overlay that walks the user through the camera tutorial as
 * MLCameraFragment reports its steps through the delegate methods. Each step start shows an
 * animated finger and hides hintText. A Timer task then fires after stepDelay on its own thread
 * and posts HintShowRunnable, so the hint reappears on the UI thread. The last step slides the
 * grey bars, and then Step3FinishTask calls finishTutorial, which the skip control also calls; it
 * informs the fragment and MainActivity, fades the overlay and removes it. The context must be a
 * MainActivity, and step 2 must start before step 3 finishes.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milokit.record.MLCameraFragment;
import com.renrirel.milokit.utils.MLAsyncTask;
import com.renrirel.milokit.utils.MLPreference;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialView extends RelativeLayout
        implements View.OnClickListener, View.OnTouchListener, MLCameraFragment.MLCameraFragmentTutorialDelegate {

    private ImageView upperLeftImage = null;
    ImageView bottomImage = null;
    ImageView upperRightImage = null;
    ImageView lowerLeftImage = null;
    ImageView lowerRightImage = null;
    /**
     * Set only in tutorialStep2Started and hidden in tutorialStep3Finished, which throws if step 2
     * never ran.
     */
    private ImageView fingerView = null;
    private RelativeLayout skipLayout = null;
    ImageView iconImage = null;
    TextView hintText = null;

    /**
     * Milliseconds from a step's start until its hint text is shown again.
     */
    private long stepDelay = 1000;

    private final boolean debug = true;
    private final String logTag = "[ TUTORIAL ]";

    public TutorialView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_tutorial, this, true);
        // Together with onTouch returning true, every touch on the overlay is consumed, so the
        // views beneath it get none.
        this.setOnTouchListener(this);
        setBackgroundColor(getResources().getColor(R.color.half_transparent_black));
        // FrameLayout params with MATCH_PARENT in both directions, so the overlay covers a
        // FrameLayout parent.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        upperLeftImage = (ImageView) findViewById(R.id.tutorialView_imageView1);
        bottomImage = (ImageView) findViewById(R.id.tutorialView_imageView4);
        upperRightImage = (ImageView) findViewById(R.id.tutorialView_imageView2);
        lowerLeftImage = (ImageView) findViewById(R.id.tutorialView_imageView3);
        lowerRightImage = (ImageView) findViewById(R.id.tutorialView_imageView5);
        iconImage = (ImageView) findViewById(R.id.tutorialView_imageView6);
        skipLayout = (RelativeLayout) findViewById(R.id.tutorialView_relativeLayout3);
        hintText = (TextView) findViewById(R.id.tutorialView_textView1);
        // A tap on the skip area ends the tutorial as skipped, through onClick.
        skipLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finishTutorial(true);
    }

    /**
     * Casts the context to MainActivity, so any other context throws here. When skipped is true,
     * isTutorialFirst is set false and isTutorialSkip true. When it is false, only isTutorialSkip
     * is set false and isTutorialFirst keeps its value.
     */
    public void finishTutorial(boolean skipped) {
        ((MainActivity) getContext()).mCameraFragment.finishTutorial(skipped);

        if (skipped) {
            ((MainActivity) getContext()).isTutorialFirst = false;
            ((MainActivity) getContext()).isTutorialSkip = true;
        }else
            ((MainActivity) getContext()).isTutorialSkip = false;
        
        // The guide view is hidden when it is visible or invisible; if it is already GONE, nothing
        // changes.
        if(((MainActivity) getContext()).findViewById(R.id.activity_main_guideView).getVisibility() != View.GONE)
            ((MainActivity) getContext()).findViewById(R.id.activity_main_guideView).setVisibility(GONE); 

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_anim);
        this.startAnimation(anim);
        // The overlay stays attached while the fade plays, and FinishTutorialTask removes it 500
        // ms later. The Timer runs that task on its own thread.
        Timer timer = new Timer();
        timer.schedule(new FinishTutorialTask(this), 500);
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        return true;
    }

    //MLCameraFragment
    @Override
    public void tutorialFinished() {
        Log.d(logTag, "------- tutorialFinished() -------");
        // Records completion in MLPreference by setting MILO_TUTORIAL_FINISH to true.
        MLPreference pref = new MLPreference(getContext());
        pref.put("MILO_TUTORIAL_FINISH", true);
    }

    @Override
    public void tutorialStep1Started() {
        Log.d(logTag, "------- tutorial Step 1 Started() -------");
    }

    @Override
    public void tutorialStep2Started() {
        Log.d(logTag, "------- tutorial Step 2 Started() -------");
        // Step 2 uses the _l finger image and keeps it in fingerView so that step 3's finish can
        // hide it.
        fingerView = (ImageView) findViewById(R.id.tutorialView_imageView3_l);
        fingerView.setVisibility(VISIBLE);
        fingerView.setBackgroundResource(R.drawable.animationfinger);
        // The background just set must be an animation-list drawable, since it is cast to
        // AnimationDrawable and started.
        AnimationDrawable finger_animation = (AnimationDrawable) fingerView.getBackground();
        finger_animation.start();
        hintText.setVisibility(INVISIBLE);

        // After stepDelay, FingerStep2Task posts HintShowRunnable and the hint comes back.
        Timer timer = new Timer();
        timer.schedule(new FingerStep2Task(this), stepDelay);
    }

    @Override
    public void tutorialStep3Started() {
        Log.d(logTag, "------- tutorial Step 3 Started() -------");
        // Only logs which thread called; the view changes below run on that thread either way.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Log.d(logTag, "MAIN UI Thread");
        } else {
            Log.d(logTag, "BACKGROUND Thread");
        }

        ((MainActivity)getContext()).setFingerView(true);
        // Step 3 animates a separate finger image, held only in this local and not in fingerView.
        ImageView stepFingerView = (ImageView) findViewById(R.id.tutorialView_imageView7_t);
        stepFingerView.setVisibility(VISIBLE);
        stepFingerView.setBackgroundResource(R.drawable.animationfinger);
        AnimationDrawable finger_animation = (AnimationDrawable) stepFingerView.getBackground();
        finger_animation.start();
        hintText.setVisibility(INVISIBLE);

        Timer timer = new Timer();
        timer.schedule(new Step3StartTask(this), stepDelay);
    }

    @Override
    public void tutorialStep3Finished() {
        Log.d(logTag, "------- tutorial Step 3 Finished() -------");
        ((MainActivity)getContext()).setFingerView(false);
        // Hides the skip area, so it cannot be tapped during the closing animation.
        skipLayout.setVisibility(INVISIBLE);
        upperLeftImage.setImageResource(R.drawable.vertical_greybar_normal);
        fingerView.setVisibility(INVISIBLE);

        // Each bar slides for 1000 ms, and fillAfter holds its end position. The upper-left bar
        // moves right by the step-3 dimension, and the upper-right bar mirrors it by moving left
        // the same amount.
        Animation leftTransRightAnim1 = new TranslateAnimation(0, this
                .getResources().getDimension(R.dimen.tutorial_step_3_animation_left_rightSide_x),
                0, 0);
        leftTransRightAnim1.setDuration(1000);
        leftTransRightAnim1.setFillAfter(true);
        upperLeftImage.startAnimation(leftTransRightAnim1);
        // Draws the bar above its siblings in this layout.
        upperLeftImage.bringToFront();

        // The lower pair mirror the upper pair, using a second dimension value.
        Animation leftTransRightAnim2 = new TranslateAnimation(0, this
                .getResources().getDimension(2131230836),
                0, 0);
        leftTransRightAnim2.setDuration(1000);
        leftTransRightAnim2.setFillAfter(true);
        lowerLeftImage.startAnimation(leftTransRightAnim2);

        upperRightImage.setImageResource(R.drawable.vertical_greybar_normal);
        Animation rightTransLeftAnim1 = new TranslateAnimation(0, -this
                .getResources().getDimension(R.dimen.tutorial_step_3_animation_left_rightSide_x),
                0, 0);
        rightTransLeftAnim1.setDuration(1000);
        rightTransLeftAnim1.setFillAfter(true);
        upperRightImage.startAnimation(rightTransLeftAnim1);
        upperRightImage.bringToFront();

        Animation rightTransLeftAnim2 = new TranslateAnimation(0, -this
                .getResources().getDimension(2131230836),
                0, 0);
        rightTransLeftAnim2.setDuration(1000);
        rightTransLeftAnim2.setFillAfter(true);
        lowerRightImage.startAnimation(rightTransLeftAnim2);

        bottomImage.setImageResource(R.drawable.vertical_greybar_normal);
        bottomImage.bringToFront();

        hintText.setVisibility(INVISIBLE);

        // The hint returns after stepDelay. MLAsyncTask.after is given 3000 for Step3FinishTask,
        // which ends the tutorial as not skipped.
        Timer timer = new Timer();
        timer.schedule(new FingerStep3Task(this), stepDelay);
        MLAsyncTask.after(getContext(), 3000, new Step3FinishTask(this));

    }

    /** Shows the step's hint text again once its finger animation has played for a while. */
    private static class HintShowRunnable implements Runnable {
        private final TutorialView view;

        HintShowRunnable(TutorialView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.hintText.setVisibility(VISIBLE);
        }
    }

    /** Runs on the Timer's thread; removes the faded overlay on the UI thread. */
    private static class FinishTutorialTask extends TimerTask {
        private final TutorialView view;

        FinishTutorialTask(TutorialView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // If the view was already removed, for example by an earlier finishTutorial,
                    // nothing happens.
                    if (view.getParent() != null)
                        ((ViewGroup) view.getParent()).removeView(view);
                }
            });
        }
    }

    /**
     * Timer tasks run off the UI thread, so this task only posts HintShowRunnable to the view
     * instead of touching hintText itself.
     */
    private static class FingerStep2Task extends TimerTask {
        private final TutorialView view;

        FingerStep2Task(TutorialView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.post(new HintShowRunnable(view));
        }
    }

    /**
     * Works the same as FingerStep2Task; tutorialStep3Started schedules it.
     */
    private static class Step3StartTask extends TimerTask {
        private final TutorialView view;

        Step3StartTask(TutorialView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.post(new HintShowRunnable(view));
        }
    }

    /**
     * Works the same as FingerStep2Task; tutorialStep3Finished schedules it.
     */
    private static class FingerStep3Task extends TimerTask {
        private final TutorialView view;

        FingerStep3Task(TutorialView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.post(new HintShowRunnable(view));
        }
    }

    /** The last step has played out: the tutorial ends as done, not skipped. */
    private static class Step3FinishTask implements MLAsyncTask.AsyncRunnable {
        private final TutorialView view;

        Step3FinishTask(TutorialView view) {
            this.view = view;
        }

        @Override
        public void run(MLAsyncTask task) {
            view.finishTutorial(false);
        }
    }
}
