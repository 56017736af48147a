/*
 * Stand-in for gpuimage's iOS-style blur (a GL shader originally): a box blur of the set radius,
 * in pixels, run on the CPU.
 */
package com.renrirel.gpuimage;

import android.graphics.Bitmap;

public class GPUImageiOSBlurFilter extends GPUImageFilter
{
	private float blurRadiusInPixels = 0f;

	public void setBlurRadiusInPixels(float blurRadiusInPixels)
	{
		this.blurRadiusInPixels = blurRadiusInPixels;
	}

	@Override
	Bitmap applyTo(Bitmap source)
	{
		int radius = Math.round(blurRadiusInPixels);
		Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1)
		{
			return result;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		int[] temp = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);
		boxBlur(pixels, temp, width, height, radius, 1, width);
		boxBlur(temp, pixels, height, width, radius, width, 1);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Averages each line of src over 2 * radius + 1 pixels into dst. A line holds length pixels
	 * step apart; lines start lineStep apart.
	 */
	private static void boxBlur(int[] src, int[] dst, int length, int lines, int radius, int step, int lineStep)
	{
		for (int line = 0; line < lines; line++)
		{
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0, count = 0;
			for (int i = 0; i <= Math.min(radius, length - 1); i++)
			{
				int p = src[start + i * step];
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
				count++;
			}
			for (int i = 0; i < length; i++)
			{
				dst[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
				int out = i - radius;
				if (out >= 0)
				{
					int p = src[start + out * step];
					a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
					count--;
				}
				int in = i + radius + 1;
				if (in < length)
				{
					int p = src[start + in * step];
					a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
					count++;
				}
			}
		}
	}
}
