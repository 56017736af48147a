package com.renrirel.milokit.clip;

import com.renrirel.milokit.accessory.MLContentData;
import com.renrirel.milokit.data.sticker.MLStickerData;
import com.renrirel.milokit.data.sticker.MLStickerLocation;
import com.renrirel.milokit.record.MLRecordData;

import java.util.ArrayList;

/**
 * One recorded clip: its frames, its share of the voice recording, and what was worn on it. Item
 * indexes are -1 when nothing is worn.
 */
public class MLClipModel
{
	private ArrayList recordDatas;
	private float totalTime;
	private long voiceLength;

	private int hatIndex = -1;
	private int eyesIndex = -1;
	private int noseIndex = -1;
	private int stickerIndex = -1;
	/**
	 * null until setStickerLocation is called.
	 */
	private MLStickerLocation stickerLocation;

	/**
	 * Starts empty rather than null; a clip with nothing worn has size() 0.
	 */
	private MLContentData contentData = new MLContentData();
	/**
	 * Unlike the item indexes, this starts at 0, not -1.
	 */
	private int filterIndex;
	/**
	 * null until setFgFilter is called.
	 */
	private MLStickerData fgFilter;

	/**
	 * recordDatas holds the clip's MLRecordData, totalTime is in seconds, voiceLength is the
	 * number of bytes the clip added to MLFilePath.MILO_VOICE_PCM.
	 */
	public MLClipModel(ArrayList recordDatas, float totalTime, long voiceLength)
	{
		// The list is kept, not copied, so later changes by the caller show in this clip.
		this.recordDatas = recordDatas;
		this.totalTime = totalTime;
		this.voiceLength = voiceLength;
	}

	public ArrayList getRecordDatas()
	{
		// Returns the clip's own list, not a copy.
		return recordDatas;
	}

	public ArrayList getTrackerFrameDatas()
	{
		// A new list on each call, in the same order as the frames.
		ArrayList trackerFrameDatas = new ArrayList();
		// Every entry must be an MLRecordData, or the cast throws ClassCastException.
		for (Object recordData : recordDatas)
			trackerFrameDatas.add(((MLRecordData) recordData).getTrackerFrameData());

		return trackerFrameDatas;
	}

	public float getTotalTime()
	{
		return totalTime;
	}

	public long getVoiceLength()
	{
		return voiceLength;
	}

	public int getHatIndex()
	{
		return hatIndex;
	}

	public void setHatIndex(int hatIndex)
	{
		this.hatIndex = hatIndex;
	}

	public int getEyesIndex()
	{
		return eyesIndex;
	}

	public void setEyesIndex(int eyesIndex)
	{
		this.eyesIndex = eyesIndex;
	}

	public int getNoseIndex()
	{
		return noseIndex;
	}

	public void setNoseIndex(int noseIndex)
	{
		this.noseIndex = noseIndex;
	}

	public int getStickerIndex()
	{
		return stickerIndex;
	}

	public void setStickerIndex(int stickerIndex)
	{
		this.stickerIndex = stickerIndex;
	}

	public MLStickerLocation getStickerLocation()
	{
		return stickerLocation;
	}

	public void setStickerLocation(MLStickerLocation stickerLocation)
	{
		this.stickerLocation = stickerLocation;
	}

	public MLContentData getContentData()
	{
		return contentData;
	}

	public void setContentData(MLContentData contentData)
	{
		this.contentData = contentData;
	}

	public int getFilterIndex()
	{
		return filterIndex;
	}

	public void setFilterIndex(int filterIndex)
	{
		this.filterIndex = filterIndex;
	}

	/**
	 * The foreground worn on the clip, or null.
	 */
	public MLStickerData getFgFilter()
	{
		return fgFilter;
	}

	public void setFgFilter(MLStickerData fgFilter)
	{
		this.fgFilter = fgFilter;
	}
}
