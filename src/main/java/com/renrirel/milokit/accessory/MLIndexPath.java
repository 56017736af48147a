package com.renrirel.milokit.accessory;

/**
 * An item's place: category is the theme (or package), index the item in it. Category -1 is the
 * limited content.
 */
public class MLIndexPath
{
	/**
	 * Both fields are public and unchecked, so any value can be stored.
	 */
	public int category;
	public int index;

	public MLIndexPath(int category, int index)
	{
		this.category = category;
		this.index = index;
	}
}
