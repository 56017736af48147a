package com.renrirel.milo.view.detailfragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renrirel.milo.R;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.util.ViewHolder;
import com.renrirel.milo.view.TriggerHintView;

/**
 * Store-side combo grid, built from the parsed store XML rather than installed models.
 */
public class DetailFragment$ComboGridViewAdapterForStore extends BaseAdapter {

    final DetailFragment fragment;

    public DetailFragment$ComboGridViewAdapterForStore(final DetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public int getCount() {
        // Empty when no theme index was given, so storeParser is not read then.
        return fragment.themeIndex != -1 ? fragment.storeParser.getComboAssetNames().size() : 0;
    }

    public Object getItem(final int position) {
        return null;
    }

    public long getItemId(final int position) {
        return 0;
    }

    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // Shows the loading bar on every bind; hiding it is left to the thumbnail target.
        fragment.loadingProgress.setVisibility(View.VISIBLE);

        if (view == null) {
            LayoutInflater li = LayoutInflater.from(fragment.getActivity());
            view = li.inflate(2130968640, null);
        }
        ImageView thumb = ViewHolder.get(view, R.id.grid_item_themedetail_combo_imageview);
        TriggerHintView hintView = ViewHolder.get(view, R.id.grid_item_themedetail_combo_metaview);
        View clickArea = ViewHolder.get(view, R.id.grid_item_themedetail_combo_click_area);

        // Names must contain a dot; without one indexOf returns -1 and substring throws.
        int nameIndex = (fragment.storeParser.getComboAssetNames().get(position)).indexOf(".");
        // Thumbnail name drops the extension and adds "_t.png": "smile.zip" gives "smile_t.png".
        String thumbname = (fragment.storeParser.getComboAssetNames().get(position)).substring(0, nameIndex) + "_t.png";

        Glide.with(fragment.getActivity()).load(ServerProtocol.url("http://content.example/contents/android/v2/package/") + fragment.storeParser.getId()
                + "/cb/" + fragment.storeParser.getComboAssetNames().get(position)
                + "/" + thumbname).asBitmap().fitCenter().into(new StoreComboThumbTarget(this, thumb));

        hintView.showTriggerHint(fragment.storeParser.getExpressionType().get(position));

        if (hintView.getItemCount() > 0) {
            clickArea.setOnClickListener(new StoreComboClickListener(this));
        } else {
            // Clears any listener a recycled view kept, so items without hints do nothing on
            // click.
            clickArea.setOnClickListener(null);
        }

        return view;
    }

    /**
     * Puts a combo thumbnail into its cell; the loading bar goes once one has arrived.
     */
    static class StoreComboThumbTarget extends SimpleTarget<Bitmap> {
        final DetailFragment$ComboGridViewAdapterForStore adapter;
        final ImageView imageView;

        StoreComboThumbTarget(DetailFragment$ComboGridViewAdapterForStore adapter, ImageView imageView) {
            this.adapter = adapter;
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            imageView.setImageBitmap(resource);
            adapter.fragment.loadingProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            adapter.fragment.loadingProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A combo with triggers shows the hint pages, paging on their own.
     */
    static class StoreComboClickListener implements View.OnClickListener {
        final DetailFragment$ComboGridViewAdapterForStore adapter;

        StoreComboClickListener(DetailFragment$ComboGridViewAdapterForStore adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            adapter.fragment.hintView.setVisibility(View.VISIBLE);
            adapter.fragment.hintView.startPaging();
        }
    }
}
