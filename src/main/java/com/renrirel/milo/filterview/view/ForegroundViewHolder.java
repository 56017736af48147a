/*
 * Holds the thumbnail, the highlight overlay and the name view of one foreground row. They are
 * looked up once from the inflated item so ForegroundAdapter can bind and toggle them without
 * repeated findViewById calls.
 */
package com.renrirel.milo.filterview.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.milo.R;

public class ForegroundViewHolder extends RecyclerView.ViewHolder {
    final ForegroundAdapter adapter;
    public ImageView image;
    public ImageView highlight;
    public TextView name;

    public ForegroundViewHolder(ForegroundAdapter adapter,
            View itemView) {
        super(itemView);
        this.adapter = adapter;

        image = (ImageView) itemView.findViewById(R.id.foreground_item_image);
        highlight = (ImageView) itemView.findViewById(R.id.foreground_item_image_highlight);
        name = (TextView) itemView.findViewById(R.id.foreground_item_name);
    }
}
