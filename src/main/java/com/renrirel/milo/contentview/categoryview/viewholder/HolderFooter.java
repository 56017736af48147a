package com.renrirel.milo.contentview.categoryview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The request footer at the end of the category strip.
 */
public class HolderFooter extends RecyclerView.ViewHolder {

    /**
     * Keeps no state beyond the item view it wraps.
     */
    public HolderFooter(View itemView) {
        super(itemView);
    }
}
