/*
 * Lazily creates one shared tutorial data source holding three content packages for an
 * MLAccessory3DView: two accessory scenes, then a sticker, at indices 0 to 2. The first scene's
 * asset follows the default locale's language. Korean (ko) and Chinese (zh) get their own asset,
 * and every other language gets the en one.
 */
package com.renrirel.milokit.tutorial;

import android.content.Context;

import com.renrirel.milokit.accessory.MLAccessory3DView;
import com.renrirel.milokit.accessory.MLContentData;
import com.renrirel.milokit.accessory.MLIndexPath;
import com.renrirel.milokit.data.accessory.MLAccessoryData;
import com.renrirel.milokit.data.sticker.MLStickerData;

import java.util.ArrayList;
import java.util.Locale;

public class MLTutorialDataSource implements MLAccessory3DView.MLAccessory3DViewDataSource {
    /**
     * Created by the first getInstance call, which also supplies the Context that is kept; later
     * Context arguments are ignored.
     */
    private static MLTutorialDataSource instance;
    private ArrayList contentList;
    private Context context;

    private MLTutorialDataSource(Context context){
        this.context = context;
        this.contentList = new ArrayList<>();
        MLContentData data1 = new MLContentData();
        MLContentData data2 = new MLContentData();
        MLContentData data3 = new MLContentData();
        String scnfile = "01_tutorial_01_en.scnassets";

        // Checked once at construction, so a later locale change does not reach the cached
        // instance.
        if ( Locale.getDefault().getLanguage().equalsIgnoreCase("ko"))
            scnfile = "01_tutorial_01_ko.scnassets";
        else if( Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
            scnfile = "01_tutorial_01_cn.scnassets";

        data1.addItem(new MLAccessoryData(this.context,
                scnfile, "tutorial", false));
        data2.addItem(new MLAccessoryData(this.context,
                "02_tutorial_02.scnassets", "tutorial", false));
        data3.addItem(new MLStickerData(this.context,
                "00_900016.scnassets", "th_000017", false));

        contentList.add(data1);
        contentList.add(data2);
        contentList.add(data3);


    }

    public static MLTutorialDataSource getInstance(Context context){

        if(instance==null)
            instance = new MLTutorialDataSource(context);
        return instance;
    }

    @Override
    public int getPackageSize(int pid) {
        // pid is ignored, and the size is always 3.
        return contentList.size();
    }

    @Override
    public MLContentData getItem(MLIndexPath indexPath){
        // Valid indices are 0 to 2; any other index makes get throw.
        return (MLContentData)contentList.get(indexPath.index);
    }
}
