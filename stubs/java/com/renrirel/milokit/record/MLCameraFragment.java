/*
 * Stand-in for the camera and recorder fragment (the device camera, microphone and face tracker
 * are not here). The camera opens on resume when the CAMERA permission is granted, and its tracker
 * finds one face, still, in the middle of the picture. What is worn lives in accessoryView (the 3D
 * view stand-in); the worn items also show as plain squares over the preview (AccessoryView,
 * StickerView). Recording is real bookkeeping: every FRAME_INTERVAL_MS a frame (an MLRecordData
 * with the time since the previous frame, the face and the camera side) is taken, silence is
 * appended to MLFilePath's MILO_VOICE_PCM (16-bit mono PCM at MLSoundComposer.SAMPLE_RATE) and the
 * delegate hears onRecording; stopRecording adds an MLClipModel with those frames, the worn items,
 * the filter and the foreground to MLGlobalData and calls onStopRecording; finishRecord calls
 * finishCheck. Filter indexes are MLGlobalData's: 0 is no filter, n the pool's filter n - 1.
 */
package com.renrirel.milokit.record;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrirel.amazingframework.tracker.MLTrackerFrameData;
import com.renrirel.amazingframework.utils.MLRect;
import com.renrirel.milokit.accessory.MLAccessory3DRender;
import com.renrirel.milokit.accessory.MLAccessory3DView;
import com.renrirel.milokit.accessory.MLContentData;
import com.renrirel.milokit.accessory.MLIndexPath;
import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.data.sticker.MLStickerData;
import com.renrirel.milokit.filter.MLFilterType;
import com.renrirel.milokit.foreground.MLForegroundDataPool;
import com.renrirel.milokit.utils.MLBeautifyLevels;
import com.renrirel.milokit.utils.MLFacialPart;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLGlobalData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MLCameraFragment extends Fragment
{
	public interface MLCameraDelegate
	{
		void cameraFragmentReady();

		void cameraOpenFailed();

		void onRecording(float pastSeconds);

		void onStopRecording(float seconds);

		void finishCheck();
	}

	/**
	 * Heard by the hosting activity when it implements it.
	 */
	public interface AccessoryChangedListener
	{
		void accessoryRemoved(MLFacialPart part);

		void stickerRemoved();

		void accessoryChanged(MLFacialPart part, int index, boolean useHighlight);

		void stickerChanged(int index, boolean useHighlight);
	}

	public interface MLCameraTrackerManager
	{
		/** The tracker found the face (true) or lost it (false). */
		void faceDetected(boolean detected);
	}

	public interface ScreenInteractionGestureListener
	{
		void onScreenTapped();

		void onScreenSwiped(boolean toLeft);
	}

	/**
	 * The callbacks of the camera's own tutorial, registered with setTutorialDelegate. Step 1
	 * starts at once, step 2 when a content is put on, step 3 on the next swipe, and step 3
	 * finishes when the next recording stops; finishTutorial ends it.
	 */
	public interface MLCameraFragmentTutorialDelegate
	{
		void tutorialFinished();

		void tutorialStep1Started();

		void tutorialStep2Started();

		void tutorialStep3Started();

		void tutorialStep3Finished();
	}

	/** A worn accessory shown over the preview. */
	public static class AccessoryView extends View
	{
		public AccessoryView(Context context, int color)
		{
			super(context);
			setBackgroundColor(color);
			setVisibility(GONE);
		}
	}

	/** The worn sticker shown over the preview. */
	public static class StickerView extends View
	{
		public StickerView(Context context)
		{
			super(context);
			setBackgroundColor(0xFFFDD835);
			setVisibility(GONE);
		}
	}

	public static final long FRAME_INTERVAL_MS = 50;

	/** The stand-in tracker's face: eyes, nose tip and mouth as shares of the picture. */
	private static final float[] FACE_POINTS = { 0.4f, 0.42f, 0.6f, 0.42f, 0.5f, 0.52f, 0.5f, 0.62f };

	public boolean isRecording = false;
	public int tempFilterIndex = 0;
	public MLAccessory3DView accessoryView;

	/** The foreground worn (null for none) and the beautify level, as last set. */
	public MLStickerData foreground;
	public MLBeautifyLevels.MLBeautifyLevel beautifyLevel = MLBeautifyLevels.level3;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<Runnable> pendingUntilAttached = new ArrayList<Runnable>();

	private int trackerWidth = 480;
	private int trackerHeight = 480;
	private boolean frontCamera = true;
	private boolean flashOn = false;
	private boolean cameraOpen = false;
	private boolean listenerEnabled = true;

	private MLCameraDelegate delegate;
	private AccessoryChangedListener accessoryChangedListener;
	private MLAccessory3DView.MLAccessory3DViewMonitor accessoryMonitor;
	private MLAccessory3DView.MLTriggerMonitor triggerMonitor;
	private MLAccessory3DView.MLAccessory3DViewDataSource dataSource;
	private MLCameraTrackerManager trackerManager;
	private ScreenInteractionGestureListener gestureListener;

	private MLCameraFragmentTutorialDelegate tutorialDelegate;
	private int tutorialStep = 0;

	private AccessoryView[] accessoryViews;
	private StickerView stickerView;

	private ArrayList recordDatas;
	private long recordStart;
	private long lastFrameTime;
	private long voiceBytes;

	private final Runnable frameTask = new Runnable()
	{
		@Override
		public void run()
		{
			if (!isRecording)
				return;
			takeFrame();
			if (delegate != null)
				delegate.onRecording((SystemClock.uptimeMillis() - recordStart) / 1000f);
			if (isRecording)
				handler.postDelayed(this, FRAME_INTERVAL_MS);
		}
	};

	public static MLCameraFragment createInstance()
	{
		return new MLCameraFragment();
	}

	// region set-up

	public void initTracker(int width, int height)
	{
		trackerWidth = width;
		trackerHeight = height;
		if (accessoryView != null)
			accessoryView.viewFrame = new MLRect(0, 0, width, height);
	}

	public void setDelegate(MLCameraDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void setAccessoryMonitor(MLAccessory3DView.MLAccessory3DViewMonitor accessoryMonitor)
	{
		this.accessoryMonitor = accessoryMonitor;
	}

	public void setTriggerMonitor(MLAccessory3DView.MLTriggerMonitor triggerMonitor)
	{
		this.triggerMonitor = triggerMonitor;
		if (accessoryView != null)
			accessoryView.setTriggerMonitor(triggerMonitor);
	}

	public void setDataSource(MLAccessory3DView.MLAccessory3DViewDataSource dataSource)
	{
		this.dataSource = dataSource;
		if (accessoryView != null)
			accessoryView.setDataSource(dataSource);
	}

	public void setTrackerManager(MLCameraTrackerManager trackerManager)
	{
		this.trackerManager = trackerManager;
	}

	public void setScreenInteractionGestureListener(ScreenInteractionGestureListener gestureListener)
	{
		this.gestureListener = gestureListener;
	}

	protected MLAccessory3DView createAccessoryView(Context context)
	{
		return new MLAccessory3DView(context);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof AccessoryChangedListener)
			accessoryChangedListener = (AccessoryChangedListener) context;
		if (accessoryView == null)
		{
			accessoryView = createAccessoryView(context);
			accessoryView.viewFrame = new MLRect(0, 0, trackerWidth, trackerHeight);
			accessoryView.setMonitor(new WornItemsMonitor());
			accessoryView.setDataSource(dataSource);
			accessoryView.setTriggerMonitor(triggerMonitor);
			accessoryView.setEnableListener(listenerEnabled);
		}
		for (Runnable pending : pendingUntilAttached)
			pending.run();
		pendingUntilAttached.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = inflater.getContext();
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0xFF3C3C46);

		if (accessoryView.getParent() != null)
			((ViewGroup) accessoryView.getParent()).removeView(accessoryView);
		root.addView(accessoryView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		int size = trackerWidth / 8;
		accessoryViews = new AccessoryView[] { new AccessoryView(context, 0xFFE53935), new AccessoryView(context, 0xFF1E88E5),
				new AccessoryView(context, 0xFF43A047) };
		float[][] places = { { FACE_POINTS[4], FACE_POINTS[1] - 0.2f }, { FACE_POINTS[4], FACE_POINTS[1] },
				{ FACE_POINTS[4], FACE_POINTS[5] } };
		for (int i = 0; i < accessoryViews.length; i++)
			root.addView(accessoryViews[i], placedAt(size, places[i][0], places[i][1]));
		stickerView = new StickerView(context);
		root.addView(stickerView, placedAt(size, 0.5f, 0.85f));

		final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				if (gestureListener != null)
					gestureListener.onScreenTapped();
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				if (Math.abs(velocityX) > Math.abs(velocityY))
					screenSwiped(velocityX < 0);
				return false;
			}
		});
		accessoryView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (listenerEnabled)
					gestures.onTouchEvent(event);
				return false;
			}
		});
		refreshItemViews();
		return root;
	}

	private FrameLayout.LayoutParams placedAt(int size, float x, float y)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		params.leftMargin = Math.round(x * trackerWidth - size / 2f);
		params.topMargin = Math.round(y * trackerHeight - size / 2f);
		return params;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				openCamera();
			}
		});
	}

	private void openCamera()
	{
		Activity activity = getActivity();
		if (activity == null || !isResumed())
			return;
		if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			cameraOpen = false;
			if (delegate != null)
				delegate.cameraOpenFailed();
			return;
		}
		cameraOpen = true;
		accessoryView.calibrate(trackFace(), true);
		if (trackerManager != null)
			trackerManager.faceDetected(true);
		if (delegate != null)
			delegate.cameraFragmentReady();
	}

	@Override
	public void onPause()
	{
		if (isRecording)
			stopRecording();
		cameraOpen = false;
		super.onPause();
	}

	// endregion

	// region camera

	/**
	 * Switches between the front and back camera; the flash goes off. Returns true for front.
	 */
	public boolean toggleCamera()
	{
		frontCamera = !frontCamera;
		flashOn = false;
		if (cameraOpen && trackerManager != null)
			trackerManager.faceDetected(true);
		return frontCamera;
	}

	/**
	 * Turns the flash on or off. Returns true when it is on.
	 */
	public boolean setFlashMode()
	{
		flashOn = !flashOn;
		return flashOn;
	}

	/** The stand-in tracker's result for the current frame. */
	private MLTrackerFrameData trackFace()
	{
		return new MLTrackerFrameData(FACE_POINTS.clone(), new float[6]);
	}

	/**
	 * The camera's picture as it is now, with the worn items, at the tracker's size.
	 */
	public Bitmap capturePhoto()
	{
		MLTrackerFrameData face = trackFace();
		int[] pixels = MLAccessory3DRender.cameraImage(trackerWidth, trackerHeight, face, true);
		MLAccessory3DRender.drawItems(pixels, trackerWidth, trackerHeight, face, true, accessoryView.getWornTypes(),
				accessoryView.getStickerLocation(), accessoryView.viewFrame);
		return Bitmap.createBitmap(pixels, trackerWidth, trackerHeight, Bitmap.Config.ARGB_8888);
	}

	// endregion

	// region recording

	public void startRecording()
	{
		if (isRecording)
			return;
		isRecording = true;
		recordDatas = new ArrayList();
		recordStart = SystemClock.uptimeMillis();
		lastFrameTime = recordStart;
		voiceBytes = 0;
		handler.postDelayed(frameTask, FRAME_INTERVAL_MS);
	}

	public void stopRecording()
	{
		if (!isRecording)
			return;
		isRecording = false;
		handler.removeCallbacks(frameTask);
		if (recordDatas.isEmpty() || SystemClock.uptimeMillis() > lastFrameTime)
			takeFrame();

		float seconds = (lastFrameTime - recordStart) / 1000f;
		MLClipModel clip = new MLClipModel(recordDatas, seconds, voiceBytes);
		clip.setHatIndex(accessoryView.getCurrentHatIndex());
		clip.setEyesIndex(accessoryView.getCurrentEyeIndex());
		clip.setNoseIndex(accessoryView.getCurrentNoseIndex());
		clip.setStickerIndex(accessoryView.getCurrentStickerIndex());
		clip.setStickerLocation(accessoryView.getStickerLocation());
		clip.setContentData(accessoryView.getContentData());
		clip.setFilterIndex(MLGlobalData.getInstance().getCurrentFilterIndex());
		clip.setFgFilter(foreground);
		MLGlobalData.getInstance().addClip(clip);

		if (delegate != null)
			delegate.onStopRecording(seconds);
		if (tutorialStep == 3)
		{
			tutorialStep = 4;
			tutorialDelegate.tutorialStep3Finished();
		}
	}

	/**
	 * Stops a recording under way, then asks the delegate to check the clips and move on.
	 */
	public void finishRecord()
	{
		if (isRecording)
			stopRecording();
		if (delegate != null)
			delegate.finishCheck();
	}

	/** Records one frame and the voice since the previous one. */
	private void takeFrame()
	{
		long now = SystemClock.uptimeMillis();
		recordDatas.add(new MLRecordData(now - lastFrameTime, true, frontCamera, trackFace()));
		appendSilence((now - recordStart) * MLSoundComposer.SAMPLE_RATE / 1000 * 2 - voiceBytes);
		lastFrameTime = now;
	}

	private void appendSilence(long bytes)
	{
		if (bytes <= 0 || MLFilePath.getInstance() == null)
			return;
		try
		{
			FileOutputStream out = new FileOutputStream(MLFilePath.getInstance().MILO_VOICE_PCM, true);
			out.write(new byte[(int) bytes]);
			out.close();
			voiceBytes += bytes;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// endregion

	// region v1 items

	public void setSelectedAccessoryIndex(int index, MLFacialPart part)
	{
		accessoryView.loadAccessory(index, part, true);
	}

	public void setSelectedStickerIndex(int index)
	{
		accessoryView.loadSticker(index, true);
	}

	protected void onRefreshStickerView(StickerView view, int index)
	{
	}

	protected void onRefreshAccessoryView(AccessoryView view, int index, MLFacialPart part)
	{
	}

	// endregion

	// region v2 contents

	/**
	 * Puts on the content at indexPath with the filter set in tempFilterIndex.
	 */
	public void addContent(final MLIndexPath indexPath, final boolean removePrevContent)
	{
		if (accessoryView == null)
		{
			pendingUntilAttached.add(new Runnable()
			{
				@Override
				public void run()
				{
					addContent(indexPath, removePrevContent);
				}
			});
			return;
		}
		MLGlobalData.getInstance().setCurrentFilterIndex(tempFilterIndex);
		accessoryView.addContent(indexPath, removePrevContent);
	}

	/**
	 * Puts on a content that no index path names; limited tells it is a limited content.
	 */
	public void addContent(final MLContentData contentData, final boolean removePrevContent, boolean limited)
	{
		if (accessoryView == null)
		{
			pendingUntilAttached.add(new Runnable()
			{
				@Override
				public void run()
				{
					accessoryView.addContent(contentData, removePrevContent);
				}
			});
			return;
		}
		accessoryView.addContent(contentData, removePrevContent);
	}

	public void removeContent(boolean eraseMode)
	{
		accessoryView.removeAll(false, eraseMode);
	}

	public void resetContents()
	{
		accessoryView.removeAll(false, false);
	}

	public void setAccessoryVisiblity(boolean visible)
	{
		accessoryView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setEnabledListener(boolean enabled)
	{
		listenerEnabled = enabled;
		if (accessoryView != null)
			accessoryView.setEnableListener(enabled);
	}

	// endregion

	// region filters

	/** v2: the pool's filter at index. */
	public void setFilter(int index)
	{
		MLGlobalData.getInstance().setCurrentFilterIndex(index + 1);
	}

	/** v1: a filter by MLGlobalData's index, 0 for none. */
	public void setFilter(MLFilterType type, int index)
	{
		MLGlobalData.getInstance().setCurrentFilterIndex(index);
	}

	public void removeFilter()
	{
		MLGlobalData.getInstance().setCurrentFilterIndex(0);
	}

	public void setForeground(int index)
	{
		foreground = MLForegroundDataPool.getInstance(getActivity()).getData(index);
	}

	public void removeForeground()
	{
		foreground = null;
	}

	public void setBeautifyLevel(MLBeautifyLevels.MLBeautifyLevel level)
	{
		beautifyLevel = level;
	}

	// endregion

	// region tutorial

	public void setTutorialDelegate(MLCameraFragmentTutorialDelegate tutorialDelegate)
	{
		this.tutorialDelegate = tutorialDelegate;
		tutorialStep = 1;
		tutorialDelegate.tutorialStep1Started();
	}

	/**
	 * Ends the tutorial, skipped or done; its delegate hears tutorialFinished.
	 */
	public void finishTutorial(boolean skipped)
	{
		MLCameraFragmentTutorialDelegate finished = tutorialDelegate;
		tutorialDelegate = null;
		tutorialStep = 0;
		if (finished != null)
			finished.tutorialFinished();
	}

	private void screenSwiped(boolean toLeft)
	{
		if (gestureListener != null)
			gestureListener.onScreenSwiped(toLeft);
		if (tutorialStep == 2)
		{
			tutorialStep = 3;
			tutorialDelegate.tutorialStep3Started();
		}
	}

	// endregion

	private void refreshItemViews()
	{
		if (accessoryViews == null)
			return;
		int[] indexes = { accessoryView.getCurrentHatIndex(), accessoryView.getCurrentEyeIndex(), accessoryView.getCurrentNoseIndex() };
		for (int i = 0; i < accessoryViews.length; i++)
			accessoryViews[i].setVisibility(indexes[i] != -1 ? View.VISIBLE : View.GONE);
		stickerView.setVisibility(accessoryView.getCurrentStickerIndex() != -1 ? View.VISIBLE : View.GONE);
	}

	private AccessoryView accessoryViewOf(MLFacialPart part)
	{
		if (accessoryViews == null || part == MLFacialPart.None)
			return null;
		return accessoryViews[part.ordinal() - 1];
	}

	/**
	 * Shows the worn items over the preview and passes each change on.
	 */
	private class WornItemsMonitor implements MLAccessory3DView.MLAccessory3DViewMonitor
	{
		@Override
		public void accessoryChanged(MLFacialPart part, int index, boolean useHighlight)
		{
			refreshItemViews();
			onRefreshAccessoryView(accessoryViewOf(part), index, part);
			if (accessoryChangedListener != null)
				accessoryChangedListener.accessoryChanged(part, index, useHighlight);
			if (accessoryMonitor != null)
				accessoryMonitor.accessoryChanged(part, index, useHighlight);
		}

		@Override
		public void accessoryRemoved(MLFacialPart part)
		{
			refreshItemViews();
			onRefreshAccessoryView(null, -1, part);
			if (accessoryChangedListener != null)
				accessoryChangedListener.accessoryRemoved(part);
			if (accessoryMonitor != null)
				accessoryMonitor.accessoryRemoved(part);
		}

		@Override
		public void stickerChanged(int index, boolean useHighlight)
		{
			refreshItemViews();
			onRefreshStickerView(stickerView, index);
			if (accessoryChangedListener != null)
				accessoryChangedListener.stickerChanged(index, useHighlight);
			if (accessoryMonitor != null)
				accessoryMonitor.stickerChanged(index, useHighlight);
		}

		@Override
		public void stickerRemoved()
		{
			refreshItemViews();
			onRefreshStickerView(null, -1);
			if (accessoryChangedListener != null)
				accessoryChangedListener.stickerRemoved();
			if (accessoryMonitor != null)
				accessoryMonitor.stickerRemoved();
		}

		@Override
		public void contentChanged(MLIndexPath indexPath, MLContentData contentData)
		{
			if (accessoryMonitor != null)
				accessoryMonitor.contentChanged(indexPath, contentData);
			if (tutorialStep == 1 && contentData.size() > 0)
			{
				tutorialStep = 2;
				tutorialDelegate.tutorialStep2Started();
			}
		}

		@Override
		public void bubbleTapped(String text)
		{
			if (accessoryMonitor != null)
				accessoryMonitor.bubbleTapped(text);
		}
	}
}
