/*
 * Tip banner. setTipViewHintText chooses an icon by the type of view the tip is about, sets the
 * text and shows the banner, by default hiding it again after two seconds through an MLAsyncTask
 * callback. clear hides it at once. Both constructors inflate the same layout and look up the
 * icon, text and inner layout once.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.milo.R;
import com.renrirel.milokit.utils.MLAsyncTask;

public class TipView extends RelativeLayout {

    private ImageView tipIcon;
    private TextView tipText;
    private RelativeLayout tipLayout;
    private Context context;

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tip_view_layout, this, true);

        initViews();
    }

    public TipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tip_view_layout, this, true);

        initViews();
    }

    private void initViews()
    {
        tipText = (TextView) findViewById(R.id.tip_view_text);
        tipLayout = (RelativeLayout) findViewById(R.id.tip_view_layout);
        tipIcon = (ImageView) findViewById(R.id.tip_view_image);
    }

    /**
     * MLAsyncTask.after runs HideTipsCallback once delayMillis have passed, and that callback
     * calls clear.
     */
    public void hideTips(int delayMillis) {

        MLAsyncTask.after(getContext(), delayMillis, new HideTipsCallback(this));
    }

    public void setTipViewHintText(String mText, View view)
    {
        setTipViewHintText(mText, view, true);
    }

    public void setTipViewHintText(String mText, View view, boolean isForceHide)
    {
        // BottomComboView and FilterView share tip_ico_02 and ContentsView uses tip_ico_03. Any
        // other view, including null, fails every instanceof test and hides the icon.
        if (view instanceof BottomComboView)
        {
            tipIcon.setBackgroundResource(R.drawable.tip_ico_02);
            tipIcon.setVisibility(VISIBLE);
        } else if (view instanceof ContentsView) {
            tipIcon.setBackgroundResource(R.drawable.tip_ico_03);
            tipIcon.setVisibility(VISIBLE);
        } else if (view instanceof FilterView) {
            tipIcon.setBackgroundResource(R.drawable.tip_ico_02);
            tipIcon.setVisibility(VISIBLE);
        } else {
            tipIcon.setVisibility(GONE);
        }
        tipText.setText(mText);
        this.setVisibility(VISIBLE);
        tipLayout.setVisibility(VISIBLE);
        // Pass false to keep the tip until clear is called; the two-argument overload always
        // passes true.
        if (isForceHide)
            hideTips(2000);
    }

    /**
     * Hides the tip at once.
     */
    public void clear() {
        // Hides both the inner layout and this view, the same two that setTipViewHintText makes
        // visible.
        tipLayout.setVisibility(INVISIBLE);
        this.setVisibility(INVISIBLE);
    }

    /**
     * Hides the tip when the delay of hideTips has passed.
     */
    private static class HideTipsCallback implements MLAsyncTask.AsyncRunnable {
        private final TipView tipView;

        HideTipsCallback(TipView tipView) {
            this.tipView = tipView;
        }

        @Override
        public void run(MLAsyncTask task) {
            tipView.clear();
        }
    }
}
