/*
 * Robolectric tests of the kit's data helpers, each starting from TestSupport's reset state. They
 * cover the music, filter and foreground pools, the standard face model, how content data builds
 * the right item class from each item folder's info.properties, and how the global clip data joins
 * and trims recorded clips and the voice file. write creates any missing parent folders and then
 * writes text as UTF-8, which lets tests lay out theme folders under the files directory.
 */
package com.renrirel.milokit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrirel.amazingframework.tracker.MLExpressionType;
import com.renrirel.amazingframework.tracker.MLFaceModel;
import com.renrirel.amazingframework.tracker.MLTrackerFrameData;
import com.renrirel.milo.TestSupport;
import com.renrirel.milokit.accessory.MLContentData;
import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.data.accessory.MLAccessoryData;
import com.renrirel.milokit.data.combo.MLComboData;
import com.renrirel.milokit.data.sticker.MLStickerData;
import com.renrirel.milokit.filter.MLFilterDataPool;
import com.renrirel.milokit.filter.MLFilterModel;
import com.renrirel.milokit.foreground.MLForegroundDataPool;
import com.renrirel.milokit.music.MLMusicPool;
import com.renrirel.milokit.record.MLRecordData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MLUtilsTest
{
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		TestSupport.resetState();
	}

	private void write(File file, String text) throws Exception
	{
		// Parent folders are made first because theme and item folders are nested several levels
		// deep.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void poolsGiveTheirLists() throws Exception
	{
		MLMusicPool music = MLMusicPool.getInstance();
		// Music index 0 gives id 0, and the loop starts at 1, so only later entries are opened as
		// raw resources.
		assertEquals(0, music.getID(0));
		for (int i = 1; i < music.getModel().size(); i++)
			context.getResources().openRawResource(music.getID(i)).close();
		assertNotNull(context.getResources().getDrawable(music.getThumbnailID(1)));
		assertEquals("Sunny Day", music.getMusicName(1));

		MLFilterDataPool filters = MLFilterDataPool.getInstance(context);
		assertEquals(17, filters.getSize());
		for (Object filter : filters.getItems())
			context.getAssets().open(((MLFilterModel) filter).getThumbPath().substring("file:///android_asset/".length())).close();

		File theme = new File(context.getFilesDir(), "th_900001");
		// The theme file names the foreground that the next two files provide. The thumbnail holds
		// only text, because the test checks only that the file exists.
		write(new File(theme, "theme.properties"), "id=th_900001\nforegrounds=00_800001.scnassets\n");
		write(new File(theme, "00_800001.scnassets/info.properties"), "type=foreground\nname=Snow\n");
		write(new File(theme, "00_800001.scnassets/00_800001_t.png"), "png");
		MLForegroundDataPool foregrounds = MLForegroundDataPool.getInstance(context);
		// The foreground installed above is read from the last index.
		MLStickerData snow = foregrounds.getData(foregrounds.getSize() - 1);
		assertEquals("Snow", snow.info.name);
		assertTrue(new File(snow.getThumbPath()).isFile());
		// The no-argument getInstance returns the same instance that the context version created.
		assertTrue(MLForegroundDataPool.getInstance() == foregrounds);
	}

	@Test
	public void standardFaceEyeCentersAreTheirCornersMidpoints()
	{
		// The expected distance is the sum of the two constants, 43.6864, within 0.001.
		assertEquals(31.5126f + 12.1738f, MLFaceModel.standardModel().eyeDistanceInXYPlane(), 0.001f);
	}

	@Test
	public void contentsTakeTheirItemsKindFromTheItemFolder() throws Exception
	{
		MLContentData combo = new MLComboData(context, "cb_000402.scnassets", "0").toContentData();
		// The combo expands to four items: Crown first, and a sticker at index 3.
		assertEquals(4, combo.size());
		assertEquals("Crown", combo.getItem(0).info.name);
		assertTrue(combo.getItem(3) instanceof MLStickerData);
		assertEquals(MLExpressionType.Kiss, new MLComboData(context, "cb_000402.scnassets", "0").mainTrigger);
		// A sticker's triggers keep the order Kiss, then Happy.
		assertEquals(Arrays.asList(MLExpressionType.Kiss, MLExpressionType.Happy), new MLStickerData(context, "00_000301.scnassets", "0").info.triggers);

		File theme = new File(context.getFilesDir(), "th_900002");
		// The two item folders in one theme declare different types, sticker and hat.
		write(new File(theme, "00_800002.scnassets/info.properties"), "type=sticker\nname=Rain\n");
		write(new File(theme, "01_800003.scnassets/info.properties"), "type=hat\nname=Cap\n");
		MLContentData data = new MLContentData();
		data.addItem(context, "00_800002.scnassets", "th_900002", true);
		data.addItem(context, "01_800003.scnassets", "th_900002", true);
		assertTrue(data.getItem(0) instanceof MLStickerData);
		// The class of each added item follows the type in its info.properties: sticker gives
		// MLStickerData and hat gives MLAccessoryData.
		assertTrue(data.getItem(1) instanceof MLAccessoryData);
		assertEquals("Cap", data.getItem(1).info.name);
	}

	/**
	 * The frames built here are distinct objects with equal values: 33, true, true, and zeroed
	 * arrays of 2 and 6 floats.
	 */
	private ArrayList frames(int count)
	{
		ArrayList frames = new ArrayList();
		for (int i = 0; i < count; i++)
			frames.add(new MLRecordData(33, true, true, new MLTrackerFrameData(new float[2], new float[6])));
		return frames;
	}

	@Test
	public void removingTheLastClipCutsItsVoiceAndFrames() throws Exception
	{
		MLFilePath path = MLFilePath.createInstance(context);
		// Three hundred U+0000 characters encode as one byte each in UTF-8, giving a 300-byte
		// file.
		write(new File(path.MILO_VOICE_PCM), new String(new char[300]));
		MLGlobalData data = MLGlobalData.getInstance();
		ArrayList first = frames(2);
		data.addClip(new MLClipModel(first, 0.066f, 100));
		data.addClip(new MLClipModel(frames(1), 0.033f, 200));

		// The two clips' frames are joined in order, 2 + 1 = 3.
		assertEquals(3, data.getAllRecordData().size());
		// Index 1 is the first clip's second frame, so its tracker data is returned as is.
		assertEquals(((MLRecordData) first.get(1)).getTrackerFrameData(), data.getAllTrackerData().get(1));
		data.removeLastClip();
		assertEquals(1, data.getClipsSize());
		assertEquals(first, data.getAllRecordData());
		// Removing the last clip cuts the voice file to 100 bytes, the value given with the first
		// clip.
		assertEquals(100, new File(path.MILO_VOICE_PCM).length());

		data.setCurrentFilterIndex(3);
		// reset clears the clips and also sets the filter index back to 0.
		data.reset();
		assertEquals(0, data.getClipsSize());
		assertEquals(0, data.getCurrentFilterIndex());
	}
}
