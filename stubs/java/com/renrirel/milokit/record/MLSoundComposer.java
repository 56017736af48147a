/*
 * Stand-in for the sound composer (the original mixes and encodes with the device's codec). It
 * mixes the recorded voice (16-bit mono PCM at SAMPLE_RATE) with the chosen music, a raw WAV
 * resource (16-bit PCM, looped over the voice's length, at the given volume), and writes
 * MLFilePath's MILO_SOUND_MP3 as an MP4 file with one PCM audio track (see MLMp4Tracks), which
 * isoparser's MovieCreator reads. Without voice the track holds a moment of silence.
 */
package com.renrirel.milokit.record;

import android.content.Context;

import com.renrirel.milokit.utils.MLFilePath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MLSoundComposer
{
	public static final int SAMPLE_RATE = 44100;

	/** A tenth of a second of silence. */
	private static final int SILENCE_BYTES = SAMPLE_RATE / 10 * 2;

	private final Context context;

	public MLSoundComposer(Context context)
	{
		this.context = context;
	}

	public void composeAudio(String pcmPath) throws IOException
	{
		composeAudio(pcmPath, 0, 0f);
	}

	/**
	 * musicId is the music's raw resource id, 0 for none.
	 */
	public void composeAudio(String pcmPath, int musicId, float volume) throws IOException
	{
		File voice = new File(pcmPath);
		byte[] pcm = voice.exists() ? readAll(new FileInputStream(voice)) : new byte[0];
		if (pcm.length < 2)
			pcm = new byte[SILENCE_BYTES];
		if (musicId != 0)
			mix(pcm, readWav(context.getResources().openRawResource(musicId)), volume);
		MLMp4Tracks.write(MLFilePath.getInstance().MILO_SOUND_MP3, MLMp4Tracks.audioTrack(pcm, SAMPLE_RATE));
	}

	/**
	 * Adds the music, looped, to the voice in place, clipping at the 16-bit range.
	 */
	private static void mix(byte[] voice, short[] music, float volume)
	{
		if (music.length == 0)
			return;
		ByteBuffer samples = ByteBuffer.wrap(voice).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i + 1 < voice.length; i += 2)
		{
			int mixed = samples.getShort(i) + Math.round(music[(i / 2) % music.length] * volume);
			samples.putShort(i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed)));
		}
	}

	/**
	 * A 16-bit PCM WAV file as mono samples at SAMPLE_RATE; empty when it is not one.
	 */
	private static short[] readWav(InputStream in) throws IOException
	{
		ByteBuffer wav = ByteBuffer.wrap(readAll(in)).order(ByteOrder.LITTLE_ENDIAN);
		if (wav.limit() < 12 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157)
			return new short[0];

		int channels = 0, rate = 0, bits = 0, dataStart = -1, dataLength = 0;
		int position = 12;
		while (position + 8 <= wav.limit())
		{
			int id = wav.getInt(position);
			int length = wav.getInt(position + 4);
			if (id == 0x20746d66)
			{
				channels = wav.getShort(position + 10);
				rate = wav.getInt(position + 12);
				bits = wav.getShort(position + 22);
			}
			else if (id == 0x61746164)
			{
				dataStart = position + 8;
				dataLength = Math.min(length, wav.limit() - dataStart);
			}
			position += 8 + length + (length & 1);
		}
		if (dataStart < 0 || bits != 16 || channels < 1 || rate < 1)
			return new short[0];

		int frames = dataLength / (2 * channels);
		int count = (int) ((long) frames * SAMPLE_RATE / rate);
		short[] samples = new short[count];
		for (int i = 0; i < count; i++)
		{
			int frame = (int) ((long) i * rate / SAMPLE_RATE);
			int sum = 0;
			for (int c = 0; c < channels; c++)
				sum += wav.getShort(dataStart + (frame * channels + c) * 2);
			samples[i] = (short) (sum / channels);
		}
		return samples;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
