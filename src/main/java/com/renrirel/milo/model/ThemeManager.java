package com.renrirel.milo.model;

import android.content.Context;

import com.renrirel.milo.enums.ItemType;
import com.renrirel.milo.model.theme.ThemeModel;
import com.renrirel.milokit.accessory.MLIndexPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

/**
 * The installed themes in the user's order. An MLIndexPath names a theme by category and an item
 * by index: the theme's combos first, then its contents.
 */
public class ThemeManager {

    private static ThemeManager instance;

    public ArrayList<ThemeModel> themeModels = new ArrayList<>();

    private ContentDB contentDB;

    public static ThemeManager getInstance() {
        if (instance == null)
            instance = new ThemeManager();
        return instance;
    }

    /**
     * Loads the built-in themes from assets and the downloaded ones from getFilesDir(), ordered as
     * ContentDB keeps them; themes it does not hold yet follow in folder order. Once it holds the
     * first start's themes, a built-in theme it does not hold was removed and stays out.
     */
    public void initThemeModels(Context context) {
        ArrayList<ThemeModel> found = new ArrayList<>();
        try {
            // Some asset managers list nested paths too, so only the first segment names a folder.
            TreeSet<String> dirs = new TreeSet<>();
            for (String path : context.getAssets().list("")) {
                dirs.add(path.split("/")[0]);
            }
            for (String dir : dirs) {
                if (Arrays.asList(context.getAssets().list(dir)).contains("theme.properties"))
                    found.add(new ThemeModel(context, dir, false));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        File[] folders = context.getFilesDir().listFiles();
        if (folders != null) {
            // Sorting by path gives downloaded themes that the table does not yet hold a stable
            // order.
            Arrays.sort(folders);
            for (File dir : folders) {
                if (new File(dir, "theme.properties").exists())
                    found.add(new ThemeModel(context, dir.getPath(), true));
            }
        }

        contentDB = new ContentDB(context);
        themeModels.clear();
        // Each stored id takes its theme out of found. An id with no matching folder is dropped,
        // and a repeated id matches nothing the second time.
        for (String id : contentDB.selectThemeIDs()) {
            for (ThemeModel model : found) {
                if (model.getID().equals(id)) {
                    themeModels.add(model);
                    // Removing from found inside the loop works only because of the break right
                    // after it.
                    found.remove(model);
                    break;
                }
            }
        }
        // An empty table means a first start, so every theme found is listed.
        boolean listed = !themeModels.isEmpty();
        for (ThemeModel model : found) {
            if (!listed || model.isDownloaded())
                themeModels.add(model);
        }

        // Stored reversed because rows read back newest first. For example, [A, B, C] is inserted
        // as C, B, A and reads back as A, B, C.
        ArrayList<ThemeModel> stored = new ArrayList<>(themeModels);
        Collections.reverse(stored);
        contentDB.refreshTable(stored);
    }

    /**
     * A newly installed theme comes first.
     */
    public void addModel(ThemeModel model) {
        // The new id gets the highest _id, so it also reads back first on the next start.
        themeModels.add(0, model);
        contentDB.insertTheme(model.getID());
    }

    public ArrayList<String> getThemeIDList() {
        ArrayList<String> ids = new ArrayList<>();
        for (ThemeModel model : themeModels) {
            ids.add(model.getID());
        }
        return ids;
    }

    public ItemType getTypeByIndexPath(MLIndexPath indexPath) {
        // An index below the combo count is a combo. For example, with 2 combos, index 2 is the
        // first content.
        if (indexPath.index < themeModels.get(indexPath.category).getComboModels().size())
            return ItemType.COMBO;
        return ItemType.CONTENT;
    }

    public ArrayList getTriggles(MLIndexPath indexPath) {
        ThemeModel model = themeModels.get(indexPath.category);
        int comboCount = model.getComboModels().size();
        if (indexPath.index < comboCount)
            return model.getComboModels().get(indexPath.index).getData().info.triggers;
        // Contents are numbered after the combos. For example, with 3 combos, index 4 is content
        // 1.
        return model.getAccessoryModels().get(indexPath.index - comboCount).getData().info.triggers;
    }

    /**
     * No item of a theme names a filter, so every item keeps the camera without one.
     */
    public int getFilterIndexByIndexPath(MLIndexPath indexPath) {
        return 0;
    }
}
