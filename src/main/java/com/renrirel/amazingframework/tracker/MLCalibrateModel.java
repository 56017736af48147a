package com.renrirel.amazingframework.tracker;

/**
 * Holds the face model's points. The array is shared with the constructor's caller until clone()
 * gives a copy its own.
 */
public class MLCalibrateModel implements Cloneable
{
	protected MLCalibratePoint[] points;

	public MLCalibrateModel(MLCalibratePoint[] points)
	{
		this.points = points;
	}

	/**
	 * The clone owns copies of the points, so moving them leaves the original as it was.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		MLCalibrateModel model = (MLCalibrateModel) super.clone();
		// super.clone() leaves the copy sharing this array, so a new array is made before it is
		// filled.
		model.points = new MLCalibratePoint[points.length];
		for (int i = 0; i < points.length; i++)
			model.points[i] = new MLCalibratePoint(points[i].x, points[i].y, points[i].z);
		return model;
	}
}
