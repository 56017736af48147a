package com.renrirel.amazingframework.tracker;

/**
 * Stand-in for the face tracker's per-frame result (the tracker itself is not available here).
 * A plain holder: the recorder stand-in fills it, the 3D view stand-in and the filters read it.
 */
public class MLTrackerFrameData
{
	/** Landmark positions in the camera image, as x, y pairs. */
	public float[] points;

	/** Head pose: rotation (pitch, yaw, roll in degrees) then translation (x, y, z). */
	public float[] pose;

	public MLTrackerFrameData(float[] points, float[] pose)
	{
		this.points = points;
		this.pose = pose;
	}
}
