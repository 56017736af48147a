/*
 * Binds TriggerHintView's hints list to rows of icon plus label. When hints are enabled, each bind
 * starts a delayed fade on the label. FadeOutListener makes the row visible as the fade starts and
 * invisible when it ends.
 */
package com.renrirel.milo.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.milo.R;
import com.renrirel.milo.util.ViewHolder;
import com.renrirel.milo.view.TriggerHintView.FadeOutListener;
import com.renrirel.milo.view.TriggerHintView.TriggerItem;

class TriggerHintAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        // Row count is the live size of the owner's hints list, so the owner must notify after
        // changing it.
        return triggerHintView.hints.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            // The layout is chosen only when a row is first inflated. A recycled row keeps
            // whichever layout hintEnabled selected when it was created.
            if(triggerHintView.hintEnabled)
                convertView = LayoutInflater.from(triggerHintView.getContext()).inflate(
                        R.layout.list_item_hint, null);
            else
                convertView = LayoutInflater.from(triggerHintView.getContext()).inflate(
                        R.layout.list_item_hint_cantlongpress,null);
        }
        ImageView iconView = ViewHolder.get(convertView, R.id.miliicon);
        TextView textView = ViewHolder.get(convertView, R.id.mililabel);

        if(triggerHintView.hintEnabled)
        {
            // The label stays fully opaque for 2000 ms, then fades to transparent over the next
            // 2000 ms. It is gone 4 s after the bind, when the listener hides both icon and label.
            Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setStartOffset(2000);
            fadeOutAnimation.setDuration(2000);
            fadeOutAnimation.setAnimationListener(new FadeOutListener(triggerHintView, iconView,textView));
            textView.startAnimation(fadeOutAnimation);
        }

        // hints is a raw list, so each entry is cast back to TriggerItem. The icon is the
        // list-specific miloicon drawable set when the item was built.
        iconView.setImageResource(((TriggerItem)triggerHintView.hints.get(position)).iconResource);
        textView.setText(((TriggerItem)triggerHintView.hints.get(position)).description);

        return convertView;
    }

    TriggerHintAdapter(TriggerHintView triggerHintView) {
        this.triggerHintView = triggerHintView;
    }

    final TriggerHintView triggerHintView;
}
