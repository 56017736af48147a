/*
 * Binds one leading row plus one row for each entry of MLForegroundDataPool, and handles taps on
 * any row. Row 0 shows the built-in "none" drawable and label, and row n shows the thumbnail and
 * info name of pool entry n-1. A tap moves the highlight directly on the visible holders instead
 * of rebinding, stores the new position in Foreground.selectedIndex and sends the choice to the
 * camera fragment. That last step needs the view's context to be a MainActivity.
 */
package com.renrirel.milo.filterview.view;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milokit.foreground.MLForegroundDataPool;

final class ForegroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    final Foreground foreground;

    ForegroundAdapter(Foreground foreground) {
        this.foreground = foreground;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.foreground_item, parent, false);
        // This adapter is the listener for every row; onClick finds the tapped row from the view's
        // layout position.
        view.setOnClickListener(this);
        return new ForegroundViewHolder(this, view);
    }

    @Override
    public final int getItemCount() {
        // Plus one for the leading no-foreground row, so an empty pool still yields a single row.
        return MLForegroundDataPool.getInstance(foreground.getContext()).getSize() + 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ForegroundViewHolder vh = (ForegroundViewHolder)holder;

        if (position == 0) {
            Glide.with(foreground.getContext()).load(R.drawable.foreground_non).fitCenter().into(vh.image);
            vh.name.setText(foreground.getResources().getString(R.string.menu_bottom_component_txt));
        } else {
            // The index is shifted down by one because row 0 is not in the pool: position 3 loads
            // pool entry 2.
            Glide.with(foreground.getContext()).load(MLForegroundDataPool.getInstance(foreground.getContext()).getData(position - 1).getThumbPath()).fitCenter().into(vh.image);
            vh.name.setText(MLForegroundDataPool.getInstance(foreground.getContext()).getData(position-1).info.name);
        }

        // Both states are set on every bind, so a recycled holder never keeps the highlight of the
        // row it showed before.
        if (foreground.selectedIndex == position) {
            vh.highlight.setVisibility(View.VISIBLE);
            vh.name.setTextColor(ContextCompat.getColor(foreground.getContext(), R.color.offWhite));
        } else {
            vh.highlight.setVisibility(View.INVISIBLE);
            vh.name.setTextColor(ContextCompat.getColor(foreground.getContext(), R.color.symbolicBasicTabText));
        }

    }

    @Override
    public final void onClick(View v) {
        // A tap on the row that is already selected changes nothing, and the camera fragment is
        // not called again.
        if (foreground.selectedIndex == foreground.recyclerView.getChildLayoutPosition(v)) return;

        // The old row may be scrolled off and have no holder; in that case only its next bind
        // clears the highlight, through the check in onBindViewHolder.
        if(foreground.recyclerView.findViewHolderForLayoutPosition(foreground.selectedIndex)!=null){
            ((ForegroundViewHolder)foreground.recyclerView.findViewHolderForLayoutPosition(foreground.selectedIndex)).highlight.setVisibility(View.INVISIBLE);
            ((ForegroundViewHolder)foreground.recyclerView.findViewHolderForLayoutPosition(foreground.selectedIndex)).name.setTextColor(ContextCompat.getColor(foreground.getContext(), R.color.symbolicBasicTabText));
        }

        // The tapped view is laid out, so its holder exists for the highlight calls below. A tap
        // on row 2 stores 2 and then calls setForeground(1).
        foreground.selectedIndex = foreground.recyclerView.getChildLayoutPosition(v);

        ((ForegroundViewHolder)foreground.recyclerView.findViewHolderForLayoutPosition(foreground.selectedIndex)).highlight.setVisibility(View.VISIBLE);
        ((ForegroundViewHolder)foreground.recyclerView.findViewHolderForLayoutPosition(foreground.selectedIndex)).name.setTextColor(ContextCompat.getColor(foreground.getContext(), R.color.offWhite));

        // 0 번째 항목은 포그라운드 없음
        if (foreground.selectedIndex == 0) {
            ((MainActivity) foreground.getContext()).mCameraFragment.removeForeground();
        } else {
            ((MainActivity) foreground.getContext()).mCameraFragment.setForeground(foreground.selectedIndex - 1);
        }
    }
}
