/*
 * Keeps one shared, lazily built cache of accessory models in three lists, hat, eyes and nose,
 * each loaded from MLContentDB when the pool is constructed. The getters read only these cached
 * lists. The database writes (changePosition, moveToActive, moveToNon) do not touch the cache, so
 * a caller sees their effect only after calling refresh for that subcategory. Subcategory strings
 * other than "hat", "eyes" and "nose" give null from refresh and getItems, an empty list from
 * getInformations and -1 from indexByAssetName.
 */
package com.renrirel.milokit.data.accessory;

import android.content.Context;

import com.renrirel.milokit.db.MLContentDB;

import java.util.ArrayList;

public class MLAccessoryDataPool
{
	private ArrayList hatList;
	private ArrayList eyesList;
	private ArrayList noseList;

	private MLContentDB contentDB;

	private static MLAccessoryDataPool instance;

	/**
	 * The context passed on the first call builds the pool's MLContentDB. Contexts passed on later
	 * calls are ignored.
	 */
	public static MLAccessoryDataPool getInstance(Context context)
	{
		if (instance == null)
			instance = new MLAccessoryDataPool(context);

		return instance;
	}

	private MLAccessoryDataPool(Context context)
	{
		contentDB = new MLContentDB(context);

		hatList = contentDB.selectAcc("hat");
		eyesList = contentDB.selectAcc("eyes");
		noseList = contentDB.selectAcc("nose");
	}

	/**
	 * Swaps the names of two rows in three steps through the placeholder name "TEMP", because the
	 * name column is UNIQUE and a direct rename would collide. For rows A and B: A becomes TEMP, B
	 * becomes A, then TEMP becomes B. This requires that no row is already named TEMP.
	 */
	public void changePosition(String from, String to)
	{
		contentDB.update(MLContentDB.NAME, "TEMP", MLContentDB.NAME, from);
		contentDB.update(MLContentDB.NAME, from, MLContentDB.NAME, to);
		contentDB.update(MLContentDB.NAME, to, MLContentDB.NAME, "TEMP");
	}

	public ArrayList refresh(String subCategory)
	{
		if (subCategory.equals("hat"))
		{
			hatList = contentDB.selectAcc("hat");
			return hatList;
		}
		else if (subCategory.equals("eyes"))
		{
			eyesList = contentDB.selectAcc("eyes");
			return eyesList;
		}
		else if (subCategory.equals("nose"))
		{
			noseList = contentDB.selectAcc("nose");
			return noseList;
		}

		return null;
	}

	/**
	 * Collects the info object of each cached model, in list order, without reloading from the
	 * database.
	 */
	public ArrayList getInformations(String subCategory)
	{
		ArrayList informations = new ArrayList();

		if (subCategory.equals("hat"))
		{
			for (int i = 0; i < hatList.size(); i++)
			{
				informations.add(((MLAccessoryModel) hatList.get(i)).getData().info);
			}

			return informations;
		}
		else if (subCategory.equals("eyes"))
		{
			for (int i = 0; i < eyesList.size(); i++)
			{
				informations.add(((MLAccessoryModel) eyesList.get(i)).getData().info);
			}

			return informations;
		}
		else if (subCategory.equals("nose"))
		{
			for (int i = 0; i < noseList.size(); i++)
			{
				informations.add(((MLAccessoryModel) noseList.get(i)).getData().info);
			}

			return informations;
		}

		return informations;
	}

	public ArrayList getItems(String subCategory)
	{
		if (subCategory.equals("hat"))
			return hatList;
		else if (subCategory.equals("eyes"))
			return eyesList;
		else if (subCategory.equals("nose"))
			return noseList;

		return null;
	}

	/**
	 * Compares assetName against each model's info.uuid and returns the position of the first
	 * match, or -1.
	 */
	public int indexByAssetName(String subCategory, String assetName)
	{
		if (subCategory.equals("hat"))
		{
			for (int i = 0; i < hatList.size(); i++)
				if (((MLAccessoryModel) hatList.get(i)).getData().info.uuid.equals(assetName))
					return i;
		}
		else if (subCategory.equals("eyes"))
		{
			for (int i = 0; i < eyesList.size(); i++)
				if (((MLAccessoryModel) eyesList.get(i)).getData().info.uuid.equals(assetName))
					return i;
		}
		else if (subCategory.equals("nose"))
		{
			for (int i = 0; i < noseList.size(); i++)
				if (((MLAccessoryModel) noseList.get(i)).getData().info.uuid.equals(assetName))
					return i;
		}

		return -1;
	}

	/**
	 * Only the name selects the row, so subCategory has no effect on which row is marked active
	 * with "1".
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
