/*
 * Stand-in for gpuimage's model of how the camera image fills the view: the input image is scaled
 * to cover the output, centred, and mirrored for the front camera.
 */
package com.renrirel.gpuimage;

import com.renrirel.amazingframework.utils.MLSize;

public class GPUImageModel
{
	private final MLSize inputSize;
	private final MLSize outputSize;
	private final GPUImage.CameraPosition cameraPosition;

	public GPUImageModel(MLSize inputSize, MLSize outputSize, GPUImage.CameraPosition cameraPosition)
	{
		this.inputSize = inputSize;
		this.outputSize = outputSize;
		this.cameraPosition = cameraPosition;
	}

	/**
	 * A 4x4 column-major matrix taking a point of the output view, in pixels, to the input
	 * image's texture coordinates (0..1).
	 */
	public float[] getRenderToUVMatrix()
	{
		float scale = Math.max(outputSize.width / inputSize.width, outputSize.height / inputSize.height);
		float shownWidth = inputSize.width * scale;
		float shownHeight = inputSize.height * scale;
		float u = 1f / shownWidth;
		float uOffset = (shownWidth - outputSize.width) / 2f / shownWidth;
		float v = 1f / shownHeight;
		float vOffset = (shownHeight - outputSize.height) / 2f / shownHeight;
		if (cameraPosition == GPUImage.CameraPosition.Front)
		{
			u = -u;
			uOffset = 1f - uOffset;
		}
		return new float[] {
				u, 0f, 0f, 0f,
				0f, v, 0f, 0f,
				0f, 0f, 1f, 0f,
				uOffset, vOffset, 0f, 1f };
	}
}
