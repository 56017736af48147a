/*
 * Adapts one installed theme's combo models, read from the ThemeManager singleton by theme index,
 * to a grid. Each cell loads its combo thumbnail with Glide and has its own TriggerHintView show
 * the hints for the (theme, combo) index path. Cells with hints get a listener that shows the
 * shared DetailHintView and starts its paging; cells without hints get a listener that does
 * nothing. setThemeIndex changes only the index, so callers must call notifyDataSetChanged
 * afterwards to redraw the grid.
 */
package com.renrirel.milo.view.detailfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.util.ViewHolder;
import com.renrirel.milo.view.TriggerHintView;
import com.renrirel.milokit.accessory.MLIndexPath;

public class ComboGridViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Index into ThemeManager's theme list, read again on every getCount and getView, so it must
     * stay valid while the grid is drawn.
     */
    private int themeIndex;
    /**
     * The screen's shared hint panel, separate from the per-cell TriggerHintView found in getView.
     */
    DetailHintView hintView;

    public ComboGridViewAdapter(final Context context, final int themeIndex, final DetailHintView hintView) {
        this.context = context;
        this.themeIndex = themeIndex;
        this.hintView = hintView;
    }

    public int getCount() {
        // Counted on each call, so after setThemeIndex and a data-set change notification the grid
        // takes the new theme's combo count.
        return ThemeManager.getInstance().themeModels.get(themeIndex).getComboModels().size();
    }

    public Object getItem(final int position) {
        // No item lookup: getView builds each cell from its position alone, and getItemId likewise
        // returns 0 for every position.
        return null;
    }

    public long getItemId(final int position) {
        return 0;
    }

    public View getView(final int position, View view, final ViewGroup viewGroup) {

        // Recycled cells skip inflation and keep their child views; only their content and
        // listener are replaced below.
        if (view == null) {
            LayoutInflater li = LayoutInflater.from(context);
            view = li.inflate(2130968640, null);
        }

        ImageView thumb = ViewHolder.get(view, R.id.grid_item_themedetail_combo_imageview);
        TriggerHintView hintView = ViewHolder.get(view, R.id.grid_item_themedetail_combo_metaview);
        View clickArea = ViewHolder.get(view, R.id.grid_item_themedetail_combo_click_area);

        // The thumbnail path comes from the combo model at this position of the current theme.
        Glide.with(context).load(ThemeManager.getInstance().themeModels.get(themeIndex).getComboModels().get(position).getData().getThumbPath()).into(thumb);

        // Loads the hints for the pair (themeIndex, position); for example, the third combo of
        // theme 1 is (1, 2). getItemCount below reads the result of this call.
        hintView.showTriggerHint(new MLIndexPath(themeIndex, position));

        // A listener is set on every bind, so a recycled cell never keeps the listener of the
        // combo it showed before.
        if (hintView.getItemCount() > 0) {
            clickArea.setOnClickListener(new ComboGridViewAdapterRefreshListener(this));
        } else {
            clickArea.setOnClickListener(new ComboGridViewAdapterEmptyClickListener(this));
        }

        return view;
    }

    public void setThemeIndex(final int themeIndex) {
        // Does not redraw the grid on its own.
        this.themeIndex = themeIndex;
    }

    /**
     * A combo with triggers shows the hint pages, paging on their own.
     */
    static class ComboGridViewAdapterRefreshListener implements View.OnClickListener {
        final ComboGridViewAdapter adapter;

        ComboGridViewAdapterRefreshListener(ComboGridViewAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Shows the adapter's shared DetailHintView, not the small hint view inside the tapped
            // cell.
            adapter.hintView.setVisibility(View.VISIBLE);
            adapter.hintView.startPaging();
        }
    }

    /**
     * A combo without triggers has no hints to show; its click area only takes the tap.
     */
    static class ComboGridViewAdapterEmptyClickListener implements View.OnClickListener {
        final ComboGridViewAdapter adapter;

        ComboGridViewAdapterEmptyClickListener(ComboGridViewAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Setting even this empty listener makes the click area clickable, so a tap there is taken
         * by this listener rather than passed through to the cell beneath it.
         */
        @Override
        public void onClick(View v) {
        }
    }
}
