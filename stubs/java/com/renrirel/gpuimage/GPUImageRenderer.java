/*
 * Stand-in for gpuimage's renderer: no GL here, it only keeps the model of the picture it draws.
 */
package com.renrirel.gpuimage;

public class GPUImageRenderer
{
	private GPUImageModel mModel;

	public GPUImageRenderer(GPUImageModel model)
	{
		mModel = model;
	}

	public GPUImageModel getmModel()
	{
		return mModel;
	}

	public void setmModel(GPUImageModel model)
	{
		mModel = model;
	}
}
