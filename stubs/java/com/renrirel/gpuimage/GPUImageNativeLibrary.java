/*
 * Stand-in for gpuimage's native library: the watermark composition, done in Java.
 */
package com.renrirel.gpuimage;

public class GPUImageNativeLibrary
{
	/**
	 * Lays the ARGB watermark over the ARGB frame: each watermark pixel covers the frame by its own
	 * alpha times the given alpha (0..1). The result, in dst, is opaque where the frame is.
	 */
	public static void WatermarkCompose(int[] src, int[] watermark, int[] dst, float alpha)
	{
		float level = Math.max(0f, Math.min(1f, alpha));
		int size = Math.min(src.length, dst.length);
		for (int i = 0; i < size; i++)
		{
			int s = src[i];
			if (watermark == null || i >= watermark.length)
			{
				dst[i] = s;
				continue;
			}
			int w = watermark[i];
			float cover = ((w >>> 24) / 255f) * level;
			int sa = s >>> 24;
			int a = Math.round(sa + (255 - sa) * cover);
			int r = Math.round(((s >> 16) & 0xff) * (1 - cover) + ((w >> 16) & 0xff) * cover);
			int g = Math.round(((s >> 8) & 0xff) * (1 - cover) + ((w >> 8) & 0xff) * cover);
			int b = Math.round((s & 0xff) * (1 - cover) + (w & 0xff) * cover);
			dst[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
	}
}
