/*
 * Adds no state over MLItemData; the two constructors forward to its store-based (v1) and
 * theme-based (v2) loading, so the type only marks the item's kind.
 */
package com.renrirel.milokit.data.sticker;

import android.content.Context;

import com.renrirel.milokit.data.MLItemData;

/**
 * A sticker, or a theme's foreground.
 */
public class MLStickerData extends MLItemData
{
	public MLStickerData(Context context, String assetName, String store)
	{
		super(context, assetName, store);
	}

	public MLStickerData(Context context, String assetName, String themeId, boolean downloaded)
	{
		super(context, assetName, themeId, downloaded);
	}
}
