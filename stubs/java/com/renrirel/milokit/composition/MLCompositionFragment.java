/*
 * Stand-in for the composition fragment (the original re-renders the clips with their contents
 * and filters and encodes them with the device's codecs). Once resumed it reports
 * didReadyForStartComposition, then composes MLGlobalData's clips on the main thread, a few frames
 * per step, reporting onProgress: each recorded frame becomes a 480x640 JPEG of the camera
 * stand-in's picture with the clip's items (see MLAccessory3DRender), shown for its time stamp.
 * The sound is MLSoundComposer's mix of the voice and MLGlobalData's music at its volume. Both go into
 * MLFilePath.VIDEO_FILE_PATH + "<yyyy-MM-dd_HH-mm-ss>.mp4" (see MLMp4Tracks); then
 * onFinishComposition(path, first frame). Without clips, or when writing fails, it reports
 * onInterruptComposition. release() stops it.
 */
package com.renrirel.milokit.composition;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.renrirel.milokit.accessory.MLAccessory3DRender;
import com.renrirel.milokit.accessory.MLAccessory3DView;
import com.renrirel.milokit.accessory.MLContentData;
import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.record.MLMp4Tracks;
import com.renrirel.milokit.record.MLRecordData;
import com.renrirel.milokit.record.MLSoundComposer;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLGlobalData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MLCompositionFragment extends Fragment
{
	public interface MLCompositionDelegate
	{
		void didReadyForStartComposition();

		void onFinishComposition(String path, Bitmap thumbnail);

		void onInterruptComposition();

		void onProgress(int progressPercent);
	}

	public static final int WIDTH = 480;
	public static final int HEIGHT = 640;
	private static final int FRAMES_PER_STEP = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private MLCompositionDelegate delegate;
	private MLAccessory3DView.MLAccessory3DViewDataSource dataSource;
	private ImageView preview;

	private boolean started = false;
	private boolean released = false;
	private ArrayList<byte[]> frames = new ArrayList<byte[]>();
	private ArrayList<Long> durations = new ArrayList<Long>();
	private Bitmap thumbnail;
	private int clipIndex = 0;
	private int recordIndex = 0;

	private final Runnable composeStep = new Runnable()
	{
		@Override
		public void run()
		{
			if (!released)
				composeSome();
		}
	};

	public void setDelegate(MLCompositionDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void setDataSource(MLAccessory3DView.MLAccessory3DViewDataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		preview = new ImageView(inflater.getContext());
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		preview.setBackgroundColor(0xFF000000);
		return preview;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (started || released)
			return;
		started = true;
		if (delegate != null)
			delegate.didReadyForStartComposition();
		handler.post(composeStep);
	}

	public void release()
	{
		released = true;
		handler.removeCallbacks(composeStep);
		frames.clear();
	}

	private void composeSome()
	{
		ArrayList<MLClipModel> clips = MLGlobalData.getInstance().getClips();
		int total = MLGlobalData.getInstance().getAllRecordData().size();
		if (total == 0)
		{
			interrupt();
			return;
		}
		skipComposedClips(clips);
		for (int n = 0; n < FRAMES_PER_STEP && clipIndex < clips.size(); n++)
		{
			MLClipModel clip = clips.get(clipIndex);
			addFrame(clip, (MLRecordData) clip.getRecordDatas().get(recordIndex));
			recordIndex++;
			skipComposedClips(clips);
		}
		if (delegate != null)
			delegate.onProgress(frames.size() * 100 / total);
		if (clipIndex < clips.size())
			handler.post(composeStep);
		else
			finish();
	}

	private void skipComposedClips(ArrayList<MLClipModel> clips)
	{
		while (clipIndex < clips.size() && recordIndex >= clips.get(clipIndex).getRecordDatas().size())
		{
			clipIndex++;
			recordIndex = 0;
		}
	}

	private void addFrame(MLClipModel clip, MLRecordData record)
	{
		int[] pixels = MLAccessory3DRender.cameraImage(WIDTH, HEIGHT, record.getTrackerFrameData(), record.isFoundFace());
		MLAccessory3DRender.drawItems(pixels, WIDTH, HEIGHT, record.getTrackerFrameData(), record.isFoundFace(), wornTypes(clip),
				clip.getStickerLocation(), null);
		Bitmap frame = Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
		frames.add(jpeg.toByteArray());
		durations.add(record.getTimeStamp());
		if (thumbnail == null)
			thumbnail = frame;
		if (preview != null)
			preview.setImageBitmap(frame);
	}

	private static ArrayList<String> wornTypes(MLClipModel clip)
	{
		ArrayList<String> types = new ArrayList<String>();
		if (clip.getHatIndex() != -1)
			types.add("hat");
		if (clip.getEyesIndex() != -1)
			types.add("eyes");
		if (clip.getNoseIndex() != -1)
			types.add("nose");
		if (clip.getStickerIndex() != -1)
			types.add("sticker");
		MLContentData content = clip.getContentData();
		for (int i = 0; content != null && i < content.size(); i++)
			types.add(content.getItem(i).info.type == null ? "content" : content.getItem(i).info.type);
		return types;
	}

	private void finish()
	{
		try
		{
			MLFilePath paths = MLFilePath.getInstance();
			new MLSoundComposer(getActivity()).composeAudio(paths.MILO_VOICE_PCM, MLGlobalData.getInstance().getMusicID(),
					MLGlobalData.getInstance().getMusicVolume());
			Track sound = MovieCreator.build(paths.MILO_SOUND_MP3).getTracks().get(0);

			long[] frameDurations = new long[durations.size()];
			for (int i = 0; i < frameDurations.length; i++)
				frameDurations[i] = durations.get(i);
			File folder = new File(MLFilePath.VIDEO_FILE_PATH);
			folder.mkdirs();
			String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
			String path = new File(folder, name).getPath();
			MLMp4Tracks.write(path, MLMp4Tracks.videoTrack(frames, frameDurations, WIDTH, HEIGHT), sound);

			frames.clear();
			if (delegate != null)
				delegate.onFinishComposition(path, thumbnail);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			interrupt();
		}
	}

	private void interrupt()
	{
		released = true;
		if (delegate != null)
			delegate.onInterruptComposition();
	}
}
