/*
 * Keeps the store's themes as records in insertion order. addTheme appends a record, and each
 * getter reads one field of the record at the given index. Calling initInstance again replaces the
 * singleton and drops every theme added so far.
 */
package com.renrirel.milokit.store;

import java.util.ArrayList;

/**
 * The themes the store server lists, in its order.
 */
public class MLStorePool
{
	private static class MLStoreTheme
	{
		String packageName;
		String themeName;
		int itemCount;
		String bigThumbnailFileName;
		String archiveFileName;
	}

	private static MLStorePool instance;

	private ArrayList<MLStoreTheme> themes = new ArrayList<MLStoreTheme>();

	/**
	 * Starts an empty list.
	 */
	public static void initInstance()
	{
		instance = new MLStorePool();
	}

	public static MLStorePool getInstance()
	{
		// The pool is created lazily here, so getInstance never returns null and an earlier
		// initInstance call is not required.
		if (instance == null)
			initInstance();

		return instance;
	}

	public void addTheme(String packageName, String themeName, int itemCount, String bigThumbnailFileName, String archiveFileName)
	{
		MLStoreTheme theme = new MLStoreTheme();
		theme.packageName = packageName;
		theme.themeName = themeName;
		theme.itemCount = itemCount;
		theme.bigThumbnailFileName = bigThumbnailFileName;
		theme.archiveFileName = archiveFileName;
		// Duplicates are not checked, so adding the same packageName twice gives two entries.
		themes.add(theme);
	}

	public int getTotalThemeCount()
	{
		return themes.size();
	}

	public String getPackageName(int index)
	{
		return themes.get(index).packageName;
	}

	public String getThemeName(int index)
	{
		return themes.get(index).themeName;
	}

	public int getTotalItemCount(int index)
	{
		return themes.get(index).itemCount;
	}

	public String getBigThumbnailFileName(int index)
	{
		return themes.get(index).bigThumbnailFileName;
	}

	public String getArchiveFileName(int index)
	{
		return themes.get(index).archiveFileName;
	}
}
