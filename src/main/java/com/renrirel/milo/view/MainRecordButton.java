package com.renrirel.milo.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renrirel.milo.R;
import com.renrirel.milo.activity.MainActivity;

/**
 * Record button of activity.MainActivity: a segment is recorded while the button is held down.
 */
public class MainRecordButton extends ImageView implements View.OnTouchListener {

    private final MainActivity mainActivity;
    private boolean holding = false;

    public MainRecordButton(Context context) {
        super(context);
        // The context must be a MainActivity; any other context throws ClassCastException here.
        mainActivity = (MainActivity) context;
        setImageResource(R.drawable.btn_recording_normal);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set before recording starts, so the matching release knows there is a recording
                // to stop.
                holding = true;
                setImageResource(R.drawable.btn_recording_push);
                mainActivity.startRecording();
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture counts as a release, so the recording still stops when a parent
            // takes the touch.
            case MotionEvent.ACTION_CANCEL:
                onPauseAndOnResume();
                break;
            default:
                break;
        }
        // Every event is consumed, so UP or CANCEL always follows the DOWN here.
        return true;
    }

    /**
     * Releases the button: a hold in progress stops its recording. The activity calls this when
     * it pauses and resumes, so no recording outlives the screen.
     */
    public void onPauseAndOnResume() {
        // Without a hold in progress nothing is stopped, so a second release never calls
        // stopRecording twice.
        if (holding) {
            holding = false;
            mainActivity.stopRecording();
        }
        setImageResource(R.drawable.btn_recording_normal);
    }
}
