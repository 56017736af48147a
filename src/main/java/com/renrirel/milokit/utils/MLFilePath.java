package com.renrirel.milokit.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where videos are saved, and the temporary files of one recording session.
 */
public class MLFilePath
{
	/**
	 * The saved videos' folder, with its trailing slash; thumbnails go to its ".thumb" folder.
	 */
	public static String VIDEO_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/milo/";

	private static MLFilePath instance;

	/** The recorded voice of all clips, raw PCM, one clip after another. */
	public String MILO_VOICE_PCM;

	/** The session's composed sound track (AAC in an MP4 container). */
	public String MILO_SOUND_MP3;

	private MLFilePath(Context context)
	{
		// Both files live in the cache folder, so the system may clear them between sessions.
		MILO_VOICE_PCM = new File(context.getCacheDir(), "milo_voice.pcm").getPath();
		MILO_SOUND_MP3 = new File(context.getCacheDir(), "milo_sound.m4a").getPath();
	}

	public static MLFilePath createInstance(Context context)
	{
		// Recomputed on each call, so the path follows the external storage root at session start
		// rather than when the class was loaded.
		VIDEO_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/milo/";
		// Each call replaces the shared instance. getInstance returns null until the first call.
		instance = new MLFilePath(context);
		return instance;
	}

	public static MLFilePath getInstance()
	{
		return instance;
	}

	/**
	 * Deletes the session's temporary files.
	 */
	public static void deleteAll()
	{
		// Before createInstance there are no session paths, so nothing is deleted.
		if (instance == null)
			return;

		new File(instance.MILO_VOICE_PCM).delete();
		new File(instance.MILO_SOUND_MP3).delete();
	}
}
