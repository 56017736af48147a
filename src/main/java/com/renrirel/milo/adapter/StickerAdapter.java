package com.renrirel.milo.adapter;

import android.content.Context;

import com.renrirel.milokit.data.sticker.MLStickerModel;

import java.util.ArrayList;

/**
 * Thumbnail cells of the stickers for ContentsView's grid, built like ContentAdapter's.
 */
public class StickerAdapter extends ContentAdapter {

    /**
     * contentType is the index of the tab that shows the stickers.
     */
    public StickerAdapter(Context context, ArrayList items, int contentType) {
        super(context, items);
    }

    @Override
    String getThumbPath(int position) {
        // Sticker items are MLStickerModel, not MLAccessoryModel, so the path is read through the
        // sticker type.
        return ((MLStickerModel) items.get(position)).getData().getThumbPath();
    }
}
