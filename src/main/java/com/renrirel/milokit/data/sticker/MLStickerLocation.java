package com.renrirel.milokit.data.sticker;

/**
 * Where the user moved a sticker to: its centre in view pixels, its scale and rotation in degrees.
 */
public class MLStickerLocation
{
	public float x;
	public float y;
	/**
	 * A new location is unscaled; x, y and rotation start at 0.
	 */
	public float scale = 1.0f;
	public float rotation;
}
