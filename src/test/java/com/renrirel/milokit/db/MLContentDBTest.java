/*
 * Robolectric tests of the content database and the accessory, sticker and combo pools that read
 * from it. They cover seeding the built-in contents once, finding a combo from a selection,
 * reordering and hiding items, and a failed unzip that must leave the database untouched. Each
 * test starts from TestSupport's reset state. names turns a pool's raw information list into asset
 * names, and thumbExists checks a thumbnail either among the app's assets or on disk.
 */
package com.renrirel.milokit.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.renrirel.milo.TestSupport;
import com.renrirel.milokit.data.MLContentInfo;
import com.renrirel.milokit.data.MLItemData;
import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.accessory.MLAccessoryModel;
import com.renrirel.milokit.data.combo.MLComboDataPool;
import com.renrirel.milokit.data.combo.MLComboModel;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;
import com.renrirel.milokit.data.sticker.MLStickerModel;
import com.renrirel.milokit.utils.MLPreference;
import com.renrirel.milokit.utils.MLZipUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MLContentDBTest
{
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception
	{
		TestSupport.resetState();
	}

	/**
	 * The pools return raw lists. Each element is cast to MLContentInfo, so any other element type
	 * throws ClassCastException.
	 */
	private static List<String> names(ArrayList informations)
	{
		List<String> names = new ArrayList<String>();
		for (Object info : informations)
			names.add(((MLContentInfo) info).assetName);
		return names;
	}

	private boolean thumbExists(MLItemData data) throws Exception
	{
		String path = data.getThumbPath();
		if (path.startsWith("file:///android_asset/"))
			context.getAssets().open(path.substring("file:///android_asset/".length())).close();
		else if (!new File(path).isFile())
			return false;
		return true;
	}

	@Test
	public void firstDatabaseSeedsTheBuiltInsOnceAndThePoolsListThem() throws Exception
	{
		MLAccessoryDataPool accessories = MLAccessoryDataPool.getInstance(context);
		// Getting the first pool is enough to turn the FIRST_RUN preference to false, even though
		// false is not its default.
		assertFalse(new MLPreference(context).getValue("FIRST_RUN", true));
		// Each pool lists the built-ins of its kind in the same order as the MLContents arrays.
		assertEquals(Arrays.asList(MLContents.HATS), names(accessories.getInformations("hat")));
		assertEquals(Arrays.asList(MLContents.EYES), names(accessories.getInformations("eyes")));
		assertEquals(Arrays.asList(MLContents.NOSE), names(accessories.getInformations("nose")));
		assertEquals(Arrays.asList(MLContents.STICKER), names(MLStickerDataPool.getInstance(context).getInformations()));
		assertEquals(Arrays.asList(MLContents.COMBO), names(MLComboDataPool.getInstance(context).getInformations()));
		assertEquals("Party Hat", ((MLAccessoryModel) accessories.getItems("hat").get(0)).getData().info.name);

		List<MLItemData> all = new ArrayList<MLItemData>();
		for (String type : new String[] { "hat", "eyes", "nose" })
			for (Object model : accessories.getItems(type))
				all.add(((MLAccessoryModel) model).getData());
		for (Object model : MLStickerDataPool.getInstance(context).getItems())
			all.add(((MLStickerModel) model).getData());
		for (Object model : MLComboDataPool.getInstance(context).getItems())
			all.add(((MLComboModel) model).getData());
		for (MLItemData data : all)
			assertTrue(data.getThumbPath(), thumbExists(data));

		// One seeded hat row is deleted, and then a new MLContentDB is constructed. Refreshing
		// afterwards shows the built-ins are not seeded a second time: with three hats, refresh
		// returns 2.
		new MLContentDB(context).getWritableDatabase().delete(MLContentDB.TABLE, "name=?", new String[] { MLContents.HATS[0] });
		new MLContentDB(context);
		assertEquals(MLContents.HATS.length - 1, accessories.refresh("hat").size());
	}

	@Test
	public void checkComboFindsTheComboOfASelection()
	{
		MLComboDataPool combos = MLComboDataPool.getInstance(context);

		// An array of all −1 is no selection at all, and it gives NONE.
		assertEquals(MLComboDataPool.NONE, combos.checkCombo(new int[] { -1, -1, -1, -1 }));
		// The four values must match one combo in every slot. For example, 1,1,0,0 gives combo 1,
		// but 1,1,0,1 differs in the last slot and gives CUSTOM.
		assertEquals(0, combos.checkCombo(0, 0, -1, -1));
		assertEquals(1, combos.checkCombo(1, 1, 0, 0));
		assertEquals(MLComboDataPool.CUSTOM, combos.checkCombo(0, -1, -1, -1));
		assertEquals(MLComboDataPool.CUSTOM, combos.checkCombo(1, 1, 0, 1));
	}

	@Test
	public void reorderAndHideShowAfterRefresh()
	{
		MLAccessoryDataPool pool = MLAccessoryDataPool.getInstance(context);

		pool.changePosition(MLContents.HATS[0], MLContents.HATS[1]);
		// changePosition does not change the list already loaded; the new order appears only after
		// refresh.
		assertEquals(MLContents.HATS[0], names(pool.getInformations("hat")).get(0));
		pool.refresh("hat");
		// Moving HATS[0] to HATS[1]'s place swaps the two, leaving HATS[2] last.
		assertEquals(Arrays.asList(MLContents.HATS[1], MLContents.HATS[0], MLContents.HATS[2]), names(pool.getInformations("hat")));
		assertEquals(1, pool.indexByAssetName("hat", MLContents.HATS[0]));

		pool.moveToNon("hat", MLContents.HATS[2]);
		// moveToNon marks the hat inactive with "0" but keeps it at index 2, and moveToActive sets
		// it back to "1".
		assertEquals("0", ((MLAccessoryModel) pool.refresh("hat").get(2)).active);
		pool.moveToActive("hat", MLContents.HATS[2]);
		assertEquals("1", ((MLAccessoryModel) pool.refresh("hat").get(2)).active);

		MLStickerDataPool stickers = MLStickerDataPool.getInstance(context);
		stickers.changePosition(MLContents.STICKER[0], MLContents.STICKER[2]);
		stickers.refresh();
		// After moving sticker 0 to sticker 2's place and refreshing, sticker 2 comes first.
		assertEquals(MLContents.STICKER[2], names(stickers.getInformations()).get(0));
	}

	@Test
	public void unzipOfABrokenDownloadReportsFailureAndRegistersNothing() throws Exception
	{
		// A one-element array lets the anonymous listener write the result. It starts as true, so
		// the later assertion shows the listener actually reported false.
		final boolean[] result = { true };
		MLZipUtility zip = MLZipUtility.getInstance(context);
		zip.setOnUnZIPResultListener(new MLZipUtility.OnUnZIPResult()
		{
			@Override
			public void onUnZIPResult(boolean value)
			{
				result[0] = value;
			}
		});

		// No file is ever written at this cache path, so the unzip has no archive to open.
		zip.unzip(new File(context.getCacheDir(), "missing.zip").getPath(), context.getFilesDir().toString(), "pkg_0002");
		// The queued main-looper work runs before the result is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(result[0]);
		// The failed package name is not registered in the database afterwards.
		assertFalse(new MLContentDB(context).selectStorePackageName("pkg_0002"));
	}
}
