/*
 * Plays a saved video from the milo folder on external storage, with a seek bar that follows
 * playback and buttons to delete or share the video. onCreate reads the file name from the intent,
 * sets the video up and wires the seek bar. When the player is prepared, the bar's maximum becomes
 * the duration, and playVideo starts playback with a timer that posts the position to the bar.
 * pauseVideo stops the video and that timer; it runs on pause, at the end of playback and before
 * the delete dialog.
 */
package com.renrirel.milo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.renrirel.milo.R;
import com.renrirel.milo.dialog.VideoDeleteDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends MLActivity {
	private final MediaPlayer.OnPreparedListener preparedListener = new VideoPreparedListener(this);
	private final MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(this);
	private final SeekBar.OnSeekBarChangeListener seekListener = new VideoSeekBarListener(this);

	private String videoFileName;
	private String videoPath;
	
	private Timer progressTimer;
	private TimerTask progressTask;

	VideoView videoView;
	SeekBar progressBar;
	Button deleteButton;
	Handler progressHandler = new Handler();

	private void initViews() {
		Bundle bunde = getIntent().getExtras();
		videoFileName = bunde.getString("videoFileName");
		videoPath = Environment.getExternalStorageDirectory() + "/milo/" + videoFileName;

		progressBar = (SeekBar) findViewById(R.id.progressBar_video);
		setupVideo();
		progressBar.setOnSeekBarChangeListener(seekListener);
	}

	private void setupVideo() {
		videoView = (VideoView) findViewById(R.id.videoView_video);
		// 视频高度设为屏幕宽度
		videoView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnCompletionListener(completionListener);
	}

	private void setupDeleteButton() {
		deleteButton = (Button) findViewById(R.id.btn_video_delete);
		deleteButton.setOnClickListener(new VideoDeleteClickListener(this));
	}

	private void startProgressTimer() {
		progressTimer = new Timer();
		progressTask = new VideoProgressTask(this);
		// No delay and a 1 ms period, so up to about a thousand updates a second are posted to the
		// UI thread while the video plays.
		progressTimer.schedule(progressTask, 0, 1);
	}

	final void playVideo() {
		// The check keeps a second timer from starting while one already runs.
		if (!videoView.isPlaying()) {
			videoView.start();
			startProgressTimer();
		}
	}

	final void pauseVideo() {
		videoView.pause();

		// A cancelled Timer cannot be scheduled again, which is why startProgressTimer makes a new
		// one each time. The null check covers a pause before the first play.
		if (progressTimer != null) {
			progressTask.cancel();
			progressTimer.cancel();
			progressTimer.purge();
		}
	}

	public void goBack(View view) {
		finish();
	}

	public void goShareActivity(View view) {
		Intent intent = new Intent(this, ShareActivity.class);
		// Only the file name goes along; ShareActivity adds the storage folder itself and strips
		// the extension for the upload.
		intent.putExtra("videoPath", videoFileName);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplay);
		initViews();
		setupDeleteButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseVideo();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void showDeleteDialog(View v) {
		// Playback is paused before the dialog opens, and the delete button is given the disabled
		// look.
		if (videoView.isPlaying()) {
			pauseVideo();
			deleteButton.setBackgroundResource(R.drawable.btn_play_disabled);
		}

		VideoDeleteDialog dialog = new VideoDeleteDialog(this, videoFileName);
		dialog.show();
	}

	/**
	 * The video is ready: the seek bar spans its duration and playback starts.
	 */
	static class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
		private final VideoPlayActivity activity;

		VideoPreparedListener(VideoPlayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// The duration and getCurrentPosition are both in milliseconds, so timer updates and
			// seeks share one scale.
			activity.progressBar.setMax(activity.videoView.getDuration());
			activity.playVideo();
		}
	}

	/**
	 * At the end the playback stops and goes back to the start.
	 */
	static class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
		private final VideoPlayActivity activity;

		VideoCompletionListener(VideoPlayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			activity.pauseVideo();
			// The video is rewound to the start and the bar reset; playback stays paused.
			activity.videoView.seekTo(0);
			activity.progressBar.setProgress(0);
		}
	}

	/**
	 * Dragging the seek bar seeks the video; progress set by the timer is ignored.
	 */
	static class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private final VideoPlayActivity activity;

		VideoSeekBarListener(VideoPlayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only drags seek. The timer's setProgress calls also land here with fromUser false,
			// and would otherwise seek the video to where it already is.
			if (fromUser) {
				activity.videoView.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	static class VideoDeleteClickListener implements View.OnClickListener {
		private final VideoPlayActivity activity;

		VideoDeleteClickListener(VideoPlayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showDeleteDialog(v);
		}
	}

	/**
	 * Runs on the timer's thread, so the seek bar is moved to the playback position through
	 * progressHandler, on the UI thread.
	 */
	static class VideoProgressTask extends TimerTask {
		private final VideoPlayActivity activity;

		VideoProgressTask(VideoPlayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.progressHandler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread, where the seek bar and video view can be touched.
					activity.progressBar.setProgress(activity.videoView.getCurrentPosition());
				}
			});
		}
	}
}
