/*
 * A mutable two-dimensional point whose float coordinates are public fields.
 */
package com.renrirel.amazingframework.utils;

public class MLPoint
{
	public float x;
	public float y;

	public MLPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
