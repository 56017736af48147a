package com.renrirel.milo.view.detailfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.util.ViewHolder;

/**
 * Accessory thumbnails for an installed theme, read live from ThemeManager.
 */
public class DetailFragment$ContentGridViewAdapter extends BaseAdapter {

    final DetailFragment fragment;

    public DetailFragment$ContentGridViewAdapter(final DetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public int getCount() {
        // fragment.themeIndex must be valid; -1 throws here.
        return ThemeManager.getInstance().themeModels.get(fragment.themeIndex).getAccessoryModels().size();
    }

    public Object getItem(final int position) {
        return null;
    }

    public long getItemId(final int position) {
        return 0;
    }

    public View getView(final int position, View view, final ViewGroup viewGroup) {

        // Only inflates when no recycled view is supplied.
        if (view == null) {
            LayoutInflater li = LayoutInflater.from(fragment.getActivity());
            view = li.inflate(2130968641, null);
        }

        ImageView thumb = ViewHolder.get(view, R.id.grid_item_themedetail_content_imageview);

        Glide.with(fragment.getActivity()).load(ThemeManager.getInstance().themeModels.get(fragment.themeIndex).getAccessoryModels().get(position).getData().getThumbPath()).into(thumb);
        return view;
    }
}
