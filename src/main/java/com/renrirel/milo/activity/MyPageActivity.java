/*
 * Shows the user's .mp4 videos from the milo folder on external storage in a grid, each cell with
 * a thumbnail and an m:ss duration, above the signed-in social profile. onCreate, and each
 * onResume once the views are bound, start a VideoLoader thread. It lists and sorts the files and
 * reads their durations, then on the UI thread stores both arrays in the activity and re-attaches
 * MyPageAdapter, which reads those shared arrays by position. When the folder can't be listed, the
 * names array holds one "no video" string, and the loader, click listener and adapter each check
 * for it. Back navigation depends on the "CurrentActivity" extra read in onCreate.
 */
package com.renrirel.milo.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.util.ViewHolder;
import com.renrirel.milo.utils.SnsGetWeiboUserInfo;
import com.renrirel.milo.utils.SnsGetWeixinUserInfo;
import com.renrirel.milo.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

public class MyPageActivity extends MLActivity implements View.OnClickListener {
	/**
	 * Ends with a slash because bare file names are appended to it when reading durations and
	 * loading thumbnails.
	 */
	final String rootDir = Environment.getExternalStorageDirectory() + "/milo/";
	private final String thumbDir = Environment.getExternalStorageDirectory() + "/milo/.thumb/";
	GridView videoGrid;
	MyPageAdapter adapter;
	LinearLayout infoLayout;
	private CircleImageView avatarView;
	/**
	 * Replaced only on the UI thread by VideoLoader and null until the first load finishes; the
	 * adapter and click listener index it by grid position, and durations runs parallel to it, or
	 * is null for the placeholder.
	 */
	String[] videoFileNames = null;
	String[] durations = null;
	private String[] cachedNames = null;
	/**
	 * Copied from the "CurrentActivity" intent extra; stays 0 when the intent has no extras.
	 */
	private int currentActivity;
	private Runnable loadRunnable = new VideoLoader(MyPageActivity.this);

	private String formatDuration(long duration)
	{
		StringBuilder stringBuilder = new StringBuilder();
		// Input is in milliseconds and hours are dropped: 125000 gives 2 min and 5 s, so "2:05",
		// and 3725000 (1 h 2 min 5 s) also gives "2:05".
		int min1 =  (int) ((duration%(1000*60*60))/(1000*60));
		int sec1 =  (int) ((duration%(1000*60*60))%(1000*60)/1000);
		stringBuilder.append(String.format("%01d", min1));
		stringBuilder.append(":");
		stringBuilder.append(String.format("%02d", sec1));
		return stringBuilder.toString();

	}

	private void initViews(){
		videoGrid = (GridView) findViewById(R.id.page_video_grid);
		// The adapter is not attached here; VideoLoader attaches it after videoFileNames is set,
		// so getCount never sees a null array.
		adapter = new MyPageAdapter(this, getBaseContext());
		infoLayout = (LinearLayout) findViewById(R.id.page_user_info);
		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);

		// Listing the folder and reading metadata touch storage, so they run off the UI thread.
		Thread mThread = new Thread(loadRunnable);
		mThread.start();
	}


	private void playVideo(int position){
		Intent intent = new Intent(MyPageActivity.this, VideoPlayActivity.class);
		intent.putExtra("videoFileName",videoFileNames[position]);
		startActivity(intent);
	}
	private void openActivity(Class activityName) {
		Intent intent = new Intent(MyPageActivity.this, activityName);
		startActivity(intent);
	}

	private String[] extractDurations(String[] filenames)
	{
		String[] durations = new String[filenames.length];
		for (int i =0; i< filenames.length; i++) {
			// Each file gets its own retriever, released before the next file is opened.
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(rootDir + filenames[i]);
			// The duration metadata is a millisecond count in text form and is parsed here before
			// formatting.
			Integer duration = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			try {
				mediaMetadataRetriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			durations[i] = formatDuration(duration);
		}
		return durations;
	}

	private void setListeners() {
		findViewById(R.id.mypage_help).setOnClickListener(this);
		findViewById(R.id.mypage_setting).setOnClickListener(this);
		findViewById(R.id.mypage_store).setOnClickListener(this);
		videoGrid.setOnItemClickListener(new VideoItemClickListener(MyPageActivity.this));
	}

	private void refreshUserProfile() {
		// The avatar and the name are each chosen separately: Weixin data first, then Weibo, then
		// the app defaults.
		if (SnsGetWeixinUserInfo.wxGetPhotoURL(this) != null) {
			Glide
				.with(this)
				.load(SnsGetWeixinUserInfo.wxGetPhotoURL(this))
				.fitCenter()
				.into(avatarView);
		} else if (SnsGetWeiboUserInfo.wbGetProfileImage(MyPageActivity.this) != null) {
			Glide
				.with(this)
				.load(SnsGetWeiboUserInfo.wbGetProfileImage(this))
				.fitCenter()
				.into(avatarView);
		}else {
			avatarView.setImageResource(R.drawable.avatar_default);
		}

		if (SnsGetWeixinUserInfo.wxGetNickName(this) != null) {
			((TextView) findViewById(R.id.username)).setText(SnsGetWeixinUserInfo.wxGetNickName(this));
			((TextView) findViewById(R.id.user_id)).setText(getString(R.string.sns_logined_wx));
		}else if (SnsGetWeiboUserInfo.wbGetName(this) != null){
			((TextView) findViewById(R.id.username)).setText(SnsGetWeiboUserInfo.wbGetName(this));
			((TextView) findViewById(R.id.user_id)).setText(getString(R.string.sns_logined_wb));
		}else {
			((TextView) findViewById(R.id.username)).setText(getResources().getString(R.string.app_name));
			((TextView) findViewById(R.id.user_id)).setText(getString(R.string.sns_tips));
		}
	}

	private void navigateBack() {
		if (currentActivity == 1) {
			Intent backIntent =new Intent(MyPageActivity.this,MainActivity.class);
			// If a MainActivity is already in the task, CLEAR_TOP removes the activities above it
			// instead of stacking a new one.
			backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backIntent);
		} else {
			finish();
		}
	}

	/**
	 * Returns file names in descending lexical order, an empty array for an empty folder, or the
	 * one-element "no video" placeholder on any exception.
	 */
	final String[] listVideoFiles(){
		String[] result;
		try{
			VideoFileFilter videoFileFilter = new VideoFileFilter(this);
			File f = new File(rootDir);
			File[] videoFiles = f.listFiles(videoFileFilter);
			// listFiles returns null when rootDir is not a readable directory, so this line throws
			// and the catch below takes over.
			result = new String[videoFiles.length];
			for (int i=0; i < videoFiles.length; i++)
			{
				result[i] = videoFiles[i].getName();
			}
			// newest names first
			Arrays.sort(result);
			Collections.reverse(Arrays.asList(result));
		}
		catch (Exception e){
			result = new String[] {getString(R.string.no_video)};
		}
		return result;
	}
	public void goBack(View view) {
		navigateBack();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		navigateBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mypage_help:
				openActivity(HelpActivity.class);
				break;
			case R.id.mypage_setting:
				openActivity(SettingActivity.class);
				break;
			case R.id.mypage_store:
				openActivity(StoreActivity.class);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypage);

		initViews();
		setListeners();
		try{
			Intent intent = getIntent();
			// getExtras returns null when no extras were sent; the resulting NullPointerException
			// is swallowed and currentActivity stays 0, so navigateBack just finishes.
			currentActivity = intent.getExtras().getInt("CurrentActivity");
		}
		catch(NullPointerException e){
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// infoLayout is only null before initViews has run. onCreate already starts one load,
		// so resuming starts another scan.
		if (infoLayout != null){
			infoLayout.setVisibility(View.VISIBLE);
			Thread mThread = new Thread(loadRunnable);
			mThread.start();
		}
		//This block is used for UMENG Analytics to get user-activity info.
		MobclickAgent.onResume(this);
		refreshUserProfile();
	}

	/**
	 * Lists the videos and their durations off the UI thread, then shows them in the grid. The
	 * "no video" placeholder has no duration to read.
	 */
	static class VideoLoader implements Runnable {
		private final MyPageActivity activity;

		VideoLoader(MyPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			final String[] names = activity.listVideoFiles();
			// The placeholder is not a file, so no durations are read for it; an empty list still
			// goes through extractDurations and yields an empty array.
			final String[] durations = names.length > 0 && names[0].equals(activity.getString(R.string.no_video))
					? null : activity.extractDurations(names);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both arrays are set before setAdapter, so the grid rebuilds against a
					// matching pair of names and durations.
					activity.videoFileNames = names;
					activity.durations = durations;
					activity.videoGrid.setAdapter(activity.adapter);
				}
			});
		}
	}

	/**
	 * Accepts the .mp4 files of rootDir.
	 */
	static class VideoFileFilter implements FileFilter {
		private final MyPageActivity activity;

		VideoFileFilter(MyPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean accept(File file) {
			// Only regular files qualify, and the suffix match is case-sensitive, so a name ending
			// in ".MP4" is skipped.
			return file.isFile() && file.getName().endsWith(".mp4");
		}
	}

	/**
	 * Opens the tapped video; the "no video" placeholder cell opens nothing.
	 */
	static class VideoItemClickListener implements AdapterView.OnItemClickListener {
		private final MyPageActivity activity;

		VideoItemClickListener(MyPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Grid positions match indexes in videoFileNames because the adapter serves that array
			// in order.
			if (!activity.videoFileNames[0].equals(activity.getString(R.string.no_video))) {
				activity.playVideo(position);
			}
		}
	}

	public static class MyPageAdapter
		extends BaseAdapter
	{
		final MyPageActivity activity;
		private Context context;
		private int screenWidth;
		private int spacing;

		public MyPageAdapter(MyPageActivity myPageActivity, Context baseContext)
		{
			activity = myPageActivity;
			context = baseContext;
			// Cells are square at a third of the screen width minus the spacing: a 1080-pixel
			// screen with 12 spacing gives 348-pixel cells.
			screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			spacing = ((int)activity.getResources().getDimension(2131230812));
		}

		public int getCount()
		{
			return activity.videoFileNames.length;
		}

		public Object getItem(int position)
		{
			return activity.videoFileNames[position];
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			// Recycled views already carry the cell size, so layout params are set only on a fresh
			// inflate.
			if (convertView == null)
			{
				view = LayoutInflater.from(context).inflate(2130968631, parent, false);
				view.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3 - spacing, screenWidth / 3 - spacing));
			}
			ImageView imageView = (ImageView)ViewHolder.get(view, 2131558652);
			TextView textView = (TextView)ViewHolder.get(view, 2131558653);
			// For the placeholder there is no file and durations is null, so the cell is left as
			// inflated.
			if (!activity.videoFileNames[0].equals(activity.getBaseContext().getString(2131165219)))
			{
				Glide.with(context).load(activity.rootDir + activity.videoFileNames[position]).asBitmap().fitCenter().into(imageView);
				textView.setText(activity.durations[position]);
			}
			return view;
		}
	}
}
