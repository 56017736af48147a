package com.renrirel.milokit.db;

/**
 * The built-in items (folders in the app's assets) that MLContentDB seeds content.db with, in
 * list order.
 */
public class MLContents
{
	/**
	 * Each entry is an asset folder name, extension included. List order is the seeding order, so
	 * reordering changes it.
	 */
	public static final String[] STICKER = { "00_000301.scnassets", "00_000302.scnassets", "00_000303.scnassets" };

	public static final String[] HATS = { "01_000101.scnassets", "01_000102.scnassets", "01_000103.scnassets" };

	public static final String[] EYES = { "02_000201.scnassets", "02_000202.scnassets", "02_000203.scnassets" };

	public static final String[] NOSE = { "03_000251.scnassets", "03_000252.scnassets" };

	public static final String[] COMBO = { "cb_000401.scnassets", "cb_000402.scnassets" };
}
