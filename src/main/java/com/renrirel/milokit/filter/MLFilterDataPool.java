package com.renrirel.milokit.filter;

import android.content.Context;

import com.renrirel.amazingframework.tracker.MLTrackerFrameData;

import java.util.ArrayList;

/**
 * The colour filters, in the order the camera applies them by index. Thumbnails are
 * assets/filters/<name>.png.
 */
public class MLFilterDataPool
{
	/**
	 * A filter's index is its place here; inserting or removing a name shifts every index after
	 * it.
	 */
	private static final String[] NAMES = { "Mild", "Mystic", "Whipped Cream", "Underwater", "Drawing", "Sketch", "Reeve",
			"Negative", "Lighting", "Sepia", "Metal", "Reddish", "Summer", "Graffiti", "Modern", "Greenish", "Gray" };

	private static MLFilterDataPool instance;

	private ArrayList items = new ArrayList();

	public static MLFilterDataPool getInstance(Context context)
	{
		if (instance == null)
			instance = new MLFilterDataPool();

		return instance;
	}

	private MLFilterDataPool()
	{
		for (String name : NAMES)
			items.add(new MLFilterModel(name, "file:///android_asset/filters/" + name.toLowerCase().replace(' ', '_') + ".png"));
	}

	public int getSize()
	{
		return items.size();
	}

	public ArrayList getItems()
	{
		// Returns the pool's own list, not a copy.
		return items;
	}

	/**
	 * True for a filter that follows the face and so needs each frame's tracker data. Every
	 * filter of this list works on colours alone.
	 */
	public static boolean needCalculate(int index)
	{
		// Every index, even one out of range, gives false, so the two methods below are never
		// reached.
		return false;
	}

	/**
	 * Feeds a face-following filter the frame's face. Reached only when needCalculate is true.
	 */
	public static void filterManage(Context context, MLTrackerFrameData trackerFrameData, float[] renderToUV, int index)
	{
	}

	/**
	 * Sizes a face-following filter for the save screen's output. Reached only when
	 * needCalculate is true.
	 */
	public static void setFilterSizeBySaveActivity(Context context, int index, int width)
	{
	}
}
