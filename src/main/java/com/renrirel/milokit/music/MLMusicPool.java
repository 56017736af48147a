/*
 * Builds a fixed list of four tracks once, on the first getInstance call, and answers lookups by
 * position in it. Each getter indexes that same list, so an index below 0 or above 3 throws.
 */
package com.renrirel.milokit.music;

import com.renrirel.milo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The background music to choose from. Position 0 is "no music": its raw id is 0.
 */
public class MLMusicPool
{
	public static class MLMusicModel
	{
		public String name;
		public int thumbnailID;
		public int rawID;

		public MLMusicModel(String name, int thumbnailID, int rawID)
		{
			this.name = name;
			this.thumbnailID = thumbnailID;
			this.rawID = rawID;
		}
	}

	private static MLMusicPool instance;

	private ArrayList<MLMusicModel> models = new ArrayList<MLMusicModel>();

	public static MLMusicPool getInstance()
	{
		if (instance == null)
			instance = new MLMusicPool();

		return instance;
	}

	private MLMusicPool()
	{
		// rawID 0 is not a resource id, so getID(0) returns 0 rather than a playable sound.
		models.add(new MLMusicModel("None", R.drawable.music_none, 0));
		models.add(new MLMusicModel("Sunny Day", R.drawable.music_sunny_day, R.raw.music_sunny_day));
		models.add(new MLMusicModel("Bubble Pop", R.drawable.music_bubble_pop, R.raw.music_bubble_pop));
		models.add(new MLMusicModel("Night Drive", R.drawable.music_night_drive, R.raw.music_night_drive));
	}

	/**
	 * Returns the live list, not a copy, so changes made through it alter what every getter
	 * reports.
	 */
	public List<MLMusicModel> getModel()
	{
		return models;
	}

	public int getThumbnailID(int index)
	{
		return models.get(index).thumbnailID;
	}

	public String getMusicName(int index)
	{
		return models.get(index).name;
	}

	public int getID(int index)
	{
		return models.get(index).rawID;
	}
}
