/*
 * Shows a grid of thumbnails for one content category (hat, eyes, nose or sticker) as a pick list.
 * The type number picks the category, all four lists are read from their data pools, and the
 * adapter sizes and fills the grid from the chosen list. A tap inside ComboCreateActivity adds the
 * picked model to its theme pager. In any other host, the chosen position and category go back as
 * an Activity result and the host is closed.
 */
package com.renrirel.milo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.activity.ComboCreateActivity;
import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milo.util.ViewHolder;
import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.accessory.MLAccessoryModel;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;
import com.renrirel.milokit.data.sticker.MLStickerModel;

import java.util.ArrayList;

public class ContentsLibGridView extends RelativeLayout {

	/**
	 * One of hat, eyes, nose or sticker; a type outside 0 to 3 leaves it null.
	 */
	String contentType;
	ArrayList hatItems;
	ArrayList eyeItems;
	ArrayList noseItems;
	ArrayList stickerItems;

	Context context;

	/**
	 * Constructor
	 * @param context
	 */
	public ContentsLibGridView(Context context, int type) {
		super(context);

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_contents_lib_grid, this, true);

		setContentType(type);
		initGrid();
	}

	/**
	 * Maps 0 to hat, 1 to eyes, 2 to nose and 3 to sticker; the click handler passes the same
	 * numbers as the part argument of addItem.
	 */
	private void setContentType(int type) {
		switch (type) {
			case 0:
				contentType = "hat";
				break;
			case 1:
				contentType = "eyes";
				break;
			case 2:
				contentType = "nose";
				break;
			case 3:
				contentType = "sticker";
				break;
		}

		// All four lists are loaded whatever the type, though only the one matching contentType is
		// read later.
		hatItems = MLAccessoryDataPool.getInstance(context).getItems("hat");
		eyeItems = MLAccessoryDataPool.getInstance(context).getItems("eyes");
		noseItems = MLAccessoryDataPool.getInstance(context).getItems("nose");
		stickerItems = MLStickerDataPool.getInstance(context).getItems();
	}

	/**
	 * View 초기화
	 */
	private void initGrid() {

		GridView gridView = (GridView)findViewById(R.id.libGrid);
		gridView.setAdapter(new ContentsLibraryGridAdapter(context));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any host other than ComboCreateActivity is cast to Activity and finished, with
				// the grid position and category as result extras.
				if (!(context instanceof ComboCreateActivity)) {
					// In ContentsLibraryActivity the pick goes back as MLActivity's accessory result.
					((Activity) context).setResult(Activity.RESULT_OK, new Intent().putExtra(MLActivity.MLACTIVITY_ACCESSORY, position)
							.putExtra(MLActivity.MLACTIVITY_ACCESSORY_PART, contentType));
					((Activity) context).finish();
					return;
				}
				// The tapped position indexes the list of the shown category, because getCount
				// sized the grid from that list.
				switch (contentType) {
					case "hat":
						((ComboCreateActivity)context).themePagerAdapter.addItem(context, hatItems.get(position),0);
						break;
					case "eyes":
						((ComboCreateActivity)context).themePagerAdapter.addItem(context, eyeItems.get(position),1);
						break;
					case "nose":
						((ComboCreateActivity)context).themePagerAdapter.addItem(context, noseItems.get(position),2);
						break;
					case "sticker":
						((ComboCreateActivity)context).themePagerAdapter.addItem(context, stickerItems.get(position),3);
						break;
				}
			}
		});
	}

	public class ContentsLibraryGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int size = 0;
			// The grid has as many cells as the chosen list holds, so an empty list gives none.
			switch (contentType) {
				case "hat":
					size = hatItems.size();
					break;
				case "eyes":
					size = eyeItems.size();
					break;
				case "nose":
					size = noseItems.size();
					break;
				case "sticker":
					size = stickerItems.size();
					break;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null; the views and clicks index the category lists by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given, and ViewHolder.get looks up its icon.
			if(convertView == null)
				convertView = LayoutInflater.from(adapterContext).inflate(R.layout.item_grid_ctt, parent, false);

			ImageView iconImageView = ViewHolder.get(convertView, R.id.iconImageView);

			switch (contentType) {
				case "hat":
					Glide.with(adapterContext).load(((MLAccessoryModel)hatItems.get(position)).getData().getThumbPath()).into(iconImageView);
					break;
				case "eyes":
					Glide.with(adapterContext).load(((MLAccessoryModel)eyeItems.get(position)).getData().getThumbPath()).into(iconImageView);
					break;
				case "nose":
					Glide.with(adapterContext).load(((MLAccessoryModel)noseItems.get(position)).getData().getThumbPath()).into(iconImageView);
					break;
				case "sticker":
					Glide.with(adapterContext).load(((MLStickerModel)stickerItems.get(position)).getData().getThumbPath()).into(iconImageView);
					break;
			}

			return convertView;
		}

		private Context adapterContext;

		public ContentsLibraryGridAdapter(Context context) {
			super();
			this.adapterContext = context;
		}
	}
}
