package com.renrirel.amazingframework.tracker;

import com.renrirel.amazingframework.utils.MLPoint;

/**
 * A point of the face model, in model units.
 */
public class MLCalibratePoint
{
	public float x;
	public float y;
	public float z;

	public MLCalibratePoint(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Front view projection: the face model looks straight at the camera, so z drops out.
	 */
	public MLPoint screenPoint()
	{
		// Returns a new MLPoint on each call, so changing the result leaves this point as it was.
		return new MLPoint(x, y);
	}
}
