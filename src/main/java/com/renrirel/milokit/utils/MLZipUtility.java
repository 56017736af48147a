/*
 * Installs a downloaded store package from a zip file. It extracts every entry under destDir,
 * records the package and its item folders in the content database, reloads the accessory, sticker
 * and combo pools so they list the new items, and reports success or failure on the main thread.
 * One shared instance holds the application context and a single listener, which the next
 * setOnUnZIPResultListener call replaces.
 */
package com.renrirel.milokit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrirel.milokit.data.MLItemData;
import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.combo.MLComboDataPool;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;
import com.renrirel.milokit.db.MLContentDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs a store package: a zip holding item folders at its root.
 */
public class MLZipUtility
{
	public interface OnUnZIPResult
	{
		void onUnZIPResult(boolean result);
	}

	private static MLZipUtility instance;

	private Context context;

	private OnUnZIPResult listener;

	public static MLZipUtility getInstance(Context context)
	{
		if (instance == null)
			instance = new MLZipUtility(context.getApplicationContext());

		return instance;
	}

	private MLZipUtility(Context context)
	{
		this.context = context;
	}

	public void setOnUnZIPResultListener(OnUnZIPResult listener)
	{
		this.listener = listener;
	}

	/**
	 * Extracts the zip into destDir, registers the package and its item folders in content.db,
	 * reloads the pools, then tells the listener on the main thread.
	 */
	public void unzip(String zipFile, String destDir, String packageName)
	{
		boolean result = true;

		try
		{
			ArrayList<String> items = new ArrayList<String>();
			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buffer = new byte[8192];

			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory())
				{
					file.mkdirs();
					continue;
				}

				// A file entry can come before, or without, its folder's directory entry, so the
				// parent folders are made here too.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				for (int n = zip.read(buffer); n > 0; n = zip.read(buffer))
					out.write(buffer, 0, n);
				out.close();

				// An item is a root folder holding info.properties: "hat1/info.properties" splits
				// into two parts and adds "hat1", while "a/b/info.properties" has three parts and
				// is skipped.
				String[] parts = entry.getName().split("/");
				if (parts.length == 2 && parts[1].equals("info.properties"))
					items.add(parts[0]);
			}
			zip.close();

			MLContentDB db = new MLContentDB(context);
			for (String item : items)
				db.insertStoreContentAsset(packageName, new MLItemData(context, item, "1").info.type, item);
			db.insertStorePackage(packageName);

			MLAccessoryDataPool.getInstance(context).refresh("hat");
			MLAccessoryDataPool.getInstance(context).refresh("eyes");
			MLAccessoryDataPool.getInstance(context).refresh("nose");
			MLStickerDataPool.getInstance(context).refresh();
			MLComboDataPool.getInstance(context).refresh();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// An IOException at any step skips the rest, the pool reloads included; files already
			// written stay in destDir and the listener gets false.
			result = false;
		}

		final boolean unzipped = result;
		// Posted to the main looper, so the listener may touch views whichever thread ran unzip;
		// listener is read when the post runs, not when it is queued.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
					listener.onUnZIPResult(unzipped);
			}
		});
	}
}
