package com.renrirel.milo.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renrirel.amazingframework.tracker.MLExpressionType;
import com.renrirel.milo.enums.ItemType;
import com.renrirel.milo.model.theme.ThemeModel;
import com.renrirel.milokit.accessory.MLIndexPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ThemeManager manager = ThemeManager.getInstance();

    @Test
    public void loadsTheBuiltInThemes() {
        manager.initThemeModels(context);

        assertEquals(Arrays.asList("th_000017", "th_000018"), manager.getThemeIDList());
        ThemeModel basic = manager.themeModels.get(0);
        assertEquals("Basic", basic.getName());
        assertEquals("file:///android_asset/th_000017/th_000017_s.png", basic.getSmallThumbName());
        assertEquals(2, basic.getComboModels().size());
        assertEquals("file:///android_asset/th_000017/01_000171.scnassets/01_000171_t.png",
                basic.getAccessoryModels().get(0).getData().getThumbPath());
        assertEquals(Arrays.asList("05_000171.scnassets"), basic.getForegroundNames());

        // Combos first, then contents: index 4 is the third content.
        assertEquals(ItemType.COMBO, manager.getTypeByIndexPath(new MLIndexPath(0, 1)));
        assertEquals(ItemType.CONTENT, manager.getTypeByIndexPath(new MLIndexPath(0, 2)));
        assertEquals(Arrays.asList(MLExpressionType.Happy, MLExpressionType.Surprise), manager.getTriggles(new MLIndexPath(0, 0)));
        assertEquals(Arrays.asList(MLExpressionType.Kiss), manager.getTriggles(new MLIndexPath(0, 4)));
    }

    @Test
    public void downloadedThemeComesFirstAndTheOrderIsKept() throws IOException {
        manager.initThemeModels(context);
        File dir = new File(context.getFilesDir(), "th_000021");
        write(new File(dir, "theme.properties"), "id=th_000021\nname=Downloaded\nsmallThumb=s.png\nbigThumb=b.png\n"
                + "contents=01_000211.scnassets\n");
        write(new File(dir, "01_000211.scnassets/info.properties"), "type=hat\nname=Cap\ntriggers=Up\n");

        ThemeModel theme = new ThemeModel(context, dir.getPath(), true);
        manager.addModel(theme);
        assertEquals(Arrays.asList("th_000021", "th_000017", "th_000018"), manager.getThemeIDList());
        assertEquals(dir.getPath() + "/s.png", theme.getSmallThumbName());
        assertEquals(Arrays.asList(MLExpressionType.Up), manager.getTriggles(new MLIndexPath(0, 0)));

        manager.initThemeModels(context);
        assertEquals(Arrays.asList("th_000021", "th_000017", "th_000018"), manager.getThemeIDList());

        // As ReorderActivity saves a move: the list last theme first.
        manager.themeModels.add(1, manager.themeModels.remove(2));
        ArrayList<ThemeModel> stored = new ArrayList<>(manager.themeModels);
        Collections.reverse(stored);
        new ContentDB(context).refreshTable(stored);
        manager.initThemeModels(context);
        assertEquals(Arrays.asList("th_000021", "th_000018", "th_000017"), manager.getThemeIDList());
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
