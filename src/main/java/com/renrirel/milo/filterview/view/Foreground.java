/*
 * Hosts a horizontal RecyclerView of foreground choices and the index of the highlighted row,
 * which the adapter reads when binding. Row 0 stands for no foreground, and each later row maps to
 * the data pool entry one lower. The adapter's click handler moves selectedIndex and tells the
 * activity's camera fragment about the choice. dataChanged rebinds the list and resets the
 * selection to row 0.
 */
package com.renrirel.milo.filterview.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;

/**
 * class - Foreground, 포그라운드 목록뷰
 */
public class Foreground extends RelativeLayout {

    /**
     * Public so that ForegroundAdapter can look up the holders of the old and new rows by layout
     * position.
     */
    public RecyclerView recyclerView;

    private final int offset = 0;
    /**
     * Layout position of the highlighted row; it starts at 0, the no-foreground row, so the list
     * opens with nothing applied.
     */
    public int selectedIndex = 0;

    public Foreground(Context context) {
        super(context);
        setup();
    }

    public Foreground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById below finds the list among them.
        LayoutInflater.from(getContext()).inflate(R.layout.foreground, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.foreground_item_view);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this view so it can read and write selectedIndex and reach the recycler
        // when handling taps.
        recyclerView.setAdapter(new ForegroundAdapter(this));
    }

    public void dataChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
        // Row 0 has no holder while it is scrolled off or not laid out yet; the selection then
        // falls back without the click, and the rebind paints the highlight.
        RecyclerView.ViewHolder firstvh = recyclerView.findViewHolderForLayoutPosition(0);
        if (firstvh != null) {
            // performClick runs ForegroundAdapter.onClick, which clears the old highlight, sets
            // selectedIndex to 0 and removes the foreground; if row 0 was already selected it
            // returns at once.
            firstvh.itemView.performClick();
        } else if (selectedIndex != 0) {
            selectedIndex = 0;
            ((MainActivity) getContext()).mCameraFragment.removeForeground();
        }
    }
}
