/*
 * Feeds MyPagesActivity's grid from its fileNames and durations arrays, which must both be set,
 * with equal length, before this adapter is attached. Each cell is a third of the screen width
 * wide and four thirds of that tall, and shows a Glide thumbnail of the file above its duration
 * text.
 */
package com.renrirel.milo.mypage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.util.ViewHolder;

final class VideoGridAdapter extends BaseAdapter{

    final MyPagesActivity pagesActivity;

    VideoGridAdapter(MyPagesActivity pagesActivity) {
        this.pagesActivity = pagesActivity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Only newly inflated views get the size; recycled views keep the size they already have.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(pagesActivity.context);
            v = vi.inflate(R.layout.mypages_grid_item, null);
            // For example, a 1080 px screen gives 360 by 480 px cells. Integer division rounds
            // down, so a 1000 px screen gives 333 by 444.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(pagesActivity.screenWidth / 3, pagesActivity.screenWidth / 3 * 4 / 3);
            v.setLayoutParams(param);
        }
        ImageView imageView = ViewHolder.get(v, R.id.grid_item_image);
        TextView txtView = ViewHolder.get(v, R.id.grid_item_text);
        // The full path is the folder constant plus the listed name, the same path openVideo's
        // target builds from the extra.
        Glide.with(pagesActivity.context).load(pagesActivity.videoFilePath + pagesActivity.fileNames[position]).asBitmap().fitCenter().centerCrop().into(imageView);

        txtView.setText(pagesActivity.durations[position]);
        return v;
    }

    @Override
    public final int getCount()
    {
        // The count follows fileNames, so durations must have at least this many entries.
        return pagesActivity.fileNames.length;
    }

    @Override
    public final Object getItem(int position)
    {
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return 0;
    }
}
