/*
 * A mutable width and height pair, both public float fields.
 */
package com.renrirel.amazingframework.utils;

public class MLSize
{
	public float width;
	public float height;

	public MLSize(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
}
