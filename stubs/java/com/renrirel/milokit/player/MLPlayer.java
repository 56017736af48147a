/*
 * Stand-in for the clip player (a GL view that replays the recorded camera frames through
 * gpuimage, with the background music). It plays MLGlobalData's clips frame by frame on a Handler
 * timer, each frame after its recorded time stamp, telling the delegate onPlaying(frame, clip) and,
 * after the last frame, onFinishPlayer; it stays at the end until restarted, stopped or moved. A frame is the camera stand-in's picture of that frame's
 * face (see MLAccessory3DRender), 480x480. renderFrame shows a frame and tells onPlaying too; in
 * composition mode it hands the frame's pixels to gpuImageDidRendering (posted a moment later, as
 * the GL thread would), and the first frame is rendered once
 * the player is attached. No sound is played, so the music and audio positions go nowhere.
 */
package com.renrirel.milokit.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrirel.amazingframework.utils.MLSize;
import com.renrirel.gpuimage.GPUImage;
import com.renrirel.gpuimage.GPUImageModel;
import com.renrirel.milokit.accessory.MLAccessory3DRender;
import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.record.MLRecordData;
import com.renrirel.milokit.utils.MLGlobalData;

import java.util.ArrayList;

public class MLPlayer extends FrameLayout
{
	public interface MLPlayerDelegate
	{
		void onFinishPlayer();

		void onPlaying(int frameIndex, int clipIndex);
	}

	public interface MLPlayerCompositionDelegate
	{
		void gpuImageDidRendering(int[] pixels);
	}

	public static final int FRAME_SIZE = 480;

	/** A composition frame is handed on a moment after it is asked for, as from a GL thread. */
	static final long FRAME_TIME_MS = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GPUImage gpuImage;
	private final ImageView screen;

	private MLPlayerDelegate delegate;
	private MLPlayerCompositionDelegate compositionDelegate;
	private boolean playing = false;
	private int frameIndex = 0;

	private final Runnable playTask = new Runnable()
	{
		@Override
		public void run()
		{
			if (!playing)
				return;
			ArrayList records = MLGlobalData.getInstance().getAllRecordData();
			if (frameIndex >= records.size())
			{
				playing = false;
				if (delegate != null)
					delegate.onFinishPlayer();
				return;
			}
			show(drawFrame(frameIndex));
			int shown = frameIndex;
			frameIndex++;
			if (delegate != null)
				delegate.onPlaying(shown, clipIndexOf(shown));
			if (playing)
			{
				long delay = frameIndex < records.size() ? ((MLRecordData) records.get(frameIndex)).getTimeStamp() : 0;
				handler.postDelayed(this, Math.max(1, delay));
			}
		}
	};

	public MLPlayer(Context context)
	{
		super(context);
		gpuImage = new GPUImage(context);
		screen = new ImageView(context);
		screen.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDelegate(MLPlayerDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void setCompositionMode(MLPlayerCompositionDelegate compositionDelegate)
	{
		this.compositionDelegate = compositionDelegate;
		if (isAttachedToWindow())
			renderFrame(0);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (compositionDelegate != null)
			renderFrame(0);
	}

	public GPUImage getGpuImage()
	{
		return gpuImage;
	}

	public void setCameraPosition(boolean front)
	{
		gpuImage.getRenderer().setmModel(new GPUImageModel(new MLSize(640f, 480f), new MLSize(FRAME_SIZE, FRAME_SIZE),
				front ? GPUImage.CameraPosition.Front : GPUImage.CameraPosition.Back));
	}

	// region playback

	public void startPlayer()
	{
		handler.removeCallbacks(playTask);
		frameIndex = 0;
		playing = true;
		handler.post(playTask);
	}

	public void stopPlayer()
	{
		playing = false;
		handler.removeCallbacks(playTask);
		frameIndex = 0;
	}

	public void pausePlayer()
	{
		playing = false;
		handler.removeCallbacks(playTask);
	}

	public void resumePlayer()
	{
		if (playing)
			return;
		playing = true;
		handler.post(playTask);
	}

	public void restartPlayer()
	{
		startPlayer();
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public void onPause()
	{
		pausePlayer();
	}

	// endregion

	// region positions

	public void setBGMPosition(float milliseconds)
	{
	}

	public void seekToAudio(int percent)
	{
	}

	/**
	 * Shows the frame at index and goes on from there when played; in composition mode its pixels
	 * go to the composition delegate.
	 */
	public void renderFrame(int index)
	{
		if (index < 0 || index >= MLGlobalData.getInstance().getAllRecordData().size())
			return;
		frameIndex = index;
		final int[] pixels = drawFrame(index);
		show(pixels);
		if (delegate != null)
			delegate.onPlaying(index, clipIndexOf(index));
		if (compositionDelegate != null)
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					compositionDelegate.gpuImageDidRendering(pixels);
				}
			}, FRAME_TIME_MS);
		}
	}

	// endregion

	private int[] drawFrame(int index)
	{
		MLRecordData record = (MLRecordData) MLGlobalData.getInstance().getAllRecordData().get(index);
		return MLAccessory3DRender.cameraImage(FRAME_SIZE, FRAME_SIZE, record.getTrackerFrameData(), record.isFoundFace());
	}

	private void show(int[] pixels)
	{
		screen.setImageBitmap(Bitmap.createBitmap(pixels, FRAME_SIZE, FRAME_SIZE, Bitmap.Config.ARGB_8888));
	}

	private int clipIndexOf(int frame)
	{
		ArrayList<MLClipModel> clips = MLGlobalData.getInstance().getClips();
		for (int i = 0; i < clips.size(); i++)
		{
			frame -= clips.get(i).getRecordDatas().size();
			if (frame < 0)
				return i;
		}
		return clips.size() - 1;
	}
}
