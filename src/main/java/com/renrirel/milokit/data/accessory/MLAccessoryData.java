/*
 * Adds no state of its own; each constructor forwards to the matching MLItemData constructor, the
 * store form for v1 items and the theme form for v2.
 */
package com.renrirel.milokit.data.accessory;

import android.content.Context;

import com.renrirel.milokit.data.MLItemData;

/**
 * A hat, eyes or nose item.
 */
public class MLAccessoryData extends MLItemData
{
	public MLAccessoryData(Context context, String assetName, String store)
	{
		super(context, assetName, store);
	}

	public MLAccessoryData(Context context, String assetName, String themeId, boolean downloaded)
	{
		super(context, assetName, themeId, downloaded);
	}
}
