/*
 * Stand-in for the 3D accessory view (a GL scene that puts the worn items on the tracked face).
 * It keeps what is worn, as the callers read it back: the hat, eyes, nose and sticker indexes of
 * the v1 pools, the sticker's location, and the v2 contents with their index path. It tells its
 * monitor about each change. In COMPOSITION mode each calibrateByComposition renders a 480x480
 * frame of the items on that frame's face for the render's delegate; calibrate keeps nothing. A drag
 * that starts on the sticker moves it (the moved listener hears of it); a horizontal fling shows
 * the next content of the index path's category; a tap while an item with a speech bubble is worn
 * tells the monitor the bubble's text, and setBubbleText gives it a new one. See MLAccessory3DRender for the drawing.
 */
package com.renrirel.milokit.accessory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.renrirel.amazingframework.tracker.MLTrackerFrameData;
import com.renrirel.amazingframework.utils.MLRect;
import com.renrirel.milokit.data.MLItemData;
import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.combo.MLComboData;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;
import com.renrirel.milokit.data.sticker.MLStickerLocation;
import com.renrirel.milokit.utils.MLFacialPart;

import java.util.ArrayList;

public class MLAccessory3DView extends SurfaceView
{
	public enum MLAccessoryViewMode
	{
		PREVIEW, COMPOSITION
	}

	/**
	 * Hears of every change to what is worn.
	 */
	public interface MLAccessory3DViewMonitor
	{
		void accessoryChanged(MLFacialPart part, int index, boolean useHighlight);

		void accessoryRemoved(MLFacialPart part);

		void stickerChanged(int index, boolean useHighlight);

		void stickerRemoved();

		/** A content was added or removed: the index path shown (null when none) and all that is worn. */
		void contentChanged(MLIndexPath indexPath, MLContentData contentData);

		/** A worn item with a speech bubble was tapped: the bubble's text. */
		default void bubbleTapped(String text)
		{
		}
	}

	/**
	 * Hears of the expressions that set off the shown content (its items' triggers).
	 */
	public interface MLTriggerMonitor
	{
		void triggersChanged(MLIndexPath indexPath, ArrayList triggers);
	}

	public interface MLAccessoryMovedListener
	{
		void stickerMoved(MLStickerLocation location);
	}

	/**
	 * Hands the 3D view its contents: packages (categories) of items, addressed by MLIndexPath.
	 */
	public interface MLAccessory3DViewDataSource
	{
		public int getPackageSize(int pid);

		public MLContentData getItem(MLIndexPath indexPath);
	}

	public static final int COMPOSITION_SIZE = 480;

	public MLRect viewFrame;
	public MLAccessory3DRender render = new MLAccessory3DRender();
	protected MLIndexPath indexPath;

	private final MLAccessoryViewMode mode;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GestureDetector gestureDetector;

	private MLAccessory3DViewDataSource dataSource;
	private MLAccessory3DViewMonitor monitor;
	private MLTriggerMonitor triggerMonitor;
	private MLAccessoryMovedListener movedListener;

	private int hatIndex = -1;
	private int eyeIndex = -1;
	private int noseIndex = -1;
	private int stickerIndex = -1;
	private MLStickerLocation stickerLocation;
	private ArrayList<MLContentData> contents = new ArrayList<MLContentData>();

	private boolean listenerEnabled = true;
	private boolean paused = false;
	private boolean sceneReady = false;
	private boolean draggingSticker = false;

	public MLAccessory3DView(Context context)
	{
		this(context, MLAccessoryViewMode.PREVIEW);
	}

	public MLAccessory3DView(Context context, MLAccessoryViewMode mode)
	{
		super(context);
		this.mode = mode;
		gestureDetector = new GestureDetector(context, new TouchHandler());
	}

	public void setDataSource(MLAccessory3DViewDataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	public void setMonitor(MLAccessory3DViewMonitor monitor)
	{
		this.monitor = monitor;
	}

	public void setTriggerMonitor(MLTriggerMonitor triggerMonitor)
	{
		this.triggerMonitor = triggerMonitor;
	}

	public void setMovedListener(MLAccessoryMovedListener movedListener)
	{
		this.movedListener = movedListener;
	}

	public void setEnableListener(boolean enabled)
	{
		listenerEnabled = enabled;
	}

	public void pause()
	{
		paused = true;
	}

	public void onResume()
	{
		paused = false;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (!sceneReady)
		{
			sceneReady = true;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (render.delegate != null)
						render.delegate.accessory3DRenderDidReadyCreateScene();
				}
			});
		}
	}

	// region face

	public void calibrate(MLTrackerFrameData frameData)
	{
	}

	public void calibrate(MLTrackerFrameData frameData, boolean found)
	{
	}

	/**
	 * In COMPOSITION mode, renders the items on this frame's face and hands the 480x480 frame to
	 * the render's delegate (posted a moment later, as a render thread would).
	 */
	public void calibrateByComposition(MLTrackerFrameData frameData, boolean found)
	{
		if (mode != MLAccessoryViewMode.COMPOSITION || paused)
			return;

		final int[] pixels = new int[COMPOSITION_SIZE * COMPOSITION_SIZE];
		MLAccessory3DRender.drawItems(pixels, COMPOSITION_SIZE, COMPOSITION_SIZE, frameData, found, getWornTypes(), stickerLocation, viewFrame);
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (render.delegate != null)
					render.delegate.accessory3DrenderDidRendering(pixels);
			}
		}, 1);
	}

	// endregion

	// region v1: items by pool index

	public void loadAccessory(int index, MLFacialPart part, boolean highlight)
	{
		switch (part)
		{
			case Hat:
				hatIndex = index;
				break;
			case Eye:
				eyeIndex = index;
				break;
			case Nose:
				noseIndex = index;
				break;
			default:
				return;
		}
		if (monitor != null)
			monitor.accessoryChanged(part, index, highlight);
	}

	public void loadSticker(int index, boolean highlight)
	{
		stickerIndex = index;
		if (monitor != null)
			monitor.stickerChanged(index, highlight);
	}

	public void removeHat(boolean notify)
	{
		removeAccessory(MLFacialPart.Hat, notify);
	}

	public void removeEye(boolean notify)
	{
		removeAccessory(MLFacialPart.Eye, notify);
	}

	public void removeNose(boolean notify)
	{
		removeAccessory(MLFacialPart.Nose, notify);
	}

	private void removeAccessory(MLFacialPart part, boolean notify)
	{
		if (part == MLFacialPart.Hat)
			hatIndex = -1;
		else if (part == MLFacialPart.Eye)
			eyeIndex = -1;
		else
			noseIndex = -1;
		if (notify && monitor != null)
			monitor.accessoryRemoved(part);
	}

	/**
	 * resetLocation also forgets where the sticker was moved to.
	 */
	public void removeSticker(boolean notify, boolean resetLocation)
	{
		stickerIndex = -1;
		if (resetLocation)
			stickerLocation = null;
		if (notify && monitor != null)
			monitor.stickerRemoved();
	}

	public void removeAccessories(boolean notify)
	{
		removeHat(notify);
		removeEye(notify);
		removeNose(notify);
		removeSticker(notify, true);
	}

	/**
	 * Wears the combo's members, found by assetName in the pools; a part the combo lacks is taken
	 * off.
	 */
	public void setCombo(MLComboData combo)
	{
		MLAccessoryDataPool accessories = MLAccessoryDataPool.getInstance(getContext());
		int[] indexes = { accessories.indexByAssetName("hat", combo.hatName),
				accessories.indexByAssetName("eyes", combo.eyeName),
				accessories.indexByAssetName("nose", combo.noseName),
				MLStickerDataPool.getInstance(getContext()).indexByAssetName(combo.stickerName) };
		wear(indexes, true);
	}

	/**
	 * Wears the given hat, eyes, nose and sticker indexes again (-1 for none).
	 */
	public void recorverAccessories(int[] indexes)
	{
		wear(indexes, false);
	}

	private void wear(int[] indexes, boolean notifyRemoval)
	{
		MLFacialPart[] parts = { MLFacialPart.Hat, MLFacialPart.Eye, MLFacialPart.Nose };
		for (int i = 0; i < parts.length; i++)
		{
			if (indexes[i] != -1)
				loadAccessory(indexes[i], parts[i], false);
			else
				removeAccessory(parts[i], notifyRemoval);
		}
		if (indexes[3] != -1)
			loadSticker(indexes[3], false);
		else
			removeSticker(notifyRemoval, false);
	}

	public int getCurrentHatIndex()
	{
		return hatIndex;
	}

	public int getCurrentEyeIndex()
	{
		return eyeIndex;
	}

	public int getCurrentNoseIndex()
	{
		return noseIndex;
	}

	public int getCurrentStickerIndex()
	{
		return stickerIndex;
	}

	public MLStickerLocation getStickerLocation()
	{
		return stickerLocation;
	}

	public void setStickerLocation(MLStickerLocation stickerLocation)
	{
		this.stickerLocation = stickerLocation;
	}

	// endregion

	// region v2: contents by index path

	public void addContent(MLIndexPath indexPath, boolean removePrevContent)
	{
		if (indexPath == null || dataSource == null)
			return;
		this.indexPath = indexPath;
		wearContent(dataSource.getItem(indexPath), removePrevContent);
	}

	/**
	 * A content that no index path names (a limited content).
	 */
	public void addContent(MLContentData contentData, boolean removePrevContent)
	{
		indexPath = null;
		wearContent(contentData, removePrevContent);
	}

	private void wearContent(MLContentData contentData, boolean removePrevContent)
	{
		if (removePrevContent)
			contents.clear();
		contents.add(contentData);
		contentChanged();
	}

	/**
	 * Takes the contents off, all or all but the first. eraseMode is how the scene shows it; here
	 * both look alike.
	 */
	public void removeAll(boolean keepFirstItem, boolean eraseMode)
	{
		while (contents.size() > (keepFirstItem ? 1 : 0))
			contents.remove(contents.size() - 1);
		if (!keepFirstItem)
			indexPath = null;
		contentChanged();
	}

	/**
	 * Shows the next content of the current category, after the last the first.
	 */
	protected void changeNextContent()
	{
		if (indexPath == null || dataSource == null)
			return;
		int size = dataSource.getPackageSize(indexPath.category);
		if (size > 0)
			addContent(new MLIndexPath(indexPath.category, (indexPath.index + 1) % size), true);
	}

	/**
	 * All the worn contents' items as one content.
	 */
	public MLContentData getContentData()
	{
		MLContentData all = new MLContentData();
		for (MLContentData content : contents)
		{
			for (int i = 0; i < content.size(); i++)
				all.addItem(content.getItem(i));
		}
		return all;
	}

	/**
	 * Gives the worn item's speech bubble its new text.
	 */
	public void setBubbleText(String text)
	{
		MLItemData item = getBubbleItem();
		if (item != null)
			item.info.bubble = text;
	}

	/** The first worn item with a speech bubble, or null. */
	private MLItemData getBubbleItem()
	{
		MLContentData all = getContentData();
		for (int i = 0; i < all.size(); i++)
		{
			if (all.getItem(i).info.bubble != null)
				return all.getItem(i);
		}
		return null;
	}

	private void contentChanged()
	{
		MLContentData all = getContentData();
		if (monitor != null)
			monitor.contentChanged(indexPath, all);
		if (triggerMonitor != null)
		{
			ArrayList triggers = new ArrayList();
			for (int i = 0; i < all.size(); i++)
			{
				for (Object trigger : all.getItem(i).info.triggers)
				{
					if (!triggers.contains(trigger))
						triggers.add(trigger);
				}
			}
			triggerMonitor.triggersChanged(indexPath, triggers);
		}
	}

	// endregion

	/**
	 * The types of what is worn: hat, eyes, nose, sticker, or a content item's type.
	 */
	public ArrayList<String> getWornTypes()
	{
		ArrayList<String> types = new ArrayList<String>();
		if (hatIndex != -1)
			types.add("hat");
		if (eyeIndex != -1)
			types.add("eyes");
		if (noseIndex != -1)
			types.add("nose");
		if (stickerIndex != -1)
			types.add("sticker");
		MLContentData all = getContentData();
		for (int i = 0; i < all.size(); i++)
		{
			MLItemData item = all.getItem(i);
			types.add(item.info.type == null ? "content" : item.info.type);
		}
		return types;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!listenerEnabled || !isEnabled())
			return false;
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
		{
			gestureDetector.onTouchEvent(event);
			if (draggingSticker && movedListener != null)
				movedListener.stickerMoved(stickerLocation);
			draggingSticker = false;
			return true;
		}
		return gestureDetector.onTouchEvent(event);
	}

	private class TouchHandler extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			draggingSticker = hasSticker() && isOnSticker(e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (!draggingSticker)
				return false;
			MLStickerLocation location = new MLStickerLocation();
			location.x = frameX(e2.getX());
			location.y = frameY(e2.getY());
			if (stickerLocation != null)
			{
				location.scale = stickerLocation.scale;
				location.rotation = stickerLocation.rotation;
			}
			stickerLocation = location;
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			MLItemData item = getBubbleItem();
			if (draggingSticker || item == null || monitor == null)
				return false;
			monitor.bubbleTapped(item.info.bubble);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if (draggingSticker || Math.abs(velocityX) <= Math.abs(velocityY))
				return false;
			changeNextContent();
			return true;
		}
	}

	private boolean hasSticker()
	{
		return getWornTypes().contains("sticker");
	}

	/** Whether a touch lands on the sticker: within an eighth of the view's width of its centre. */
	private boolean isOnSticker(float x, float y)
	{
		float centerX = stickerLocation != null ? stickerLocation.x : frameWidth() / 2f;
		float centerY = stickerLocation != null ? stickerLocation.y : frameHeight() * 0.85f;
		float reach = frameWidth() / 8f;
		return Math.abs(frameX(x) - centerX) <= reach && Math.abs(frameY(y) - centerY) <= reach;
	}

	private float frameWidth()
	{
		return viewFrame != null ? viewFrame.width : getWidth();
	}

	private float frameHeight()
	{
		return viewFrame != null ? viewFrame.height : getHeight();
	}

	private float frameX(float x)
	{
		return getWidth() > 0 ? x / getWidth() * frameWidth() : x;
	}

	private float frameY(float y)
	{
		return getHeight() > 0 ? y / getHeight() * frameHeight() : y;
	}
}
