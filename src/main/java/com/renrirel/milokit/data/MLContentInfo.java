package com.renrirel.milokit.data;

import java.util.ArrayList;

/**
 * What an item folder's info.properties says about the item.
 */
public class MLContentInfo
{
	/** The item's id; items are named by their asset folder, so it equals assetName. */
	public String uuid;

	/**
	 * The folder name with its extension, for example 01_000101.scnassets; getThumbPath drops the
	 * extension.
	 */
	public String assetName;

	/** Display label. */
	public String name;

	/** hat, eyes, nose, sticker, combo or foreground. */
	public String type;

	/** The MLExpressionTypes that trigger the item's animations. */
	public ArrayList triggers = new ArrayList();

	/** The text of the item's speech bubble; null when the item has none. */
	public String bubble;
}
