/*
 * Runs the filter picker: a horizontal list whose row 0 turns filtering off and whose rows from 1
 * up show the filters in the shared MLFilterDataPool, each with a thumbnail and a name. Tapping a
 * different row moves the highlight and tells the camera fragment either to remove the filter or
 * to apply the filter at row minus one. selectedIndex is shared by binding, clicks and
 * dataChanged, so any row that is rebound shows the current highlight.
 */
package com.renrirel.milo.filterview.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milokit.filter.MLFilterDataPool;
import com.renrirel.milokit.filter.MLFilterModel;

public class Filter extends RelativeLayout {
    RecyclerView recyclerView;
    /**
     * Row 0 is the no-filter row: the state the list starts in and the one dataChanged returns to.
     */
    private final int initialIndex = 0;
    /**
     * The row currently applied; onBindViewHolder paints the highlight from it.
     */
    int selectedIndex = initialIndex;

    public Filter(Context context) {
        super(context);
        initViews();
    }

    public Filter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated into this view before the list is looked up.
        LayoutInflater.from(getContext()).inflate(R.layout.filter, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView = (RecyclerView) findViewById(R.id.filter_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new FilterAdapter());
    }

    /**
     * Resets the camera to no filter after the pool changes. Clicking the holder at position 0
     * does nothing if that position is already selected; without a laid out holder the selection
     * falls back without the click.
     */
    public void dataChanged() {
        // Rebinds every row so the count and names follow the pool's current contents.
        recyclerView.getAdapter().notifyDataSetChanged();
        // Null when row 0 has no laid-out holder, for example before the first layout.
        RecyclerView.ViewHolder first = recyclerView.findViewHolderForLayoutPosition(initialIndex);
        if (first != null) {
            // The click goes through FilterAdapter.onClick, which repaints the rows and calls
            // removeFilter.
            first.itemView.performClick();
        } else if (selectedIndex != initialIndex) {
            // Does what the click would have done: records row 0 and removes the camera filter.
            selectedIndex = initialIndex;
            ((MainActivity) getContext()).mCameraFragment.removeFilter();
        }
    }

    final class FilterAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private FilterAdapter() {}

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_item_with_text, parent, false);
            itemView.setOnClickListener(this);
            return new ViewHolder(itemView);
        }

        @Override
        public final int getItemCount() {
            // One row per pool item plus the none row. For example, 4 filters give 5 rows,
            // positions 0 to 4.
            return MLFilterDataPool.getInstance(getContext()).getSize() + 1; // none filter
        }

        @Override
        public final int getItemViewType(int position) {
            // Delegates to the default, so every row uses one view type.
            return super.getItemViewType(position);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // Row 0 uses a fixed image and label rather than pool data.
            if (position == 0) {
                Glide.with(getContext())
                        .load(R.drawable.beautify_turn_off_img)
                        .fitCenter()
                        .into(viewHolder.image);
                viewHolder.name.setText(getResources().getString(R.string.filter_none));
            } else {
                // Row p shows pool item p minus 1; for example, row 3 shows item 2.
                Glide.with(getContext())
                        .load(((MLFilterModel) MLFilterDataPool.getInstance(getContext()).getItems().get(position - 1)).getThumbPath())
                        .fitCenter()
                        .into(viewHolder.image);

                viewHolder.name.setText(((MLFilterModel) MLFilterDataPool.getInstance(getContext()).getItems().get(position - 1)).name);
            }
            // Recycled holders keep the previous row's highlight, so both states are set on every
            // bind.
            if (selectedIndex == position) {
                viewHolder.highlight.setVisibility(View.VISIBLE);
                viewHolder.name.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                viewHolder.highlight.setVisibility(View.INVISIBLE);
                viewHolder.name.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
            }

        }

        @Override
        public final void onClick(View view) {
            // Tapping the selected row does nothing, so the camera isn't reset to the same filter.
            if (selectedIndex != recyclerView.getChildLayoutPosition(view)) {
                // The old row may be off screen with no holder; in that case onBindViewHolder
                // paints it correctly when it comes back.
                if (recyclerView.findViewHolderForLayoutPosition(selectedIndex) != null) {
                    ((ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).highlight.setVisibility(View.INVISIBLE);
                    ((ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).name.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                }
                selectedIndex = recyclerView.getChildLayoutPosition(view);
                ((ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).highlight.setVisibility(View.VISIBLE);
                ((ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).name.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                // Row 0 removes the filter and row n applies filter n minus 1, matching the pool
                // offset used in binding.
                if (selectedIndex == 0) {
                    ((MainActivity) getContext()).mCameraFragment.removeFilter();
                } else {
                    ((MainActivity) getContext()).mCameraFragment.setFilter(selectedIndex - 1);
                }
            }
        }

        /**
         * Caches the row's image, highlight circle and label.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public ImageView highlight;
            public TextView name;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image_list_item_image);
                highlight = (ImageView) itemView.findViewById(R.id.image_list_item_highlight_circle);
                name = (TextView) itemView.findViewById(R.id.image_list_item_name);
            }
        }
    }
}
