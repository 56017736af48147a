/*
 * Stores theme ids in one SQLite table, where the autoincrement _id records insertion order.
 * refreshTable replaces all rows inside one transaction, insertTheme appends one row, and
 * selectThemeIDs returns the ids by descending _id. Each method opens and closes its own database
 * handle.
 */
package com.renrirel.milo.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrirel.milo.model.theme.ThemeModel;

import java.util.ArrayList;

/**
 * Keeps the order of the themes. Rows are read back newest first, so a theme added later comes
 * first and refreshTable takes the list last theme first.
 */
public class ContentDB extends SQLiteOpenHelper {

    private static final String TABLE = "theme_order";
    private static final String THEME_ID = "theme_id";

    public ContentDB(Context context) {
        super(context, "theme.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + THEME_ID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void refreshTable(ArrayList<ThemeModel> themeModels) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Delete and reinsert share one transaction, so a failure partway leaves the previous
            // order in place. Example: [A, B, C] gets rising _ids and is read back as C, B, A.
            db.delete(TABLE, null, null);
            for (ThemeModel model : themeModels) {
                insert(db, model.getID());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Closed only after endTransaction, because the transaction has to end on an open
            // handle.
            db.close();
        }
    }

    public void insertTheme(String themeID) {
        SQLiteDatabase db = getWritableDatabase();
        insert(db, themeID);
        db.close();
    }

    private static void insert(SQLiteDatabase db, String themeID) {
        ContentValues values = new ContentValues();
        values.put(THEME_ID, themeID);
        db.insert(TABLE, null, values);
    }

    public ArrayList<String> selectThemeIDs() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> ids = new ArrayList<>();
        // Sorting by _id DESC puts the most recent insert first.
        Cursor c = db.query(TABLE, new String[] {THEME_ID}, null, null, null, null, "_id DESC");
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        db.close();
        return ids;
    }
}
