/*
 * Makes a RecordTipView visible and fills its tipText with the short-press recording message. As a
 * Runnable, it can be posted to run later.
 */
package com.renrirel.milo.view;

import android.view.View;

import com.renrirel.milo.R;

class RecordTipShowRunnable implements Runnable {
    @Override
    public final void run() {
        recordTipView.setVisibility(View.VISIBLE);
        recordTipView.tipText.setText(recordTipView.getResources().getString(R.string.tt_mainRecordShortPress));
    }

    RecordTipShowRunnable(RecordTipView recordTipView) {
        this.recordTipView = recordTipView;
    }

    final RecordTipView recordTipView;
}
