/*
 * Stand-in for the 3D renderer of the accessory view (a GL scene of the worn items). No GL here:
 * the scene is ready as soon as its view is attached, and a frame is drawn in Java as plain shapes,
 * one solid square per worn item at its place on the face (hat red, eyes blue, nose green, sticker
 * yellow, other content grey), over a transparent background. The camera stand-in's picture is
 * drawn here too: a dark frame with a light disc where the tracker found the face.
 */
package com.renrirel.milokit.accessory;

import com.renrirel.amazingframework.tracker.MLTrackerFrameData;
import com.renrirel.amazingframework.utils.MLRect;
import com.renrirel.milokit.data.sticker.MLStickerLocation;

import java.util.Arrays;
import java.util.List;

public class MLAccessory3DRender
{
	public interface Delegate
	{
		void accessory3DRenderDidReadyCreateScene();

		void accessory3DrenderDidRendering(int[] pixels);
	}

	private static final int CAMERA_BACKGROUND = 0xFF3C3C46;
	private static final int FACE = 0xFFD7A98C;

	Delegate delegate;

	public void setDelegate(Delegate delegate)
	{
		this.delegate = delegate;
	}

	/**
	 * The camera's picture, width x height ARGB: the face disc is drawn when found.
	 */
	public static int[] cameraImage(int width, int height, MLTrackerFrameData face, boolean found)
	{
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, CAMERA_BACKGROUND);
		if (found && face != null)
		{
			float eyes = eyeDistance(face) * width;
			fillDisc(pixels, width, height, face.points[4] * width, face.points[5] * height, eyes * 1.6f, FACE);
		}
		return pixels;
	}

	/**
	 * Draws each worn item type (hat, eyes, nose, sticker, or another content type) into pixels.
	 * Face items are drawn only when the face was found; the sticker sits at its location (view
	 * pixels of viewFrame), or low in the middle when it has none.
	 */
	public static void drawItems(int[] pixels, int width, int height, MLTrackerFrameData face, boolean found,
			List<String> types, MLStickerLocation stickerLocation, MLRect viewFrame)
	{
		float size = face == null ? width / 8f : eyeDistance(face) * width * 0.8f;
		for (String type : types)
		{
			if ("sticker".equals(type))
			{
				float x = width / 2f;
				float y = height * 0.85f;
				if (stickerLocation != null && viewFrame != null && viewFrame.width > 0 && viewFrame.height > 0)
				{
					x = stickerLocation.x / viewFrame.width * width;
					y = stickerLocation.y / viewFrame.height * height;
					size *= stickerLocation.scale;
				}
				fillSquare(pixels, width, height, x, y, size, 0xFFFDD835);
				continue;
			}
			if (!found || face == null)
				continue;

			float[] p = face.points;
			float eyeX = (p[0] + p[2]) / 2f * width;
			float eyeY = (p[1] + p[3]) / 2f * height;
			if ("hat".equals(type))
				fillSquare(pixels, width, height, eyeX, eyeY - eyeDistance(face) * width * 1.4f, size * 1.5f, 0xFFE53935);
			else if ("eyes".equals(type))
				fillSquare(pixels, width, height, eyeX, eyeY, size, 0xFF1E88E5);
			else if ("nose".equals(type))
				fillSquare(pixels, width, height, p[4] * width, p[5] * height, size * 0.6f, 0xFF43A047);
			else
				fillSquare(pixels, width, height, p[6] * width, p[7] * height, size, 0xFF9E9E9E);
		}
	}

	/** The distance between the eyes, as a share of the picture's width. */
	private static float eyeDistance(MLTrackerFrameData face)
	{
		return Math.abs(face.points[2] - face.points[0]);
	}

	private static void fillSquare(int[] pixels, int width, int height, float centerX, float centerY, float size, int color)
	{
		int left = Math.max(0, Math.round(centerX - size / 2));
		int right = Math.min(width, Math.round(centerX + size / 2));
		int top = Math.max(0, Math.round(centerY - size / 2));
		int bottom = Math.min(height, Math.round(centerY + size / 2));
		for (int y = top; y < bottom; y++)
			Arrays.fill(pixels, y * width + left, Math.max(y * width + left, y * width + right), color);
	}

	private static void fillDisc(int[] pixels, int width, int height, float centerX, float centerY, float radius, int color)
	{
		int top = Math.max(0, (int) (centerY - radius));
		int bottom = Math.min(height, (int) (centerY + radius) + 1);
		for (int y = top; y < bottom; y++)
		{
			float dy = y - centerY;
			float half = (float) Math.sqrt(Math.max(0, radius * radius - dy * dy));
			int left = Math.max(0, Math.round(centerX - half));
			int right = Math.min(width, Math.round(centerX + half));
			if (right > left)
				Arrays.fill(pixels, y * width + left, y * width + right, color);
		}
	}
}
