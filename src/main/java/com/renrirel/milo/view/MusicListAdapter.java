/*
 * Fills a list with one row per track in the shared MLMusicPool, each row showing a thumbnail and
 * the track name. A row's position is used directly as the track's index in the pool, and
 * inflation and image loading both use the owning MusicView's context.
 */
package com.renrirel.milo.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.util.ViewHolder;
import com.renrirel.milokit.music.MLMusicPool;

class MusicListAdapter extends BaseAdapter {

    @Override
    public final int getCount() {
        // The row count is read from the pool's model on every call, so the list only sees pool
        // changes after the adapter is notified.
        return MLMusicPool.getInstance().getModel().size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(musicView.context).inflate(
                    R.layout.list_item_music, null);
        }
        ImageView musicThumbView = ViewHolder.get(convertView, R.id.musicThumbView);
        TextView musicDetail = ViewHolder.get(convertView, R.id.musicDetail);
        // Glide loads the thumbnail asynchronously and scales it with fitCenter, replacing any
        // image left on a recycled row.
        Glide.with(musicView.context).load(MLMusicPool.getInstance().getThumbnailID(position)).fitCenter().into(musicThumbView);
        musicDetail.setText(MLMusicPool.getInstance().getMusicName(position));
        return convertView;
    }

    MusicListAdapter(MusicView musicView) {
        this.musicView = musicView;
    }

    final MusicView musicView;
}
