/*
 * Holds a filter's display name and the thumbnail path that MLFilterDataPool builds for it.
 */
package com.renrirel.milokit.filter;

public class MLFilterModel
{
	public String name;

	private String thumbPath;

	public MLFilterModel(String name, String thumbPath)
	{
		this.name = name;
		this.thumbPath = thumbPath;
	}

	public String getThumbPath()
	{
		return thumbPath;
	}
}
