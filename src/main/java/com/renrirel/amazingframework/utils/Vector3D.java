/*
 * A mutable three-dimensional vector whose float components are public fields.
 */
package com.renrirel.amazingframework.utils;

public class Vector3D
{
	public float x;
	public float y;
	public float z;

	public Vector3D(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
