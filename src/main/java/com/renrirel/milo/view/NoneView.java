/*
 * Bottom-library entry for choosing no item. It inflates its layout into itself and implements
 * Indicator to show, hide and restyle the selection bar under the item. Taps on its button go to
 * the hosting Context through NoneViewDelegate.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renrirel.milo.R;
import com.renrirel.milo.utils.Indicator;

public class NoneView extends LinearLayout implements Indicator {

    private View indicatorView;
    NoneViewDelegate delegate;

    public NoneView(Context context) {
        super(context);
        // The host must implement NoneViewDelegate; any other Context fails this cast with a
        // ClassCastException before the layout is inflated.
        delegate = (NoneViewDelegate) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.none_view_layout, this, true);

        initView();
    }

    private void initView() {
        // The bar is cached once because every Indicator method below changes it. The button is
        // instead looked up again on each buttonEnabled call.
        indicatorView = findViewById(R.id.bottom_library_item_indicator_view);

        findViewById(R.id.bottom_library_none_button).setOnClickListener(new NoneViewOnClickListener(this));
    }

    @Override
    public void buttonEnabled(boolean value) {
        findViewById(R.id.bottom_library_none_button).setEnabled(value);
    }

    @Override
    public void defaultBackground() {
        indicatorView.setBackgroundResource(R.drawable.bottom_library_item_indicator_default);
    }

    @Override
    public void indicatorInvisible() {
        indicatorView.setVisibility(INVISIBLE);
    }

    @Override
    public void indicatorVisible() {
        indicatorView.setVisibility(VISIBLE);
    }

    @Override
    public void selectedBackground() {
        indicatorView.setBackgroundResource(R.drawable.bottom_library_item_indicator_selected);
    }

    public interface NoneViewDelegate {
        void noneViewOnClick();
    }

    private static class NoneViewOnClickListener implements OnClickListener {
        private final NoneView noneView;

        NoneViewOnClickListener(NoneView noneView) {
            this.noneView = noneView;
        }

        @Override
        public void onClick(View v) {
            noneView.delegate.noneViewOnClick();
        }
    }
}
