/*
 * Adds a thin white bar, full height, to a RecordStatusView's clip container at a fixed fraction
 * of its width, and stores the bar as that view's trailingBar.
 */
package com.renrirel.milo.view;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrirel.milo.R;

class RecordBarAdder implements Runnable {
    @Override
    public final void run() {
        // The bar's width is the margin_narrow dimension. Its left margin comes from the container
        // width, so a 600 px container puts it at 600 / 15 * 4 = 160 px. Before layout that width
        // is 0.
        RelativeLayout.LayoutParams lp
                = new RelativeLayout.LayoutParams((int) recordStatusView.getResources().getDimension(R.dimen.margin_narrow), RelativeLayout.LayoutParams.MATCH_PARENT);

        // place the bar at 4/15 of the container width
        lp.leftMargin = (int) ((float) recordStatusView.clipContainer.getWidth() / 15.0 * 4.0);
        recordStatusView.trailingBar = new LinearLayout(recordStatusView.getContext());
        recordStatusView.trailingBar.setLayoutParams(lp);
        recordStatusView.trailingBar.setBackgroundColor(Color.WHITE);
        // Each run adds a new bar and overwrites trailingBar. Any bar added earlier stays in the
        // container.
        recordStatusView.clipContainer.addView(recordStatusView.trailingBar);
    }

    RecordBarAdder(RecordStatusView recordStatusView) {
        this.recordStatusView = recordStatusView;
    }

    final RecordStatusView recordStatusView;
}
