package com.renrirel.milo.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milokit.accessory.MLContentData;
import com.renrirel.milokit.accessory.MLIndexPath;
import com.renrirel.milokit.data.sticker.MLStickerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentDataSourceTest {

    @Test
    public void itemsByIndexPath() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeManager.getInstance().initThemeModels(context);
        ContentDataSource source = ContentDataSource.getInstance(context);

        assertEquals(6, source.getPackageSize(0));
        assertEquals(4, source.getPackageSize(1));

        // A combo gives its members; a content gives itself.
        MLContentData combo = source.getItem(new MLIndexPath(0, 1));
        assertEquals(2, combo.size());
        assertEquals("03_000173.scnassets", combo.getItem(0).info.assetName);
        assertEquals("00_900016.scnassets", combo.getItem(1).info.assetName);

        MLContentData sticker = source.getItem(new MLIndexPath(1, 3));
        assertEquals(1, sticker.size());
        assertEquals("00_000183.scnassets", sticker.getItem(0).info.assetName);
        assertEquals(MLStickerData.class, sticker.getItem(0).getClass());
    }
}
