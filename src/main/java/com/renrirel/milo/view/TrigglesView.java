/*
 * Lists expression triggers as rows, each with an icon and a label in the default locale's
 * language. setDataTriggles turns MLExpressionType values into TriggleItem rows in the shared
 * triggles list. TriggleAdapter reads that list to fill the inflated ListView, and each change to
 * the list is followed by notifyDataSetChanged. hintEnabled comes from the hintItem attribute or
 * setHintEnabled; it picks the row layout and makes each bound label fade out through
 * createHideAnimation.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.amazingframework.tracker.MLExpressionType;
import com.renrirel.milo.R;
import com.renrirel.milo.util.ViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class TrigglesView extends LinearLayout {

	boolean hintEnabled;
	ArrayList triggles;
	/**
	 * Built before the constructor body runs, while triggles is still null. It only stores the
	 * view reference until the ListView asks it for rows.
	 */
	private BaseAdapter adapter = new TriggleAdapter(this);
	private ListView listView;

	public TrigglesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_triggles, this, true);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TrigglesView);
		// Defaults to false when the attribute is absent.
		hintEnabled = ta.getBoolean(R.styleable.TrigglesView_hintItem, false);
		ta.recycle();
		
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		triggles = new ArrayList();
		listView = (ListView) findViewById(R.id.listView);
		// The adapter is attached only after triggles has been created, since getCount reads that
		// list.
		listView.setAdapter(adapter);
		listView.setFocusable(false);
	}

	// Fades out a triggle's icon and label after a short delay.
	Animation createHideAnimation(ImageView icon, TextView label) {
		Animation animation = new AlphaAnimation(1.0F, 0.0F);
		// Waits 2000 ms, then fades over 2000 ms, so a label reaches zero alpha 4000 ms after the
		// animation starts.
		animation.setStartOffset(2000L);
		animation.setDuration(2000L);
		// The listener also gets the icon, although getView starts this animation only on the
		// label.
		animation.setAnimationListener(new TriggleAnimationListener(this, icon, label));
		return animation;
	}

	public int getItemCount() {
		// Reads the ListView's count, which comes from its adapter, so it follows the size of
		// triggles.
		return listView.getCount();
	}

	public void removeTriggles() {
		triggles.clear();
		adapter.notifyDataSetChanged();
	}
	
	public void reset(){
		// Rebinds the visible rows without changing the list. With hints on, each rebound label
		// starts its fade again.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each element must be an MLExpressionType or the cast throws, and a null element throws at
	 * the switch. Only the eight listed types add a row: for [Happy, Sad], two rows come out with
	 * the smile and sad icons, and any other type is skipped.
	 */
	public void setDataTriggles(ArrayList triggleDatas) {
		
		if (triggles.size() > 0)
			triggles.clear();
		
		// Read once per call and passed to each description, so the labels follow the locale in
		// effect at the time of this call.
		String lang = Locale.getDefault().getLanguage();

		for (int i = 0; i < triggleDatas.size(); ++i) {
			 switch ((MLExpressionType) triggleDatas.get(i)) {
			 case Happy:
				triggles.add(new TriggleItem(this,
						 ((MLExpressionType)triggleDatas.get(i)).description(lang),
						 R.drawable.btn_trigger_smile));
			 
			 break;
			 case Surprise:
				triggles.add(new TriggleItem(this,
						 ((MLExpressionType)triggleDatas.get(i)).description(lang),
						 R.drawable.btn_trigger_wow));
			 
			 break;
			 case Angry:
				triggles.add(new TriggleItem(this,
						 ((MLExpressionType)triggleDatas.get(i)).description(lang),
						 R.drawable.btn_trigger_angry));
			 
			 break;
			 case Sad:
				triggles.add(new TriggleItem(this,
				 ((MLExpressionType)triggleDatas.get(i)).description(lang),
				 R.drawable.btn_trigger_sad));
			 
			 break;
			 case Kiss:
				triggles.add(new TriggleItem(this,
				 ((MLExpressionType)triggleDatas.get(i)).description(lang),
				 R.drawable.btn_trigger_kiss));
			 
			 break;
			 case EyeClose:
				triggles.add(new TriggleItem(this,
				 ((MLExpressionType)triggleDatas.get(i)).description(lang),
				 R.drawable.btn_trigger_wink));
			 
			 break;
			 case MouthAh:
				triggles.add(new TriggleItem(this,
				 ((MLExpressionType)triggleDatas.get(i)).description(lang),
				 R.drawable.btn_trigger_blowkiss));
			 
			 break;
			 case Talk:
				triggles.add(new TriggleItem(this,
				 ((MLExpressionType)triggleDatas.get(i)).description(lang),
				 R.drawable.btn_trigger_talk));
			 // Talk's row has already been added, and reaching the empty default from there does
			 // nothing more.
			 default:
			 
			 break;
			 }
		}
		adapter.notifyDataSetChanged();
	}

	public void setHintEnabled(boolean hintEnabled) {
		this.hintEnabled = hintEnabled;
	}

	/** One row: the trigger's label and its button icon. */
	static class TriggleItem {
		final TrigglesView view;
		final String description;
		/**
		 * Drawable resource id that getView sets on the row's icon.
		 */
		final int iconResource;

		TriggleItem(TrigglesView view, String description, int iconResource) {
			this.view = view;
			this.description = description;
			this.iconResource = iconResource;
		}
	}

	/** Rows of triggles; with hintEnabled each bound row fades out. */
	static class TriggleAdapter extends BaseAdapter {
		/**
		 * The adapter reads triggles and hintEnabled straight from this view, so it sees changes
		 * once it is notified.
		 */
		final TrigglesView view;

		TriggleAdapter(TrigglesView view) {
			this.view = view;
		}

		@Override
		public int getCount() {
			return view.triggles.size();
		}

		@Override
		public Object getItem(int position) {
			return view.triggles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id carries no identity across list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The layout is chosen only when a row is first inflated; a recycled row keeps the
			// layout it was made with.
			if (convertView == null) {
				convertView = LayoutInflater.from(view.getContext()).inflate(
						view.hintEnabled ? R.layout.list_item_hint : R.layout.list_item_hint_cantlongpress, null);
			}
			ImageView icon = ViewHolder.get(convertView, R.id.miliicon);
			TextView label = ViewHolder.get(convertView, R.id.mililabel);

			TriggleItem item = (TriggleItem) view.triggles.get(position);
			icon.setImageResource(item.iconResource);
			label.setText(item.description);

			// Started on every bind, so scrolling or notifying restarts a row's fade.
			if (view.hintEnabled)
				label.startAnimation(view.createHideAnimation(icon, label));
			return convertView;
		}
	}

	/** Fades a triggle row as TriggerHintView's listener fades a hint row. */
	static class TriggleAnimationListener extends TriggerHintView.FadeOutListener {
		TriggleAnimationListener(TrigglesView view, ImageView icon, TextView label) {
			super(view, icon, label);
		}
	}
}
