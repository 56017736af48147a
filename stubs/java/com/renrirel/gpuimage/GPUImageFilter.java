/*
 * Stand-in for gpuimage's filter base (the original runs as a GL shader). This one works on the
 * CPU, inside GPUImage.getBitmapWithFilterApplied; the base filter leaves the image as it is.
 */
package com.renrirel.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter
{
	Bitmap applyTo(Bitmap source)
	{
		return source.copy(Bitmap.Config.ARGB_8888, true);
	}
}
