/*
 * Shows one saved file, named by the "videoFileName" extra. Photos go in an image view; .mp4 and
 * any other name go in a VideoView with a play/pause button and a seek bar. startPlayback creates
 * a Timer whose task sets handler and posts the current position to the main thread every
 * millisecond to move the seek bar, and a user drag on the bar moves the video. pausePlayback,
 * completion and onPause stop the timer through stopProgressTimer. Other buttons open sharing and
 * a delete dialog for the file.
 */
package com.renrirel.milo.mypage;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.dialog.VideoDeleteDialog;
import com.renrirel.milo.share.ShareActivity;
import com.renrirel.milokit.utils.MLFilePath;

import java.util.Timer;
import java.util.TimerTask;

public class MyVideoActivity extends MLActivity implements View.OnClickListener {

    private Button playButton;
    private String videoFileName;
    private String videoPath; // 경로를 갖고 있음 (중요)

    /**
     * 영상을 보여주는 비디오뷰
     */
    VideoView videoView;

    /**
     * 비디오 진행바
     */
    SeekBar seekBar;

    private Timer progressTimer;

    private TimerTask progressTask;

    /**
     * Each ProgressTimerTask sets this to a main-looper handler, and stopProgressTimer clears it;
     * stopProgressTimer also reads it as a sign that a timer is running.
     */
    Handler handler;

    private MediaPlayer.OnPreparedListener preparedListener = new VideoPreparedListener(this);

    private MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(this);

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myvideo_activity);

        Bundle extras = getIntent().getExtras();

        // MyPagesActivity.openVideo puts this extra.
        videoFileName = extras.getString("videoFileName");// from myPagesActivity which is a parent
        videoPath = MLFilePath.VIDEO_FILE_PATH + videoFileName;

        // video 영역 높이를 너비의 4/3 으로 만들기
        View view = findViewById(R.id.square_mypage_video_container);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, a 1080 px wide screen gets a 1440 px tall container.
        view.getLayoutParams().height = metrics.widthPixels*4/3;

        // Only these two suffixes count as photos; for them the video views, button and listeners
        // below are never set up, so the playback methods apply only to the video branch.
        if(videoFileName.endsWith(".jpg") || videoFileName.endsWith(".png")) {
            ImageView imageView = (ImageView) findViewById(R.id.image_mypage_photoview);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(getBaseContext()).load(videoPath).into(imageView);

        } else{
            playButton = (Button)findViewById(R.id.button_mypage_play);

            seekBar = (SeekBar) findViewById(R.id.seekBar);

            videoView = (VideoView) findViewById(R.id.video_view_mypage);

            playButton.setOnClickListener(this);

            seekBar.setOnSeekBarChangeListener(seekListener);

            videoView.setVideoURI(Uri.parse(videoPath));
            // Once the player knows the duration, the prepared listener sets the seek bar range.
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnCompletionListener(completionListener);

            // 보여주기
            playButton.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
        }
    }

    final void startPlayback()
    {
        // 비디오가 재생되지 않는 경우에만 재생 시작
        if (!videoView.isPlaying()){
            // A timer is created only when starting from a stopped state, so calling this while
            // playing does not stack timers.
            videoView.start();
            // 비디오 플레이시에 버튼 배경을 바꾼다.
            playButton.setBackgroundResource(R.drawable.video_register_play);

            progressTimer = new Timer();
            progressTask = new ProgressTimerTask(this);
            // Delay 0 and period 1 ms: the task posts a main-thread update every millisecond while
            // the timer is alive.
            progressTimer.schedule(progressTask, 0, 1);
        }
    }

    final void pausePlayback()
    {
        videoView.pause();
        // 일시정지시에 버튼 배경을 바꾼다.
        playButton.setBackgroundResource(R.drawable.video_register_stop);
        stopProgressTimer();
    }

    /**
     * 타이머 정지
     */
    private void stopProgressTimer()
    {
        // Returns only when both are null. startPlayback sets the timer and, through the task
        // constructor, the handler together, and this method clears them together, so they are set
        // or null as a pair; a call before any playback, including on a photo, returns here.
        if (progressTimer == null && handler == null)
            return;

        // Cancelling stops further runs, and purge removes the cancelled task from the timer's
        // queue. Updates already posted check isPlaying, so after a pause they leave the bar
        // alone.
        progressTask.cancel();
        progressTimer.cancel();
        progressTimer.purge();

        progressTask = null;
        progressTimer = null;
        handler = null;
    }

    /**
     * 백버튼 클릭시 동작되는 메소드
     */
    public void goBack(View view)
    {
        finish();
    }

    /**
     * 공유 버튼 클릭시 동작되는 메소드
     */
    public void moveShareActivity(View view)
    {
        // Only the file name is passed under "videoPath", not the full path.
        startActivity(new Intent(this, ShareActivity.class).putExtra("from", "mywork").putExtra("videoPath", videoFileName));
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.button_mypage_play:
                // Toggles on the player's current state rather than on a stored flag.
                if (!videoView.isPlaying()) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the progress timer whenever the screen leaves the foreground.
        stopProgressTimer();
    }

    public void showDeleteVideoDialog(View v)
    {
        new VideoDeleteDialog(this, videoFileName).show();
    }

    /**
     * The seek bar spans the whole video, in milliseconds.
     */
    static final class VideoPreparedListener implements MediaPlayer.OnPreparedListener
    {
        final MyVideoActivity activity;

        VideoPreparedListener(MyVideoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // The duration in milliseconds becomes the seek bar maximum, so progress values are
            // positions in the video.
            activity.seekBar.setMax(activity.videoView.getDuration());
        }
    }

    /**
     * At the end the play button and the progress go back to the paused state.
     */
    static final class VideoCompletionListener implements MediaPlayer.OnCompletionListener
    {
        final MyVideoActivity activity;

        VideoCompletionListener(MyVideoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // Uses pausePlayback so the button art and the timer match a manual pause. The bar is
            // then filled because the last timer update can fall short of the end.
            activity.pausePlayback();
            activity.seekBar.setProgress(activity.seekBar.getMax());
        }
    }

    /**
     * Dragging the seek bar moves the video.
     */
    static final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener
    {
        final MyVideoActivity activity;

        SeekChangeListener(MyVideoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Only user drags seek. Progress set by the timer task or by completion also calls
            // this method and must not seek the video back.
            if (fromUser) {
                activity.videoView.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }

    /**
     * Runs on the timer's thread and hands the playing position to the main thread's seek bar.
     */
    static final class ProgressTimerTask extends TimerTask
    {
        final MyVideoActivity activity;
        final Handler handler;

        ProgressTimerTask(MyVideoActivity activity)
        {
            this.activity = activity;
            // Each task makes a fresh main-looper handler and also stores it on the activity,
            // where stopProgressTimer checks and clears it.
            this.handler = activity.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run()
        {
            // The timer thread must not touch views, so the update is posted to the main thread.
            // isPlaying is checked there, so a pause between posting and running leaves the bar in
            // place.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity.videoView.isPlaying()) {
                        activity.seekBar.setProgress(activity.videoView.getCurrentPosition());
                    }
                }
            });
        }
    }
}
