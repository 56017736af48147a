/*
 * Shows one help page with a looping video, a title and a description for the entry chosen by
 * position. The constructor inflates the layout, styles this container and then binds the video
 * and texts.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrirel.milo.R;

public class HelpView extends LinearLayout{
	
	private Context context;
	private int position;
	VideoView videoView;
	/**
	 * These three arrays are indexed in parallel, so position must be 0 to 2.
	 */
	private final int[] videoResIds = {
			R.raw.help_added,R.raw.help_edit,R.raw.help_delete
	};
	private final String[] titles = {
			"添加道具","编辑道具","删除道具"
	};
	/**
	 * Field initializers run after super(context), so getContext() already returns the context
	 * here.
	 */
	private final String[] descriptions = {
			getContext().getString(R.string.help_add_description),
			getContext().getString(R.string.help_edit_description),
			getContext().getString(R.string.help_del_description)
	};
	
	public HelpView(Context context, int position) {
		super(context);
		this.context = context;
		this.position = position;
		LayoutInflater.from(this.context).inflate(R.layout.view_help,this,true);
		setupLayout();
		bindContent();
	}

	private void setupLayout(){
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(Color.WHITE);
	}
	
	private void bindContent(){
		videoView = (VideoView) findViewById(R.id.videoView);
		// Builds a resource URI from the package name and the raw resource id.
		final String uriPath = "android.resource://com.renrirel.milo/"+videoResIds[position];
		// Places the video surface above the window so it is not hidden behind this view.
		videoView.setZOrderOnTop(true);
		videoView.setVideoURI(Uri.parse(uriPath));
		videoView.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reloads and restarts the same video when playback completes, alongside the
				// looping flag set when it is prepared.
				videoView.setVideoURI(Uri.parse(uriPath));
				videoView.start();
			}
		});
		((TextView)findViewById(R.id.help_view_title_tv)).setText(this.titles[position]);
		((TextView)findViewById(R.id.help_view_description_tv)).setText(descriptions[position]);
	}
	
	
	
}
