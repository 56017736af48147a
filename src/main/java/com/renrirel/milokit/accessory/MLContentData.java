package com.renrirel.milokit.accessory;

import android.content.Context;

import com.renrirel.milokit.data.MLItemData;
import com.renrirel.milokit.data.accessory.MLAccessoryData;
import com.renrirel.milokit.data.sticker.MLStickerData;
import com.renrirel.milokit.db.MLContentDB;

import java.util.ArrayList;

/**
 * The items that go on the face together: one item, or a combo's members.
 */
public class MLContentData
{
	/**
	 * Entries are cast on the way out, so anything that is not an MLItemData fails in getItem.
	 */
	private ArrayList items = new ArrayList();

	/**
	 * Takes an MLAccessoryData or an MLStickerData.
	 */
	public void addItem(MLItemData item)
	{
		items.add(item);
	}

	/**
	 * Adds a theme's item by its assetName, as a sticker or an accessory as its info says.
	 */
	public void addItem(Context context, String assetName, String themeId, boolean downloaded)
	{
		// The item is first read as an accessory only to learn its type; a sticker is then read a
		// second time.
		MLItemData item = new MLAccessoryData(context, assetName, themeId, downloaded);
		// type is null when info.properties has no type or could not be read; such an item stays
		// an accessory.
		if (MLContentDB.STICKER.equals(item.info.type))
			item = new MLStickerData(context, assetName, themeId, downloaded);

		addItem(item);
	}

	public int size()
	{
		return items.size();
	}

	public MLItemData getItem(int i)
	{
		// An index outside 0 to size() - 1 throws IndexOutOfBoundsException.
		return (MLItemData) items.get(i);
	}
}
