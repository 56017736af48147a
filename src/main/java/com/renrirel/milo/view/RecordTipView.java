/*
 * Shows hints above the record button and hides them in response to RecordingTipType events. The
 * preference SHOW_MAIN_RECORD_TIP_v2_3 acts as a done flag: UP and CAPTURE set it, and once it is
 * true DEFAULT, PRESS, UP and onPause no longer show a tip. PRESS hides the tip and schedules
 * ShowTipTask on a Timer thread, which after 2 seconds posts showRunnable to a Handler made on the
 * calling thread; cancelShow removes both. The casts require a MainActivity context and
 * FrameLayout layout params.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.enums.RecordingTipType;
import com.renrirel.milokit.utils.MLPreference;

import java.util.Timer;
import java.util.TimerTask;

public class RecordTipView extends RelativeLayout {
    private String tag = "RecordTipView";
    private MainActivity activity;
    TextView tipText;
    Handler handler;
    private Timer showTimer;
    private MLPreference preferences;
    
    /**
     * Base distance from the parent's bottom, set by initPosition and reused by onPause and UP.
     */
    private int bottomMargin;

    Runnable showRunnable = new RecordTipShowRunnable(this); 	
    
    public RecordTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        activity = (MainActivity) context;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.record_tip_view, this, true);
    
        tipText = (TextView) findViewById(R.id.tipText);
        
        this.preferences = new MLPreference(activity);
    }

    /**
     * The handler and timer are created together, so checking the handler alone also covers
     * showTimer.
     */
    private void cancelShow() {
		if(handler != null) 
		{
			handler.removeCallbacks(showRunnable);
	
			showTimer.cancel();
			showTimer.purge();
			// Nulling the handler makes a ShowTipTask that is already running skip its post.
			handler = null;
			showTimer = null;
		}
	}

	public void initPosition(int bottomMargin)
    {
    	this.bottomMargin = bottomMargin;
    	
    	// The cast requires that the parent gave this view FrameLayout.LayoutParams.
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
    	params.setMargins(0, 0, 0, this.bottomMargin);
    	this.setLayoutParams(params);   	
    }
    
    public void onPause()
    {
    	Log.d(tag, "ONPAUSE()");
		// to understand whether there is needed of showing record tip
    	boolean invisible = preferences.getValue("SHOW_MAIN_RECORD_TIP_v2_3", false);
		// Until the flag is set, returning to the screen restores the base margin and the
		// record-button tip.
		if(!invisible) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();
			params.setMargins(0, 0, 0, this.bottomMargin);
			this.setLayoutParams(params);	
			tipText.setText(getResources().getString(R.string.tip_record_button));
		    this.setVisibility(View.VISIBLE);
	    }
		else { 
			this.setVisibility(View.INVISIBLE);
			}
    }
    public void setRecordingTip(RecordingTipType tipType) {
       

        switch (tipType) {
        case UP:
        	Log.d(tag, "UP");
			// Any show still scheduled by PRESS is dropped first so it cannot fire after this.
			cancelShow();
			
			// to understand whether there is needed of showing record tip
			boolean invisible = preferences.getValue("SHOW_MAIN_RECORD_TIP_v2_3", false);
			
			// if the SHOW_MAIN_RECORD_TIP is not true
			if(!invisible) {
				Log.d(tag, "UP-IF");
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();
				// Raised by recording_tip_top_margin above the base position.
				params.setMargins(0, 0, 0, this.bottomMargin + (int)getResources().getDimension(R.dimen.recording_tip_top_margin));
				this.setLayoutParams(params);	
				tipText.setText(getResources().getString(R.string.tip_swipe_up));
		        this.setVisibility(View.VISIBLE);
		    }
			
			// Set whether or not the tip was shown; while the flag stays true no tip is shown
			// again.
			preferences.put("SHOW_MAIN_RECORD_TIP_v2_3", true);
  
               break;
        case CAPTURE:
        	Log.d(tag, "CAPTURE");        
        	// A photo capture also sets the flag, so the tips stop appearing.
        	preferences.put("SHOW_MAIN_RECORD_TIP_v2_3", true);
        	
            this.setVisibility(View.INVISIBLE);
            cancelShow();
            break;
        case STOP:
            Log.d(tag, "STOP");
            // Hides without touching the flag.
            this.setVisibility(View.INVISIBLE);
            cancelShow();
            break;

        case PRESS:
            Log.d(tag, "PRESS");
            this.setVisibility(View.INVISIBLE);
            
        	// if the SHOW_MAIN_RECORD_TIP is not true
			invisible = preferences.getValue("SHOW_MAIN_RECORD_TIP_v2_3", false);
			if(!invisible) {
				cancelShow();
	            // new Handler() binds to the calling thread's Looper, so PRESS must arrive on the
	            // UI thread for showRunnable to run there.
	            handler = new Handler();
				showTimer = new Timer();
	            // The short-press tip shows after 2 seconds. ShowTipTask runs on the Timer's thread.
	            showTimer.schedule(new ShowTipTask(this), 2000L);
		    }
            
            break;
            
        case DEFAULT:
            Log.d(tag, "DEFAULT");
            
            // to understand whether there is needed of showing record tip
        	invisible = preferences.getValue("SHOW_MAIN_RECORD_TIP_v2_3", false);
			if(!invisible) {
				// Keeps whatever bottom margin was set last.
				tipText.setText(getResources().getString(R.string.tip_record_button));
		        this.setVisibility(View.VISIBLE);
		    }
            
            break;
        default:
        	break;
        }
    }

    /**
     * Runs on the Timer's thread, so it hands showRunnable to the UI thread's handler.
     */
    private static class ShowTipTask extends TimerTask {
        private final RecordTipView view;

        ShowTipTask(RecordTipView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Read once into a local so a concurrent cancelShow nulling the field cannot strike
            // between the check and the post.
            Handler handler = view.handler;
            if (handler != null)
                handler.post(view.showRunnable);
        }
    }
}
