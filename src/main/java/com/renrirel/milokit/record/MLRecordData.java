/*
 * Each frame's four values are set once in the constructor and only read back through getters.
 * MLClipModel pulls getTrackerFrameData from each record to build its tracker list.
 */
package com.renrirel.milokit.record;

import com.renrirel.amazingframework.tracker.MLTrackerFrameData;

/**
 * One recorded frame: its time, and what the tracker found on it.
 */
public class MLRecordData
{
	private long timeStamp;
	private boolean foundFace;
	/**
	 * This flag is stored on every frame rather than once per clip.
	 */
	private boolean fromFrontCamera;
	private MLTrackerFrameData trackerFrameData;

	/**
	 * timeStamp in milliseconds.
	 */
	public MLRecordData(long timeStamp, boolean foundFace, boolean fromFrontCamera, MLTrackerFrameData trackerFrameData)
	{
		this.timeStamp = timeStamp;
		this.foundFace = foundFace;
		this.fromFrontCamera = fromFrontCamera;
		this.trackerFrameData = trackerFrameData;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public boolean isFoundFace()
	{
		return foundFace;
	}

	public boolean isFromFrontCamera()
	{
		return fromFrontCamera;
	}

	public MLTrackerFrameData getTrackerFrameData()
	{
		return trackerFrameData;
	}
}
