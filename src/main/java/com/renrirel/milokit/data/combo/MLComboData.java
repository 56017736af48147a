package com.renrirel.milokit.data.combo;

import android.content.Context;

import com.renrirel.amazingframework.tracker.MLExpressionType;
import com.renrirel.milokit.accessory.MLContentData;
import com.renrirel.milokit.data.MLItemData;
import com.renrirel.milokit.data.accessory.MLAccessoryData;
import com.renrirel.milokit.data.sticker.MLStickerData;

/**
 * A combo: a hat, eyes, nose and sticker worn together. Its info.properties names the members by
 * assetName ("" for none); they lie beside the combo's folder.
 */
public class MLComboData extends MLItemData
{
	public String hatName;
	public String eyeName;
	public String noseName;
	public String stickerName;

	/** The expression that sets the combo off, or null. */
	public MLExpressionType mainTrigger;

	public MLComboData(Context context, String assetName, String store)
	{
		super(context, assetName, store);
		// Runs after the super constructor, which has already filled properties.
		readMembers();
	}

	public MLComboData(Context context, String assetName, String themeId, boolean downloaded)
	{
		super(context, assetName, themeId, downloaded);
		readMembers();
	}

	private void readMembers()
	{
		// A missing or blank key gives "", which means no such member.
		hatName = properties.getProperty("hat", "").trim();
		eyeName = properties.getProperty("eyes", "").trim();
		noseName = properties.getProperty("nose", "").trim();
		stickerName = properties.getProperty("sticker", "").trim();

		// A blank trigger leaves mainTrigger null; an unknown name throws
		// IllegalArgumentException.
		String trigger = properties.getProperty("mainTrigger", "").trim();
		if (trigger.length() > 0)
			mainTrigger = MLExpressionType.valueOf(trigger);
	}

	/**
	 * The members as one content, hat, eyes, nose, sticker in that order.
	 */
	public MLContentData toContentData()
	{
		MLContentData data = new MLContentData();
		// This order fixes the members' getItem indexes; empty names are skipped, so the indexes
		// shift.
		String[] names = { hatName, eyeName, noseName };

		for (String name : names)
		{
			if (name.length() > 0)
				data.addItem(themeId == null ? new MLAccessoryData(context, name, store) : new MLAccessoryData(context, name, themeId, downloaded));
		}
		if (stickerName.length() > 0)
			data.addItem(themeId == null ? new MLStickerData(context, stickerName, store) : new MLStickerData(context, stickerName, themeId, downloaded));

		return data;
	}
}
