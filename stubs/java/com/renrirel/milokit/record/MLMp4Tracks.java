/*
 * Part of the recorder and composer stand-ins (MLSoundComposer, MLCompositionFragment): where the
 * originals encode with the device's codecs, these write isoparser tracks that need no codec:
 * 16-bit little-endian PCM audio ("sowt") and JPEG video frames ("mp4v", MPEG-4 object type 0x6C).
 */
package com.renrirel.milokit.record;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.DecoderConfigDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.ESDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.SLConfigDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MLMp4Tracks
{
	private static final int FRAMES_PER_AUDIO_SAMPLE = 1024;

	/**
	 * A mono audio track of 16-bit little-endian PCM.
	 */
	public static Track audioTrack(byte[] pcm, int sampleRate)
	{
		AudioSampleEntry entry = new AudioSampleEntry("sowt");
		entry.setDataReferenceIndex(1);
		entry.setChannelCount(1);
		entry.setSampleSize(16);
		entry.setSampleRate(sampleRate);

		StandInTrack track = new StandInTrack("soun", entry, sampleRate);
		for (int offset = 0; offset < pcm.length; offset += FRAMES_PER_AUDIO_SAMPLE * 2)
		{
			int length = Math.min(FRAMES_PER_AUDIO_SAMPLE * 2, pcm.length - offset);
			track.add(ByteBuffer.wrap(pcm, offset, length).slice(), length / 2);
		}
		track.meta.setVolume(1f);
		return track;
	}

	/**
	 * A video track of JPEG frames, each shown for its duration in milliseconds.
	 */
	public static Track videoTrack(List<byte[]> jpegFrames, long[] durationsMs, int width, int height)
	{
		VisualSampleEntry entry = new VisualSampleEntry("mp4v");
		entry.setDataReferenceIndex(1);
		entry.setWidth(width);
		entry.setHeight(height);
		entry.setDepth(24);
		entry.setFrameCount(1);
		entry.setHorizresolution(72);
		entry.setVertresolution(72);

		DecoderConfigDescriptor decoderConfig = new DecoderConfigDescriptor();
		decoderConfig.setObjectTypeIndication(0x6C);
		decoderConfig.setStreamType(4);
		SLConfigDescriptor slConfig = new SLConfigDescriptor();
		slConfig.setPredefined(2);
		ESDescriptor descriptor = new ESDescriptor();
		descriptor.setEsId(1);
		descriptor.setDecoderConfigDescriptor(decoderConfig);
		descriptor.setSlConfigDescriptor(slConfig);
		ESDescriptorBox esds = new ESDescriptorBox();
		esds.setEsDescriptor(descriptor);
		entry.addBox(esds);

		StandInTrack track = new StandInTrack("vide", entry, 1000);
		for (int i = 0; i < jpegFrames.size(); i++)
			track.add(ByteBuffer.wrap(jpegFrames.get(i)), Math.max(1, durationsMs[i]));
		track.meta.setWidth(width);
		track.meta.setHeight(height);
		return track;
	}

	/**
	 * Writes the tracks as one MP4 file at path.
	 */
	public static void write(String path, Track... tracks) throws IOException
	{
		Movie movie = new Movie();
		for (Track track : tracks)
			movie.addTrack(track);
		Container container = new DefaultMp4Builder().build(movie);
		FileChannel channel = new FileOutputStream(path).getChannel();
		try
		{
			container.writeContainer(channel);
		}
		finally
		{
			channel.close();
		}
	}

	private static class StandInTrack extends AbstractTrack
	{
		private final String handler;
		private final SampleDescriptionBox sampleDescriptionBox = new SampleDescriptionBox();
		private final List<Sample> samples = new ArrayList<Sample>();
		private final List<Long> durations = new ArrayList<Long>();
		final TrackMetaData meta = new TrackMetaData();

		StandInTrack(String handler, com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry entry, long timescale)
		{
			super(handler);
			this.handler = handler;
			sampleDescriptionBox.addBox(entry);
			meta.setTimescale(timescale);
			meta.setCreationTime(new Date());
			meta.setModificationTime(meta.getCreationTime());
			meta.setLanguage("und");
		}

		void add(ByteBuffer data, long duration)
		{
			samples.add(new SampleImpl(data));
			durations.add(duration);
		}

		@Override
		public SampleDescriptionBox getSampleDescriptionBox()
		{
			return sampleDescriptionBox;
		}

		@Override
		public long[] getSampleDurations()
		{
			long[] result = new long[durations.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = durations.get(i);
			return result;
		}

		@Override
		public TrackMetaData getTrackMetaData()
		{
			return meta;
		}

		@Override
		public String getHandler()
		{
			return handler;
		}

		@Override
		public List<Sample> getSamples()
		{
			return samples;
		}

		@Override
		public void close()
		{
		}
	}
}
