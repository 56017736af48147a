/*
 * A mutable rectangle with public float fields: an origin x, y plus a width and height.
 */
package com.renrirel.amazingframework.utils;

public class MLRect
{
	public float x;
	public float y;
	public float width;
	public float height;

	public MLRect(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
