package com.renrirel.milokit.filter;

/**
 * Which filter list an index counts in.
 */
public enum MLFilterType
{
	/**
	 * The only value, so every index counts in the one full list.
	 */
	ALL
}
