/*
 * Keeps one shared cache of sticker models loaded from MLContentDB when the pool is first built.
 * Reads come from this cache. Database writes such as changePosition, moveToActive and moveToNon
 * take effect in the cache only after refresh reloads it.
 */
package com.renrirel.milokit.data.sticker;

import android.content.Context;

import com.renrirel.milokit.db.MLContentDB;

import java.util.ArrayList;

public class MLStickerDataPool
{
	private ArrayList stickerList;

	private MLContentDB contentDB;

	private static MLStickerDataPool instance;

	public static MLStickerDataPool getInstance(Context context)
	{
		if (instance == null)
			instance = new MLStickerDataPool(context);

		return instance;
	}

	private MLStickerDataPool(Context context)
	{
		contentDB = new MLContentDB(context);

		stickerList = contentDB.selectSticker(MLContentDB.STICKER);
	}

	/**
	 * Swaps the two rows' names through the placeholder "TEMP", because name is UNIQUE. This
	 * requires that no row already has that name.
	 */
	public void changePosition(String from, String to)
	{
		contentDB.update(MLContentDB.NAME, "TEMP", MLContentDB.NAME, from);
		contentDB.update(MLContentDB.NAME, from, MLContentDB.NAME, to);
		contentDB.update(MLContentDB.NAME, to, MLContentDB.NAME, "TEMP");
	}

	public ArrayList refresh()
	{
		stickerList = contentDB.selectSticker(MLContentDB.STICKER);

		return stickerList;
	}

	public ArrayList getInformations()
	{
		ArrayList informations = new ArrayList();

		for (int i = 0; i < stickerList.size(); i++)
		{
			informations.add(((MLStickerModel) stickerList.get(i)).getData().info);
		}

		return informations;
	}

	public ArrayList getItems()
	{
		return stickerList;
	}

	/**
	 * Matches on info.assetName and returns the first match, or -1 if none matches.
	 */
	public int indexByAssetName(String assetName)
	{
		for (int i = 0; i < stickerList.size(); i++)
			if (((MLStickerModel) stickerList.get(i)).getData().info.assetName.equals(assetName))
				return i;

		return -1;
	}

	/**
	 * Only the name selects the row, so subCategory has no effect.
	 */
	public void moveToActive(String subCategory, String name)
	{
		contentDB.update(MLContentDB.ACTIVE, "1", MLContentDB.NAME, name);
	}

	public void moveToNon(String subCategory, String name)
	{
		contentDB.update(MLContentDB.ACTIVE, "0", MLContentDB.NAME, name);
	}
}
