package com.renrirel.milokit.utils;

/**
 * Process-wide launch state: isFirst stays true until the first main screen has been shown.
 */
public class MLCheckLaunch
{
	/**
	 * Static, so it goes back to true only when the process restarts.
	 */
	public static boolean isFirst = true;

	private static MLCheckLaunch instance;

	public static MLCheckLaunch getInstance()
	{
		if (instance == null)
			instance = new MLCheckLaunch();

		return instance;
	}
}
