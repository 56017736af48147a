package com.renrirel.milo.view.detailfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.util.ViewHolder;

/**
 * Store-side accessory grid built from the parsed store XML.
 */
public class DetailFragment$ContentGridViewAdapterForStore extends BaseAdapter {

    final DetailFragment fragment;

    public DetailFragment$ContentGridViewAdapterForStore(final DetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public int getCount() {
        // Empty when no theme index was given.
        return fragment.themeIndex != -1 ? fragment.storeParser.getContentAssetNames().size() : 0;
    }

    public Object getItem(final int position) {
        return null;
    }

    public long getItemId(final int position) {
        return 0;
    }

    public View getView(final int position, View view, final ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater li = LayoutInflater.from(fragment.getActivity());
            view = li.inflate(2130968641, null);
        }

        ImageView thumb = ViewHolder.get(view, R.id.grid_item_themedetail_content_imageview);

        // The first two characters of the asset name pick the URL folder, so names shorter than
        // two characters throw.
        String tmp = (fragment.storeParser.getContentAssetNames().get(position)).substring(0, 2);
        int nameIndex = (fragment.storeParser.getContentAssetNames().get(position)).indexOf(".");
        // For "ab01.zip" the folder is "ab" and the thumbnail "ab01_t.png"; a name without a dot
        // throws.
        String thumbname = (fragment.storeParser.getContentAssetNames().get(position)).substring(0, nameIndex) + "_t.png";

        Glide.with(fragment.getActivity()).load(ServerProtocol.url("http://content.example/contents/android/v2/package/") + fragment.storeParser.getId()
                + "/" + tmp + "/" + fragment.storeParser.getContentAssetNames().get(position)
                + "/" + thumbname).into(thumb);
        return view;
    }
}
