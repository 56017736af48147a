/*
 * Reads one theme's theme.properties, from assets or from a downloaded folder, and builds its
 * combo and content models from the comma lists in it. The downloaded flag picks where the
 * properties file is read from, the prefix for the thumbnail paths and the store value given to
 * each model. It is also passed on to MLComboData and MLAccessoryData. Foreground names are only
 * kept as names.
 */
package com.renrirel.milo.model.theme;

import android.content.Context;

import com.renrirel.milokit.data.accessory.MLAccessoryData;
import com.renrirel.milokit.data.accessory.MLAccessoryModel;
import com.renrirel.milokit.data.combo.MLComboData;
import com.renrirel.milokit.data.combo.MLComboModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

/**
 * One theme read from its folder's theme.properties: a built-in theme from the assets folder named
 * by its id, a downloaded one from the folder it was unpacked into (getFilesDir()/themeId). Its
 * combos, contents and foregrounds are item folders inside that folder.
 */
public class ThemeModel {

    private String id;
    private String name;
    private String description;
    private String smallThumbName;
    private String bigThumbName;
    /**
     * True for a theme unpacked under getFilesDir(), false for a built-in one in assets.
     */
    private boolean downloaded;

    private ArrayList<MLComboModel> comboModels = new ArrayList<>();
    private ArrayList<MLAccessoryModel> accessoryModels = new ArrayList<>();
    /**
     * Kept in properties order, matching accessoryModels index by index.
     */
    private ArrayList<String> contentNames;
    private ArrayList<String> foregroundNames;

    public ThemeModel(Context context, String dir, boolean downloaded) {
        this.downloaded = downloaded;

        Properties info = new Properties();
        try {
            InputStream in = downloaded ? new FileInputStream(new File(dir, "theme.properties"))
                    : context.getAssets().open(dir + "/theme.properties");
            try {
                // Read as UTF-8, so text outside Latin-1 loads as written; Properties.load on a
                // raw stream would assume ISO-8859-1.
                info.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable file leaves info empty: the id, name and description are
            // null and every list is empty.
            e.printStackTrace();
        }

        // Thumbnails are handed to Glide, which takes a file path or an android_asset URI.
        String base = downloaded ? dir + "/" : "file:///android_asset/" + dir + "/";
        id = info.getProperty("id");
        name = info.getProperty("name");
        description = info.getProperty("description");
        smallThumbName = base + info.getProperty("smallThumb");
        bigThumbName = base + info.getProperty("bigThumb");

        // "1" for a downloaded theme and "0" for a built-in one; every model also gets "1" as its
        // third argument.
        String store = downloaded ? "1" : "0";
        for (String comboName : split(info.getProperty("combos"))) {
            // Combos are built before contents, which matches the index order used elsewhere:
            // combos first, then contents.
            comboModels.add(new MLComboModel("combo", new MLComboData(context, comboName, id, downloaded), "1", store));
        }
        contentNames = split(info.getProperty("contents"));
        for (String contentName : contentNames) {
            MLAccessoryData data = new MLAccessoryData(context, contentName, id, downloaded);
            // The model's kind comes from the item's own info.type, not from theme.properties.
            accessoryModels.add(new MLAccessoryModel(data.info.type, data, "1", store));
        }
        foregroundNames = split(info.getProperty("foregrounds"));
    }

    /**
     * Splits on commas, trims each part and drops blank ones; null gives an empty list. Example: "
     * a, ,b," gives [a, b].
     */
    private static ArrayList<String> split(String list) {
        ArrayList<String> names = new ArrayList<>();
        if (list != null) {
            for (String name : list.split(",")) {
                if (name.trim().length() > 0) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSmallThumbName() {
        return smallThumbName;
    }

    public String getBigThumbName() {
        return bigThumbName;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public ArrayList<MLComboModel> getComboModels() {
        return comboModels;
    }

    public ArrayList<MLAccessoryModel> getAccessoryModels() {
        return accessoryModels;
    }

    public ArrayList<String> getContentNames() {
        return contentNames;
    }

    public ArrayList<String> getForegroundNames() {
        return foregroundNames;
    }
}
