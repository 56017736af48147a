/*
 * Plays a bundled intro video and pauses it to show hint messages with an animated icon. When the
 * video ends, it moves on to the main screen. The first prepared callback pauses playback for a
 * permission message, and a later one for a device key message. Touching the navigation bar, or
 * resuming the activity, hides those hints and restarts playback. Proceeding stores the first-run
 * flag as false, then starts MainActivity one second later and finishes this activity. It is
 * reached from video completion on devices with hardware keys, from the soft key hint button, or
 * when every requested permission is granted.
 */
package com.renrirel.milo;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milokit.utils.MLAsyncTask;
import com.renrirel.milokit.utils.MLPreference;

public class IntroActivity extends MLActivity implements MediaPlayer.OnCompletionListener, View.OnTouchListener {

    VideoView videoView;
    ImageView permissionIcon;
    ImageView deviceKeyIcon;
    TextView messageText;
    /**
     * Set once each in the prepared callback, in order: the permission message first, then the
     * device key message. After both are set, further prepared callbacks show nothing.
     */
    boolean showingPermissionMessage;
    boolean showingDeviceKeyMessage;
    /**
     * Blocks onResume and onTouch from restarting playback after the video ends. Nothing shown
     * here clears it again.
     */
    private boolean videoCompleted;

    /**
     * Playback position in milliseconds, stored in onPause and sought to in onResume.
     */
    int savedPosition;

    AnimationDrawable iconAnimation;

    private LinearLayout keyFreeLayout;
    private LinearLayout permissionLayout;

    private TextView titleText;
    private TextView subtitleText;
    private TextView descriptionText;

    private RelativeLayout softKeyHintLayout;

    private final int baseState = 0;
    private final int flagState = 8198;


    /**
     * There are three ways to get here, and each can schedule its own delayed launch. The
     * preference is written at once, but MainActivity is started only after 1000 ms.
     */
    private void markFirstRunAndProceed() {
        MLPreference pref = new MLPreference(this);
        pref.put("FIRST_RUN_v2_3", false);

        MLAsyncTask.after(this, 1000, new MLAsyncTask.AsyncRunnable() {
            @Override
            public void run(MLAsyncTask task) {
                Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }

    public void onClickSoftKeyHintButton( View view) {
        // Disabling the button first stops a second tap from scheduling a second launch of
        // MainActivity.
        view.setEnabled(false);
        markFirstRunAndProceed();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoCompleted = true;
        // Clears the fullscreen window flag so the following layouts appear with the system bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean hasBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHome = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

        // Devices without hardware back and home keys get the soft key hint
        if (hasBack && hasHome) {
            keyFreeLayout.setVisibility(View.VISIBLE);
            markFirstRunAndProceed();
        } else {
            softKeyHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        // Touches on this view go to onTouch, which consumes them and restarts a paused,
        // unfinished video.
        findViewById(R.id.navigation_bar).setOnTouchListener(this);

        keyFreeLayout = (LinearLayout) findViewById( R.id.keyFreeLayout);
        permissionLayout = (LinearLayout) findViewById( R.id.permissionLayout);

        softKeyHintLayout = (RelativeLayout) findViewById( R.id.softKeyHintLayout);

        permissionIcon = (ImageView)findViewById(R.id.permission_icon);
        deviceKeyIcon = (ImageView)findViewById(R.id.device_key_icon);

        // The permission icon's background must be an AnimationDrawable or this cast throws. The
        // same animation is also started for the device key message.
        iconAnimation = (AnimationDrawable)permissionIcon.getBackground();

        messageText = (TextView)findViewById(R.id.message);

        titleText = (TextView )findViewById(R.id.titleText);
        subtitleText = (TextView )findViewById(R.id.subtitleText);
        descriptionText = (TextView )findViewById(R.id.descriptionText);

        videoView = (VideoView) findViewById(R.id.video_view);
        String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.intro;

        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setOnCompletionListener(this);
        videoView.requestFocus();

        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The first call pauses for the permission message, and the next pauses for the
                // device key message. Each resume through restartVideo can lead to another
                // prepared call.
                if (!showingPermissionMessage) {
                    showingPermissionMessage = true;
                    showPermissionMessage();
                } else if (!showingDeviceKeyMessage) {
                    showingDeviceKeyMessage = true;
                    showDeviceKeyMessage();
                }
            }
        });
    }

    private void showPermissionMessage() {
        videoView.pause();
        // Text comes from a string resource given by its numeric id.
        messageText.setText(getString(2131165273));
        messageText.setVisibility(View.VISIBLE);
        permissionIcon.setVisibility(View.VISIBLE);
        iconAnimation.start();
    }

    private void showDeviceKeyMessage() {
        videoView.pause();
        iconAnimation.start();
        messageText.setText(getString(2131165274));
        messageText.setVisibility(View.VISIBLE);
        deviceKeyIcon.setVisibility(View.VISIBLE);
    }

    protected void onPause() {
        super.onPause();

        // Both are stopped when the activity leaves the foreground, and onResume starts the video
        // again from the position kept here.
        if (iconAnimation.isRunning()) iconAnimation.stop();
        if (videoView.isPlaying()) videoView.pause();
        // Read after pausing, so the stored position matches where playback stopped.
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The video is restarted only if it is not already playing and has not finished. It
        // resumes from the position that onPause stored.
        if (videoView != null) {
            if (!videoView.isPlaying() && !videoCompleted) {
                // Seeks before restartVideo calls start, so playback continues from the stored
                // position instead of the beginning.
                videoView.seekTo(savedPosition);
                restartVideo();
            }
        }
    }

    public void goDeviceSetting(View view) {
    }


    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Stays -1 when the denied permission is none of the four handled ones.
        int permissionType = -1;

        if (grantResults.length > 0 ) {
            for (int index = 0; index < grantResults.length; index++) {
                int resultValue = grantResults[index];
                if (resultValue != PackageManager.PERMISSION_GRANTED) {
                    String permissionString = permissions[index];

                    // The layout is made visible for every denied permission, including unmatched
                    // ones, whose texts are left as they were.
                    permissionLayout.setVisibility(View.VISIBLE);

                    switch (permissionString) {
                        case Manifest.permission.CAMERA:
                            permissionType = 0;
                            break;
                        case Manifest.permission.RECORD_AUDIO:
                            permissionType = 1;
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            permissionType = 2;
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            permissionType = 3;
                            break;
                        default:
                            permissionType = -1;
                            break;
                    }//end_switch

                    switch (permissionType) {
                        case 0: // for Manifest.permission.CAMERA
                            titleText.setText(getResources().getString(R.string.required_permission_title));
                            subtitleText.setText(getResources().getString(R.string.camera_permission_sub_title));
                            descriptionText.setText(getResources().getString(R.string.camera_permission_sub_description));

                            break;
                        case 1: // for Manifest.permission.RECORD_AUDIO
                            titleText.setText(getResources().getString(R.string.recording_permission_title));
                            subtitleText.setText(getResources().getString(R.string.recording_permission_sub_title));
                            descriptionText.setText(getResources().getString(R.string.recording_permission_sub_description));

                            break;
                        case 2: // for Manifest.permission.READ_PHONE_STATE
                            // READ_PHONE_STATE shows the permission layout with all three texts
                            // emptied.
                            titleText.setText("");
                            subtitleText.setText("");
                            descriptionText.setText("");

                            break;
                        case 3: // for Manifest.permission.WRITE_EXTERNAL_STORAGE
                            titleText.setText(getResources().getString(R.string.storage_permission_title));
                            subtitleText.setText(getResources().getString(R.string.storage_permission_sub_title));
                            descriptionText.setText(getResources().getString(R.string.storage_permission_sub_description));

                            break;
                        default:
                            break;
                    }

                    // Leaving here skips the remaining results and the proceed call below.
                    return;
                }//end_if
            }//end_for

            // all the permissions are granted!
            markFirstRunAndProceed();
        }//end_if
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true in every case, so touches are always consumed even when nothing restarts.
        if (!videoView.isPlaying() && !videoCompleted) {
            restartVideo();
        }

        return  true;
    }

    /**
     * Undoes both showPermissionMessage and showDeviceKeyMessage by stopping the shared animation
     * and hiding the message and both icons, then resumes playback.
     */
    private void restartVideo() {
        iconAnimation.stop();
        messageText.setVisibility(View.INVISIBLE);
        permissionIcon.setVisibility(View.GONE);
        deviceKeyIcon.setVisibility(View.GONE);

        videoView.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;

        if ( keyCode == KeyEvent.KEYCODE_BACK ){
            // Back finishes both the activity held in MainActivity's static field and this one. It
            // returns false, while other keys return the superclass result.
            MainActivity.mainActivity.finish();

            finish();
        } else {
            retValue = super.onKeyDown(keyCode, event);
        }

        return retValue;
    }
}
