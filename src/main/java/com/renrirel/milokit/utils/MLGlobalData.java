package com.renrirel.milokit.utils;

import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.data.sticker.MLStickerLocation;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The recording session shared by the record, edit, save and share screens.
 */
public class MLGlobalData
{
	private static MLGlobalData instance;

	/** The saved video's thumbnail, 480x480 ARGB, and its name, for the share screen. */
	public int[] forThumb;
	public String forVideoName;

	/** The items worn before the edit screen changed them: hat, eyes, nose, sticker. */
	public int[] recoverIndexes;
	public MLStickerLocation recoverStickerLocation;

	public int forStoreUseIndex = -1;

	private ArrayList<MLClipModel> clips = new ArrayList<MLClipModel>();
	private int currentFilterIndex;
	private int musicID;
	private float musicVolume = 0.5f;

	public static MLGlobalData getInstance()
	{
		// Created on first use, so every screen shares one session until the process ends.
		if (instance == null)
			instance = new MLGlobalData();

		return instance;
	}

	/**
	 * Starts a new session: no clips, no filter, no music, nothing to recover.
	 */
	public void reset()
	{
		// reset leaves forThumb, forVideoName and forStoreUseIndex as they were.
		clips.clear();
		currentFilterIndex = 0;
		musicID = 0;
		musicVolume = 0.5f;
		recoverIndexes = null;
		recoverStickerLocation = null;
	}

	public ArrayList<MLClipModel> getClips()
	{
		// This is the live list, so callers that change it change the session.
		return clips;
	}

	public int getClipsSize()
	{
		return clips.size();
	}

	public void addClip(MLClipModel clip)
	{
		clips.add(clip);
	}

	/**
	 * Drops the last clip and cuts its voice off the end of the session's voice recording.
	 */
	public void removeLastClip() throws IOException
	{
		// Needs at least one clip: on an empty list this throws before the voice file is touched.
		clips.remove(clips.size() - 1);

		File voice = new File(MLFilePath.getInstance().MILO_VOICE_PCM);
		if (voice.exists())
		{
			// The voice file is cut to the sum of the remaining clips' voice lengths. For example,
			// with clips of 1000 and 2500 left, it is cut to 3500, dropping whatever the removed
			// clip appended.
			long length = 0;
			for (MLClipModel clip : clips)
				length += clip.getVoiceLength();

			RandomAccessFile file = new RandomAccessFile(voice, "rw");
			file.setLength(length);
			file.close();
		}
	}

	/**
	 * Every frame of every clip, in recording order.
	 */
	public ArrayList getAllRecordData()
	{
		ArrayList recordDatas = new ArrayList();
		for (MLClipModel clip : clips)
			recordDatas.addAll(clip.getRecordDatas());

		return recordDatas;
	}

	public ArrayList getAllTrackerData()
	{
		ArrayList trackerDatas = new ArrayList();
		for (MLClipModel clip : clips)
			trackerDatas.addAll(clip.getTrackerFrameDatas());

		return trackerDatas;
	}

	public int getCurrentFilterIndex()
	{
		return currentFilterIndex;
	}

	public void setCurrentFilterIndex(int currentFilterIndex)
	{
		this.currentFilterIndex = currentFilterIndex;
	}

	/**
	 * The chosen music's raw resource id, 0 for none.
	 */
	public int getMusicID()
	{
		return musicID;
	}

	public void setMusicID(int musicID)
	{
		this.musicID = musicID;
	}

	/**
	 * The music's volume against the voice, 0 to 1.
	 */
	public float getMusicVolume()
	{
		return musicVolume;
	}

	public void setMusicVolume(float musicVolume)
	{
		this.musicVolume = musicVolume;
	}
}
