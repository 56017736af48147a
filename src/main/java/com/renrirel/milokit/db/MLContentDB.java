/*
 * Manages the SQLite file "content.db", which holds three tables. contents holds built-in items
 * seeded from the MLContents arrays, store_contents holds items added with a package name, and
 * store records purchased packages. Construction seeds contents once, guarded by a FIRST_RUN
 * preference. On a fresh install, getWritableDatabase runs onCreate first, so the tables exist
 * before the inserts. Each select method runs one union query over contents and store_contents for
 * a type and wraps each row in a model. update writes only to contents. Each public method opens
 * its own handle and closes it before returning.
 */
package com.renrirel.milokit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.renrirel.milokit.data.accessory.MLAccessoryData;
import com.renrirel.milokit.data.accessory.MLAccessoryModel;
import com.renrirel.milokit.data.combo.MLComboData;
import com.renrirel.milokit.data.combo.MLComboModel;
import com.renrirel.milokit.data.sticker.MLStickerData;
import com.renrirel.milokit.data.sticker.MLStickerModel;
import com.renrirel.milokit.utils.MLPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class MLContentDB extends SQLiteOpenHelper
{

	public static final String TABLE = "contents";

	public static final String ACTIVE = "active";
	
	public static final String NAME = "name";
	
	public static final String TYPE = "type";

	public static final String STORE = "store";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 4;

	private Context context;
	
	public static final String STICKER = "sticker";
	
	private String tag = "MLContentDB";

	public static final String PACKAGE_NAME = "package_name";
	
	public static final String PURCHASE = "purchase";

	public static final String STORE_CONTENTS = "store_contents";

	public MLContentDB(Context context)
	{
		super(context, "content.db", null, DATABASE_VERSION);
		this.context = context;
		
		// The flag is set to false before seeding runs, and it defaults to true when absent.
		MLPreference pref = new MLPreference(context);
		if (pref.getValue("FIRST_RUN", true))
		{			 
			pref.put("FIRST_RUN", false);
			firstInit();
		}
	}

	private String buildSelectQuery(String type)
	{
		// Returns the columns type, name, active, store at indexes 0 to 3, which the select
		// methods read by position. Store rows have store '1' by default and built-in rows '0', so
		// ORDER BY store DESC lists store items before built-in ones. The type is spliced in as a
		// double-quoted literal, not bound as a parameter.
		return "SELECT " + MLContentDB.TYPE + ", " + MLContentDB.NAME + ", " + MLContentDB.ACTIVE + ", " + STORE
				+ " FROM "
				+ "(" + "SELECT " + TYPE + ", " + NAME + ", " + ACTIVE + ", " + STORE + " FROM " + TABLE + " where "
				+ TYPE + "=\"" + type + "\"" + ")"
				+ "UNION ALL " 
				+ "SELECT " + TYPE + ", " + NAME + ", " + ACTIVE + ", " + STORE + " FROM "
				+ "("
				+ "SELECT " + TYPE + ", " + NAME + ", " + ACTIVE + ", " + STORE + " FROM "
				+ STORE_CONTENTS 
				+ " where " + TYPE + "=\"" + type + "\""
				+ "ORDER BY " + STORE_CONTENTS + ".id DESC"
				+ ")"
				+ "ORDER BY store DESC";
	}

	/**
	 * Uses the same schema as onCreate. Making name UNIQUE across all types means db.insert
	 * rejects a duplicate name and returns -1.
	 */
	private void createContentsTable(SQLiteDatabase db)
	{
		try
		{
			db
					.execSQL("create table if not exists contents("
							+ "id integer primary key autoincrement,"
							+ "type text,"
							+ "name text UNIQUE," 
							+ "active text default '1',"
							+ "store text default '0'" 
							+ ");");
		}
		catch (IllegalStateException e)
		{
		}
	}

	private void dropContentsTable(SQLiteDatabase db)
	{
		try
		{
			db.execSQL("DROP TABLE contents;");
		}
		catch (IllegalStateException e)
		{
		}
	}
	
	/**
	 * Store items carry their package_name, and their store flag defaults to '1', which is how the
	 * union query ranks them first.
	 */
	public void createTableContentStore(SQLiteDatabase db)
	{
		String SCHEMA = "create table if not exists " + STORE_CONTENTS + "("
				+ "id integer primary key autoincrement,"
				+ PACKAGE_NAME + " text,"
				+ TYPE + " text,"
				+ NAME + " text UNIQUE,"
				+ ACTIVE + " text default '1',"
				+ STORE + " text default '1'"
				+ ");";
		
		db.execSQL(SCHEMA);
	}

	public void createTableStore(SQLiteDatabase db)
	{
		// Holds one row per package name, since package_name is UNIQUE. purchase defaults to '0'.
		String SCHEMA = "create table if not exists store (" + "id integer primary key autoincrement,"
				+ PACKAGE_NAME + " text UNIQUE,"
				+ PURCHASE + " text default '0'" 
				+ ");";

		db.execSQL(SCHEMA);
	}

	public void firstInit()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		firstInit(db);
	}
	
	/**
	 * Inserts every name from the five MLContents arrays with its type; active and store take
	 * their defaults '1' and '0'. The single ContentValues is cleared before each row so that no
	 * key carries over. A name already present is rejected by the UNIQUE constraint rather than
	 * duplicated.
	 */
	public void firstInit(SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();

		String[] sticker = MLContents.STICKER; 
		String[] hatContents = MLContents.HATS; 
		String[] eyesContents = MLContents.EYES; 
		String[] noseContents = MLContents.NOSE; 
		String[] combo = MLContents.COMBO;

		for(String str : sticker)
		{
			values.clear();
			values.put("type", "sticker");
			values.put("name", str);
			db.insert(TABLE, null, values);
		}

		for (String str : hatContents)
		{
			values.clear();
			values.put("type", "hat");
			values.put("name", str);
			db.insert(TABLE, null, values);
		}

		for (String str : eyesContents)
		{
			values.clear();
			values.put("type", "eyes");
			values.put("name", str);
			db.insert(TABLE, null, values);
		}

		for (String str : noseContents)
		{
			values.clear();
			values.put("type", "nose");
			values.put("name", str);
			db.insert(TABLE, null, values);
		}

		for (String str : combo)
		{
			values.clear();
			values.put("type", "combo");
			values.put("name", str);
			db.insert(TABLE, null, values);
		}
	}

	/**
	 * active and store are left to their defaults, both '1', so the new item appears as an active
	 * store item.
	 */
	public void insertStoreContentAsset(String packageName, String type, String name)
	{
		final SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PACKAGE_NAME, packageName);
		values.put(TYPE, type);
		values.put(NAME, name);
		db.insert(STORE_CONTENTS, null, values);
		db.close();
	}
	
	public void insertStorePackage(String packageName)
	{
		final SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(MLContentDB.PACKAGE_NAME, packageName);
		// A second insert for the same package is rejected by the UNIQUE package_name, so the
		// purchase row is never duplicated.
		values.put(PURCHASE, "1"); 
		db.insert(MLContentDB.STORE, null, values);
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table if not exists contents("
				+ "id integer primary key autoincrement,"
				+ "type text,"
				+ "name text UNIQUE,"
				+ "active text default '1',"
				+ "store text default '0'"
				+ ");");
		createTableStore(db);
		createTableContentStore(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any install below version 4 drops and reseeds contents, so saved name swaps and active
		// flags in that table are lost. store and store_contents are created only if missing, so
		// their rows survive.
		if(oldVersion < 4) { // drop/create contents table
			dropContentsTable(db);
			createContentsTable(db);
			createTableStore(db);
			createTableContentStore(db);
			firstInit(db);
		}
	}

	/**
	 * Sets column to data where whereColumn equals name. The values are bound, but the
	 * column names are concatenated, so they must be constants. Only rows in contents change.
	 */
	public void update(String column, String data, String whereColumn, String name)
	{
		SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update " + TABLE 
                + " set " + column + " = ? where " + whereColumn + " = ?", new Object[] { data, name });

        db.close();
	}

	public ArrayList selectSticker(String type)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList list = new ArrayList();
		String sql = buildSelectQuery(type);

		Cursor c = db.rawQuery(sql, null);

		if (c.moveToFirst())
		{
			do
			{
				// Each row maps as follows: column 0 is type, column 1 is name, column 2 is active
				// and column 3 is store. The store value goes both to the data object and to the
				// model. An empty result returns an empty list.
				list.add(new MLStickerModel(c.getString(0), new MLStickerData(context, c.getString(1), c.getString(3)), c.getString(2), c.getString(3)));
			}
			while (c.moveToNext());
		}

		c.close();
		db.close();
		return list;
	}

	public ArrayList selectCombo(String type)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList list = new ArrayList();
		String sql = buildSelectQuery(type);

		Cursor c = db.rawQuery(sql, null);

		if (c.moveToFirst())
		{
			do
			{
				list.add(new MLComboModel(c.getString(0), new MLComboData(context, c.getString(1), c.getString(3)), c.getString(2), c.getString(3)));
			}
			while (c.moveToNext());
		}

		c.close();
		db.close();
		return list;
	}

	public ArrayList selectAcc(String type)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList list = new ArrayList();
		String sql = buildSelectQuery(type);

		Cursor c = db.rawQuery(sql, null);

		if (c.moveToFirst())
		{
			do
			{
				list.add(new MLAccessoryModel(c.getString(0), new MLAccessoryData(context, c.getString(1), c.getString(3)), c.getString(2), c.getString(3)));
			}
			while (c.moveToNext());
		}

		c.close();
		db.close();
		return list;
	}

	public boolean selectStorePackageName(String pkg)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// The package name is bound as a parameter. String.valueOf turns a null pkg into the text
		// "null".
		String sql = "select count(*) from store where " 
						+ PACKAGE_NAME + "=?";

		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(pkg) });

		boolean check = false;

		if (c.moveToFirst())
		{
			// The result is true when at least one store row has this package name.
			if (c.getInt(0) > 0)
				check = true;
		}

		c.close();
		db.close();

		return check;
	}

	public void writeToSD(String oriDBName, String dstDBName)
	{
		try
		{
			File sd = Environment.getExternalStorageDirectory();

			// If external storage cannot be written, the method returns without copying anything.
			if (sd.canWrite())
			{
				String oriCurrentDBPath = context.getDatabasePath(oriDBName).getPath();
				File oriCurrentDB = new File(oriCurrentDBPath);
				// The copy goes into a "milo" folder on external storage. If that folder does not
				// exist, FileOutputStream throws, and the catch below prints the error.
				File dstCurrentDB = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/milo", dstDBName);

				// try-with-resources closes both channels even if the transfer throws.
				try (FileChannel src = new FileInputStream(oriCurrentDB).getChannel();
						FileChannel dst = new FileOutputStream(dstCurrentDB).getChannel())
				{
					// Copies the whole source file, from position 0 for src.size() bytes, into the
					// destination.
					dst.transferFrom(src, 0, src.size());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
