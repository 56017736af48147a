/*
 * Stand-in for gpuimage's GPUImage (GL filtering of an image or the camera). Here the filter runs
 * on the CPU over the set image; the renderer keeps the model that maps the view to the camera
 * image.
 */
package com.renrirel.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import com.renrirel.amazingframework.utils.MLSize;

public class GPUImage
{
	public enum CameraPosition
	{
		Front, Back
	}

	private final GPUImageRenderer renderer;
	private GPUImageFilter filter = new GPUImageFilter();
	private Bitmap image;

	public GPUImage(Context context)
	{
		renderer = new GPUImageRenderer(new GPUImageModel(new MLSize(640f, 480f), new MLSize(480f, 480f), CameraPosition.Front));
	}

	public void setImage(Bitmap bitmap)
	{
		image = bitmap;
	}

	public void setFilter(GPUImageFilter filter)
	{
		this.filter = filter;
	}

	public Bitmap getBitmapWithFilterApplied()
	{
		return image == null ? null : filter.applyTo(image);
	}

	public GPUImageRenderer getRenderer()
	{
		return renderer;
	}
}
