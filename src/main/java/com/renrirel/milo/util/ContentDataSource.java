/*
 * Supplies the 3D accessory view with its items. Category -1 is the limited theme from
 * LimitedContentManager, and any other category is an index into ThemeManager's installed theme
 * models. Within a theme, item indexes cover the combos first and then the plain contents. So
 * getPackageSize adds both counts, and getItem subtracts the combo count to reach a content name.
 * The single instance keeps the application context, not the context passed in.
 */
package com.renrirel.milo.util;

import android.content.Context;

import com.renrirel.milo.enums.ItemType;
import com.renrirel.milo.limited.LimitedContent;
import com.renrirel.milo.limited.LimitedContentManager;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.model.theme.ThemeModel;
import com.renrirel.milokit.accessory.MLAccessory3DView;
import com.renrirel.milokit.accessory.MLContentData;
import com.renrirel.milokit.accessory.MLIndexPath;

/**
 * Hands the camera the items of the installed themes, and of the limited theme as category -1.
 */
public class ContentDataSource implements MLAccessory3DView.MLAccessory3DViewDataSource {

    private static ContentDataSource instance;
    private Context context;

    private ContentDataSource(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Not synchronized. The first caller's context is the one kept, and contexts from later calls
     * are ignored.
     */
    public static ContentDataSource getInstance(Context context) {
        if (instance == null)
            instance = new ContentDataSource(context);
        return instance;
    }

    @Override
    public int getPackageSize(int pid) {
        // The limited theme is addressed as category -1 both here and in getItem.
        if (pid == -1)
            return LimitedContentManager.getInstance().data.contents.size();
        ThemeModel model = ThemeManager.getInstance().themeModels.get(pid);
        return model.getComboModels().size() + model.getContentNames().size();
    }

    @Override
    public MLContentData getItem(MLIndexPath indexPath) {
        MLContentData data;
        if (indexPath.category == -1) {
            LimitedContent content = (LimitedContent) LimitedContentManager.getInstance().data.contents.get(indexPath.index);
            if (content.type.equals("combo_item"))
                return LimitedContentManager.getInstance().makeCombo(context, content).toContentData();
            data = new MLContentData();
            data.addItem(context, content.uuid, LimitedContentManager.themeName, true);
            return data;
        }
        ThemeModel model = ThemeManager.getInstance().themeModels.get(indexPath.category);
        if (ThemeManager.getInstance().getTypeByIndexPath(indexPath) == ItemType.COMBO)
            return model.getComboModels().get(indexPath.index).getData().toContentData();
        data = new MLContentData();
        // Example: with 3 combos and 5 contents the package size is 8. If getTypeByIndexPath
        // reports index 4 as not a combo, it names content 4 - 3 = 1.
        data.addItem(context, model.getContentNames().get(indexPath.index - model.getComboModels().size()), model.getID(), model.isDownloaded());
        return data;
    }
}
