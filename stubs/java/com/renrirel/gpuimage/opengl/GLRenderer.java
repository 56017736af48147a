/*
 * Stand-in for gpuimage's preview renderer (originally it draws the given image with GL). Here no
 * GL call is made: it loads the image when the surface is created and counts the frames drawn.
 */
package com.renrirel.gpuimage.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer
{
	private final Context context;
	private final int drawableRes;

	public Bitmap image;
	public int framesDrawn;

	public GLRenderer(Context context, int drawableRes)
	{
		this.context = context;
		this.drawableRes = drawableRes;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		image = BitmapFactory.decodeResource(context.getResources(), drawableRes);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		framesDrawn++;
	}
}
