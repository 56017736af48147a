package com.renrirel.milokit.foreground;

import android.content.Context;

import com.renrirel.milokit.data.sticker.MLStickerData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Properties;

/**
 * The foregrounds of the installed themes: those listed by each theme folder's theme.properties,
 * built-in themes (assets) first, then the downloaded ones (getFilesDir()). A theme downloaded
 * later is added through insertData.
 */
public class MLForegroundDataPool
{
	private static MLForegroundDataPool instance;

	private ArrayList items = new ArrayList();

	public static MLForegroundDataPool getInstance(Context context)
	{
		if (instance == null)
			instance = new MLForegroundDataPool(context);

		return instance;
	}

	/**
	 * The pool made by getInstance(Context).
	 */
	public static MLForegroundDataPool getInstance()
	{
		return instance;
	}

	private MLForegroundDataPool(Context context)
	{
		try
		{
			// Some asset managers list nested paths too, so only the first segment names a folder.
			LinkedHashSet<String> themeIds = new LinkedHashSet<String>();
			// Every root name is tried; loadTheme skips folders without a theme.properties.
			for (String path : context.getAssets().list(""))
				themeIds.add(path.split("/")[0]);
			// The set keeps first-seen order and drops repeated names.
			for (String themeId : themeIds)
				loadTheme(context, themeId, false);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// listFiles gives null when the directory cannot be read. Plain files are tried too and
		// skipped because no theme.properties opens under them.
		File[] dirs = context.getFilesDir().listFiles();
		if (dirs != null)
			for (File dir : dirs)
				loadTheme(context, dir.getName(), true);
	}

	private void loadTheme(Context context, String themeId, boolean downloaded)
	{
		Properties theme = new Properties();
		try
		{
			// A theme id found both in the assets and in getFilesDir() is loaded twice, once from
			// each.
			InputStream in = downloaded ? new FileInputStream(new File(new File(context.getFilesDir(), themeId), "theme.properties"))
					: context.getAssets().open(themeId + "/theme.properties");
			theme.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		}
		catch (IOException e)
		{
			// not a theme folder
			return;
		}

		// A comma list such as "a.scnassets, b.scnassets"; blank entries are skipped.
		for (String name : theme.getProperty("foregrounds", "").split(","))
		{
			if (name.trim().length() > 0)
				insertData(new MLStickerData(context, name.trim(), themeId, downloaded));
		}
	}

	public int getSize()
	{
		return items.size();
	}

	public MLStickerData getData(int index)
	{
		return (MLStickerData) items.get(index);
	}

	public void insertData(MLStickerData data)
	{
		// Appends with no duplicate check, so a theme inserted twice lists its foregrounds twice.
		items.add(data);
	}
}
