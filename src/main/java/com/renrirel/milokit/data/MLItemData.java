package com.renrirel.milokit.data;

import android.content.Context;

import com.renrirel.amazingframework.tracker.MLExpressionType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * One item folder, named by its assetName: info.properties and the thumbnail
 * "<assetName without extension>_t.png". Built-in items are read from the app's assets, downloaded
 * ones from getFilesDir().
 */
public class MLItemData
{
	private static final String ASSET_URI = "file:///android_asset/";

	public MLContentInfo info = new MLContentInfo();

	protected Context context;

	protected Properties properties = new Properties();

	/** v1 items: store "0" = built in, "1" = from the store. */
	protected String store;

	/** v2 items: the theme folder holding the item, and whether it was downloaded. */
	protected String themeId;
	protected boolean downloaded;

	/** The item folder: a path inside assets, or a file path when not inAssets. */
	private String folder;
	private boolean inAssets;

	/**
	 * A v1 item: store "0" lies in the assets' root, store "1" in getFilesDir().
	 */
	public MLItemData(Context context, String assetName, String store)
	{
		this.store = store;
		// Any store other than "1", null included, is read from the assets.
		inAssets = !"1".equals(store);
		load(context, inAssets ? assetName : new File(context.getFilesDir(), assetName).getPath(), assetName);
	}

	/**
	 * An item of a theme: in assets/<themeId>/, or in <filesDir>/<themeId>/ once downloaded.
	 */
	public MLItemData(Context context, String assetName, String themeId, boolean downloaded)
	{
		this.themeId = themeId;
		this.downloaded = downloaded;
		inAssets = !downloaded;
		// For themeId "t" and assetName "a.scnassets" this gives "t/a.scnassets" in the assets, or
		// <filesDir>/t/a.scnassets when downloaded.
		load(context, inAssets ? themeId + "/" + assetName : new File(new File(context.getFilesDir(), themeId), assetName).getPath(), assetName);
	}

	private void load(Context context, String folder, String assetName)
	{
		this.context = context;
		this.folder = folder;
		info.uuid = assetName;
		info.assetName = assetName;

		try
		{
			// If the file cannot be opened, the error is only printed: name falls back to
			// assetName, type and bubble stay null, and triggers stay empty.
			InputStream in = inAssets ? context.getAssets().open(folder + "/info.properties") : new FileInputStream(folder + "/info.properties");
			// The file is read as UTF-8; Properties.load on a plain stream would read it as
			// ISO-8859-1 and garble non-Latin labels.
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		info.name = properties.getProperty("name", assetName);
		info.type = properties.getProperty("type");
		info.bubble = properties.getProperty("bubble");

		// An absent key gives "", which splits to one blank entry that is skipped; "A, ,B" yields
		// A and B.
		for (String trigger : properties.getProperty("triggers", "").split(","))
		{
			if (trigger.trim().length() > 0)
				info.triggers.add(MLExpressionType.valueOf(trigger.trim()));
		}
	}

	/**
	 * The thumbnail as Glide loads it: a file:///android_asset/ URI or a file path.
	 */
	public String getThumbPath()
	{
		String assetName = info.assetName;
		// Only a dot after the first character counts, so ".x" is kept whole;
		// "01_000101.scnassets" becomes "01_000101".
		if (assetName.lastIndexOf('.') > 0)
			assetName = assetName.substring(0, assetName.lastIndexOf('.'));

		return (inAssets ? ASSET_URI : "") + folder + "/" + assetName + "_t.png";
	}
}
