/*
 * Keeps one shared cache of combo models loaded from MLContentDB and maps a current selection to
 * one of them. checkCombo turns the hat, eyes, nose and sticker indices into asset names through
 * MLAccessoryDataPool and MLStickerDataPool. It then scans the cached combos for one whose four
 * names all match. The other methods mirror the accessory and sticker pools: they cache on
 * construction, write through to the database, and reload the cache only on refresh.
 */
package com.renrirel.milokit.data.combo;

import android.content.Context;

import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.accessory.MLAccessoryModel;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;
import com.renrirel.milokit.data.sticker.MLStickerModel;
import com.renrirel.milokit.db.MLContentDB;

import java.util.ArrayList;

public class MLComboDataPool
{
	/**
	 * Both results are negative, so they can never be confused with a combo's list position.
	 */
	public static final int NONE = -2;
	public static final int CUSTOM = -1;

	/**
	 * The context is kept so that checkCombo can reach the accessory and sticker pools.
	 */
	private Context context;

	private ArrayList comboList;

	private MLContentDB contentDB;

	private static MLComboDataPool instance;

	public static MLComboDataPool getInstance(Context context)
	{
		if (instance == null)
			instance = new MLComboDataPool(context);

		return instance;
	}

	private MLComboDataPool(Context context)
	{
		this.context = context;

		contentDB = new MLContentDB(context);

		comboList = contentDB.selectCombo("combo");
	}

	public void changePosition(String from, String to)
	{
		contentDB.update(MLContentDB.NAME, "TEMP", MLContentDB.NAME, from);
		contentDB.update(MLContentDB.NAME, from, MLContentDB.NAME, to);
		contentDB.update(MLContentDB.NAME, to, MLContentDB.NAME, "TEMP");
	}

	public ArrayList refresh()
	{
		comboList = contentDB.selectCombo("combo");

		return comboList;
	}

	public ArrayList getInformations()
	{
		ArrayList informations = new ArrayList();

		for (int i = 0; i < comboList.size(); i++)
		{
			informations.add(((MLComboModel) comboList.get(i)).getData().info);
		}

		return informations;
	}

	public ArrayList getItems()
	{
		return comboList;
	}

	public int checkCombo(int hat, int eyes, int nose, int sticker)
	{
		// -1 marks an empty slot. For example, (-1, -1, -1, -1) returns NONE without looking at
		// any combo.
		if (hat == -1 && eyes == -1 && nose == -1 && sticker == -1)
			return NONE;
		else
		{
			// An empty slot resolves to "", so a combo matches only if that slot's name is also
			// "". For example, hat=0 with every other slot at -1 finds the first combo whose
			// hatName is hat 0's assetName and whose other three names are empty.
			String hatName = "";
			// A non-negative index must be a valid position in that pool's current cached list, or
			// get throws IndexOutOfBoundsException.
			if (hat != -1)
				hatName = ((MLAccessoryModel) MLAccessoryDataPool.getInstance(context).getItems("hat").get(hat)).getData().info.assetName;
			String eyesName = "";
			if (eyes != -1)
				eyesName = ((MLAccessoryModel) MLAccessoryDataPool.getInstance(context).getItems("eyes").get(eyes)).getData().info.assetName;
			String noseName = "";
			if (nose != -1)
				noseName = ((MLAccessoryModel) MLAccessoryDataPool.getInstance(context).getItems("nose").get(nose)).getData().info.assetName;
			String stickerName = "";
			if (sticker != -1)
				stickerName = ((MLStickerModel) MLStickerDataPool.getInstance(context).getItems().get(sticker)).getData().info.assetName;

			for (int i = 0; i < comboList.size(); i++)
			{
				if (((MLComboModel) comboList.get(i)).getData().hatName.equals(hatName)
						&& ((MLComboModel) comboList.get(i)).getData().eyeName.equals(eyesName)
						&& ((MLComboModel) comboList.get(i)).getData().noseName.equals(noseName)
						&& ((MLComboModel) comboList.get(i)).getData().stickerName.equals(stickerName))
					return i;
			}
			// At least one slot is set but no combo matches all four names.
			return CUSTOM;
		}
	}

	/**
	 * The array needs at least four entries, in the order hat, eyes, nose, sticker.
	 */
	public int checkCombo(int[] currentContents)
	{
		return checkCombo(currentContents[0], currentContents[1], currentContents[2], currentContents[3]);
	}

	/**
	 * Only the name selects the row, and the row is set active with "1" whatever its type.
	 */
	public void moveToActive(String subCategory, String name)
	{
		contentDB.update(MLContentDB.ACTIVE, "1", MLContentDB.NAME, name);
	}

	public void moveToNon(String subCategory, String name)
	{
		contentDB.update(MLContentDB.ACTIVE, "0", MLContentDB.NAME, name);
	}
}
