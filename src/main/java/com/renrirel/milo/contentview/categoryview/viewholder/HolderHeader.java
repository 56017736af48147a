package com.renrirel.milo.contentview.categoryview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The store header at the start of the category strip; CategoryAdapter finds its red dot.
 */
public class HolderHeader extends RecyclerView.ViewHolder {

    /**
     * Keeps no view references; the red dot is found from itemView.
     */
    public HolderHeader(View itemView) {
        super(itemView);
    }
}
