package com.renrirel.milo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milokit.data.accessory.MLAccessoryModel;

import java.util.ArrayList;

/**
 * Thumbnail cells of one accessory category (hat, eyes or nose) for ContentsView's grid. Each cell
 * holds its thumbnail and a highlight (R.id.highlightView) that ContentsView shows on the worn item.
 */
public class ContentAdapter extends BaseAdapter {

    final Context context;
    /**
     * The caller's list is used as it is, and getCount reads its size each time.
     */
    final ArrayList items;

    public ContentAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    String getThumbPath(int position) {
        // Every item must be an MLAccessoryModel; StickerAdapter overrides this for stickers.
        return ((MLAccessoryModel) items.get(position)).getData().getThumbPath();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contents_grid_item, parent, false);
        }
        // The cell's first child is its thumbnail; the highlight lies on top of it.
        ImageView thumbView = (ImageView) ((ViewGroup) convertView).getChildAt(0);
        Glide.with(context).load(getThumbPath(position)).fitCenter().into(thumbView);
        // A recycled cell may still show the highlight of the item it held before, so every bind
        // hides it.
        convertView.findViewById(R.id.highlightView).setVisibility(View.INVISIBLE);
        return convertView;
    }
}
