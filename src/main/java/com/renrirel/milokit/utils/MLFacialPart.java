package com.renrirel.milokit.utils;

/**
 * Where an accessory sits on the face. The order is fixed: ordinals are passed around as ints.
 */
public enum MLFacialPart
{
	/**
	 * Hat, Eye and Nose are ordinals 1, 2 and 3. Reordering or inserting a constant changes which
	 * part an int means.
	 */
	None, Hat, Eye, Nose;

	/**
	 * The content type name of a part's ordinal: "hat", "eyes" or "nose", and "none" for anything
	 * else (-1 and None's 0 included).
	 */
	public static String toString(int ordinal)
	{
		if (ordinal == Hat.ordinal())
			return "hat";
		else if (ordinal == Eye.ordinal())
			return "eyes";
		else if (ordinal == Nose.ordinal())
			return "nose";

		return "none";
	}
}
