package com.renrirel.milo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renrirel.milo.view.ComboView;
import com.renrirel.milo.view.NoneView;
import com.renrirel.milo.view.UserContentsView;
import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.data.combo.MLComboDataPool;
import com.renrirel.milokit.data.combo.MLComboModel;

import java.util.ArrayList;

/**
 * One page per recorded clip, showing what the clip wears: the ComboView of its combo, the
 * UserContentsView of its own items, or a NoneView when it wears nothing. Pages are built from the
 * clips' items each time they are shown, and the context receives their taps.
 */
public class ContentViewTypePagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList clips;

    public ContentViewTypePagerAdapter(Context context, ArrayList clips) {
        this.context = context;
        this.clips = clips;
    }

    @Override
    public int getCount() {
        // The clips list is read live. After changing it, notifyDataSetChanged must be called
        // before the pager uses it again.
        return clips.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MLClipModel clip = (MLClipModel) clips.get(position);
        // Same slot order as ComboCreateActivity's combo: hat, eyes, nose, sticker.
        int[] items = new int[] { clip.getHatIndex(), clip.getEyesIndex(), clip.getNoseIndex(), clip.getStickerIndex() };
        MLComboDataPool comboDataPool = MLComboDataPool.getInstance(context);
        int comboIndex = comboDataPool.checkCombo(items);

        View page;
        // checkCombo gives NONE, CUSTOM, or any other value, which is used as an index into the
        // pool's items.
        if (comboIndex == MLComboDataPool.NONE) {
            page = new NoneView(context);
        } else if (comboIndex == MLComboDataPool.CUSTOM) {
            page = new UserContentsView(context, items);
        } else {
            page = new ComboView(context, ((MLComboModel) comboDataPool.getItems().get(comboIndex)).getData(), comboIndex);
        }
        // Nothing is cached, so a page destroyed and shown again is rebuilt from its clip.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
