package com.renrirel.milokit.utils;

/**
 * The five beautify presets, from off to strongest. Each value is a level from 0 to 4.
 */
public class MLBeautifyLevels
{
	public static class MLBeautifyLevel
	{
		public int beautify;
		public int slim;

		/**
		 * slim comes first here, the reverse of the field order; every preset passes equal values,
		 * so a swap would not show.
		 */
		public MLBeautifyLevel(int slim, int beautify)
		{
			this.beautify = beautify;
			this.slim = slim;
		}
	}

	public static MLBeautifyLevel level0 = new MLBeautifyLevel(0, 0);
	public static MLBeautifyLevel level1 = new MLBeautifyLevel(1, 1);
	public static MLBeautifyLevel level2 = new MLBeautifyLevel(2, 2);
	public static MLBeautifyLevel level3 = new MLBeautifyLevel(3, 3);
	public static MLBeautifyLevel level4 = new MLBeautifyLevel(4, 4);

	/**
	 * The array holds the presets as they were at class load; assigning a new object to level0 to
	 * level4 later does not change it.
	 */
	public static MLBeautifyLevel[] levels = { level0, level1, level2, level3, level4 };
}
