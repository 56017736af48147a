/*
 * Shows one page of up to three content images, each with a highlight overlay and a separate
 * download status view, and reports taps to the ComboView callback. Glide loads each image name
 * asynchronously into the item at the same index, and only slots that have an image name get click
 * listeners. For limited contents, each status change picks a status view by the content's
 * position in limitedContents. It then starts that view's animated background, swaps it for a
 * reload image, or clears it.
 */
package com.renrirel.milo.contentview.comboviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renrirel.milo.R;
import com.renrirel.milo.limited.LimitedContent;
import com.renrirel.milo.limited.LimitedContentStatus;

import java.util.ArrayList;

public class OnlyComboView extends ComboView implements View.OnClickListener, ComboView.HighLight {
	
	private final String viewTag = "OnlyComboView";
	
	private ImageView itemImage1;
	private ImageView itemImage2;
	private ImageView itemImage3;
	
	private ImageView itemImage4;
	private ImageView itemImage5;
	private ImageView itemImage6;
	
	/**
	 * ONLY_Item4 to ONLY_Item6, used as highlight overlays for items 0 to 2.
	 */
	private ArrayList highlightImages;

	private ImageView[] statusImages;
	
	
	public OnlyComboView(Context context) {
		super(context);
		
	}
	
	public OnlyComboView(Context context, int iPage, ArrayList images){
		super(context, iPage, images);
		
		LayoutInflater.from(context).inflate(R.layout.only_combo_view, this, true);
		
		itemImage1 = (ImageView)findViewById(R.id.ONLY_Item1);
		itemImage2 = (ImageView)findViewById(R.id.ONLY_Item2);
		itemImage3 = (ImageView)findViewById(R.id.ONLY_Item3);
		
		itemImage4 = (ImageView)findViewById(R.id.ONLY_Item4);
		itemImage5 = (ImageView)findViewById(R.id.ONLY_Item5);
		itemImage6 = (ImageView)findViewById(R.id.ONLY_Item6);
		
		final ArrayList itemImages = new ArrayList<>();
		itemImages.add(itemImage1);
		itemImages.add(itemImage2);
		itemImages.add(itemImage3);
		
		
		this.highlightImages = new ArrayList<>();
		this.highlightImages.add(itemImage4);
		this.highlightImages.add(itemImage5);
		this.highlightImages.add(itemImage6);
		
		
		// At most three image names fit; each one gets a picture and a click listener.
		for(int i=0; i<this.images.size(); i++){
			// Copy of i for the callback, which may run after the loop has moved on.
			final int itemIndex = i;
			
			String imageName = (String)this.images.get(i);
			
			Glide.with(getContext()).load(imageName).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
					((ImageView) itemImages.get(itemIndex)).setImageBitmap(bitmap);
				}
			});
			
			((ImageView)itemImages.get(i)).setOnClickListener(this);
		}
		
		statusImages = new ImageView[3];
		statusImages[0] = (ImageView) findViewById(R.id.ONLY_itemViewStatus1);
		statusImages[1] = (ImageView) findViewById(R.id.ONLY_itemViewStatus2);
		statusImages[2] = (ImageView) findViewById(R.id.ONLY_itemViewStatus3);
		
	}
	
	@Override
	public void highlightItem(int index, boolean show) {
		if(show == true){
			((ImageView)this.highlightImages.get(index)).setVisibility(View.VISIBLE);
		}
		else{
			((ImageView)this.highlightImages.get(index)).setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void limitedContent(LimitedContent data, LimitedContentStatus status) {
		
		super.limitedContent(data, status);
		
		int index = this.limitedContents.indexOf(data);
		// The position of data in limitedContents picks the status view, so data must be one of
		// its first three entries.
		ImageView imageView = this.statusImages[index];
		
		imageView.setBackgroundResource(R.drawable.item_status_all_background);
		
		// Valid only because the background was just set to the animation.
		AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
		
		switch(status){
		
		case Downloading:
			animationDrawable.start();
			imageView.setVisibility(View.VISIBLE);
			break;
		case FailedToDownload:
			animationDrawable.stop();
			imageView.setVisibility(View.VISIBLE);
			// Replaces the stopped animation with a static reload image.
			imageView.setBackgroundResource(R.drawable.item_status_top_reload);
			break;
		case Downloaded:
		case ReadyToDownload:
			animationDrawable.stop();
			// Hides the view and drops the animation; the next status call sets the background
			// again.
			imageView.setBackground(null);
			imageView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		// Unlisted ids fall back to index 0.
		int index = 0;
		
		switch(v.getId()){
		case R.id.ONLY_Item1:
			index = 0;
			break;
		case R.id.ONLY_Item2:
			index = 1;
			break;
		case R.id.ONLY_Item3:
			index = 2;
			break;
		}
		
		
		// Limited mode passes the content itself; otherwise the callback gets a content index path
		// for this page.
		if(this.isLimitedContent()){
			this.callback.comboViewLimitedContentSelected((LimitedContent)this.limitedContents.get(index));
		}
		else{
			this.callback.comboViewSelectedItem(this.getForContentIndexPath(this.page, index));
		}
		
	}

}
