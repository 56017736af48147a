/*
 * Holds the title, thumbnail and background layout of one category row so CategoryAdapter can
 * paint it without repeated lookups.
 */
package com.renrirel.milo.contentview.categoryview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.milo.R;

public class HolderItem extends RecyclerView.ViewHolder {

    private final TextView themeNameTv;
    private final ImageView thumbIv;
    private final RelativeLayout itemLayout;

    public HolderItem(View itemView) {
        super(itemView);

        // CategoryAdapter saves itemLayout as the highlighted view and later finds categoryTitleTV
        // inside it again to reset the text color.
        this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.categoryItemLayout);
        this.themeNameTv = (TextView) itemView.findViewById(R.id.categoryTitleTV);
        this.thumbIv = (ImageView) itemView.findViewById(R.id.categoryThumbIV);

    }

    public RelativeLayout getItemLayout() {
        return itemLayout;
    }

    public TextView getThemeNameTv() {
        return themeNameTv;
    }

    public ImageView getThumbIv() {
        return thumbIv;
    }

}
