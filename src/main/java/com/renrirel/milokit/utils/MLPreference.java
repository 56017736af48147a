/*
 * Wraps the private "milo" SharedPreferences file: typed reads fall back to the given default when
 * a key is missing, and each put commits at once.
 */
package com.renrirel.milokit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and flags, kept in one SharedPreferences file.
 */
public class MLPreference
{
	private SharedPreferences preferences;

	public MLPreference(Context context)
	{
		preferences = context.getSharedPreferences("milo", Context.MODE_PRIVATE);
	}

	public boolean getValue(String key, boolean defValue)
	{
		return preferences.getBoolean(key, defValue);
	}

	public int getValue(String key, int defValue)
	{
		return preferences.getInt(key, defValue);
	}

	public void put(String key, boolean value)
	{
		// commit writes synchronously, so a read right after, even through a new MLPreference on
		// the same file, sees the value.
		preferences.edit().putBoolean(key, value).commit();
	}

	public void put(String key, int value)
	{
		preferences.edit().putInt(key, value).commit();
	}
}
