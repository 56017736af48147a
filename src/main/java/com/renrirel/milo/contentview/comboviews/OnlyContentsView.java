/*
 * Shows one page of up to eight content images, each paired with a hovered overlay for
 * highlighting and a status view for download progress, and reports taps to the ComboView
 * callback. The constructor finds all three sets of views and fills the item images through
 * asynchronous Glide loads keyed by index. Each slot that has an image also gets a click listener.
 * A status change for a limited content finds its view by the content's position in
 * limitedContents. It then starts the animated background, swaps it for a reload image on failure,
 * or clears and hides it once the content is downloaded or ready to download. A tap maps the view
 * id to an index from 0 to 7 and passes either the limited content there or a content index path
 * for this page.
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

public class OnlyContentsView extends ComboView implements View.OnClickListener, ComboView.HighLight  {
	
	private final String viewTag = "OnlyContentsView";
	
	private ImageView itemImage1;
	private ImageView itemImage2;
	private ImageView itemImage3;
	private ImageView itemImage4;
	private ImageView itemImage5;
	private ImageView itemImage6;
	private ImageView itemImage7;
	private ImageView itemImage8;
	
	/**
	 * Hovered overlays, one per item, shown and hidden by highlightItem.
	 */
	private ImageView highlightImage1;
	private ImageView highlightImage2;
	private ImageView highlightImage3;
	private ImageView highlightImage4;
	private ImageView highlightImage5;
	private ImageView highlightImage6;
	private ImageView highlightImage7;
	private ImageView highlightImage8;
	
	private ArrayList highlightImages;

	/**
	 * One status view per item, indexed the same as the items and limitedContents.
	 */
	private ImageView[] statusImages;

	public OnlyContentsView(Context context) {
		super(context);
		
	}
	
	public OnlyContentsView(Context context, int iPage, ArrayList images){
		super(context, iPage, images);
		
		// Inflate first; every lookup below searches the inflated children.
		LayoutInflater.from(context).inflate(R.layout.onlycontents_combo_view, this, true);
		
		this.itemImage1 = (ImageView)findViewById(R.id.ONLYCONT_Item1);
		this.itemImage2 = (ImageView)findViewById(R.id.ONLYCONT_Item2);
		this.itemImage3 = (ImageView)findViewById(R.id.ONLYCONT_Item3);
		this.itemImage4 = (ImageView)findViewById(R.id.ONLYCONT_Item4);
		this.itemImage5 = (ImageView)findViewById(R.id.ONLYCONT_Item5);
		this.itemImage6 = (ImageView)findViewById(R.id.ONLYCONT_Item6);
		this.itemImage7 = (ImageView)findViewById(R.id.ONLYCONT_Item7);
		this.itemImage8 = (ImageView)findViewById(R.id.ONLYCONT_Item8);
		
		this.highlightImage1 = (ImageView)findViewById(R.id.ONLYCONT_Item1_Hovered);
		this.highlightImage2 = (ImageView)findViewById(R.id.ONLYCONT_Item2_Hovered);
		this.highlightImage3 = (ImageView)findViewById(R.id.ONLYCONT_Item3_Hovered);
		this.highlightImage4 = (ImageView)findViewById(R.id.ONLYCONT_Item4_Hovered);
		this.highlightImage5 = (ImageView)findViewById(R.id.ONLYCONT_Item5_Hovered);
		this.highlightImage6 = (ImageView)findViewById(R.id.ONLYCONT_Item6_Hovered);
		this.highlightImage7 = (ImageView)findViewById(R.id.ONLYCONT_Item7_Hovered);
		this.highlightImage8 = (ImageView)findViewById(R.id.ONLYCONT_Item8_Hovered);
		
		// Final local so the Glide callbacks can reach it after the constructor ends.
		final ArrayList itemImages = new ArrayList<>();
		itemImages.add(itemImage1);
		itemImages.add(itemImage2);
		itemImages.add(itemImage3);
		itemImages.add(itemImage4);
		itemImages.add(itemImage5);
		itemImages.add(itemImage6);
		itemImages.add(itemImage7);
		itemImages.add(itemImage8);
		
		
		this.highlightImages = new ArrayList<>();
		this.highlightImages.add(highlightImage1);
		this.highlightImages.add(highlightImage2);
		this.highlightImages.add(highlightImage3);
		this.highlightImages.add(highlightImage4);
		this.highlightImages.add(highlightImage5);
		this.highlightImages.add(highlightImage6);
		this.highlightImages.add(highlightImage7);
		this.highlightImages.add(highlightImage8);

		
		// Slots beyond images.size() get no picture and no listener; more than eight names would
		// overrun the list.
		for(int i=0; i<this.images.size(); i++){
			// Captured copy of i for the callback, which may run after the loop has moved on.
			final int itemIndex = i;
			String imageName = (String)this.images.get(i);
			
			// The callback puts the bitmap into the item at the same index, e.g. image 5 into
			// ONLYCONT_Item6.
			Glide.with(getContext()).load(imageName).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
					((ImageView) itemImages.get(itemIndex)).setImageBitmap(bitmap);
				}
			});
			
			((ImageView)itemImages.get(i)).setOnClickListener(this);
			
		}

		this.statusImages = new ImageView[8];
		this.statusImages[0] = (ImageView)findViewById(R.id.ONLYCONT_Item1Status);
		this.statusImages[1] = (ImageView)findViewById(R.id.ONLYCONT_Item2Status);
		this.statusImages[2] = (ImageView)findViewById(R.id.ONLYCONT_Item3Status);
		this.statusImages[3] = (ImageView)findViewById(R.id.ONLYCONT_Item4Status);
		this.statusImages[4] = (ImageView)findViewById(R.id.ONLYCONT_Item5Status);
		this.statusImages[5] = (ImageView)findViewById(R.id.ONLYCONT_Item6Status);
		this.statusImages[6] = (ImageView)findViewById(R.id.ONLYCONT_Item7Status);
		this.statusImages[7] = (ImageView)findViewById(R.id.ONLYCONT_Item8Status);
		
	}
	
	

	@Override
	public void highlightItem(int index, boolean show) {
		// index runs 0 to 7, in the same order as the items.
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
		
		// data must be in limitedContents, and within its first eight entries, to pick a status
		// view.
		int index = this.limitedContents.indexOf(data);
		ImageView imageView = this.statusImages[index];
		
		// Reset to the animation on each call, since earlier states may have swapped or cleared
		// the background.
		imageView.setBackgroundResource(R.drawable.item_status_all_background);
		
		AnimationDrawable roadingAnimation = (AnimationDrawable) imageView.getBackground();
		
		switch(status){
		
		case Downloading:
			roadingAnimation.start();
			imageView.setVisibility(View.VISIBLE);
			break;
		case FailedToDownload:
			roadingAnimation.stop();
			imageView.setVisibility(View.VISIBLE);
			// A static reload image replaces the stopped animation.
			imageView.setBackgroundResource(R.drawable.item_status_all_reload);
			break;
		case Downloaded:
		case ReadyToDownload:
			roadingAnimation.stop();
			// Clears the animation and hides the view; a later Downloading call restores it
			// through the reset above.
			imageView.setBackground(null);
			imageView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		
		}
		
	}

	

	@Override
	public void onClick(View v) {
		// Stays 0 for any id not listed.
		int index = 0;
		
		switch(v.getId()){
		
		case R.id.ONLYCONT_Item1:
			index = 0;
			break;
		case R.id.ONLYCONT_Item2:
			index = 1;
			break;
		case R.id.ONLYCONT_Item3:
			index = 2;
			break;
		case R.id.ONLYCONT_Item4:
			index = 3;
			break;
		case R.id.ONLYCONT_Item5:
			index = 4;
			break;
		case R.id.ONLYCONT_Item6:
			index = 5;
			break;
		case R.id.ONLYCONT_Item7:
			index = 6;
			break;
		case R.id.ONLYCONT_Item8:
			index = 7;
			break;
		
		}
		
		
		// Limited mode passes the content at the tapped index; otherwise getForContentIndexPath
		// builds a path from this page and that index.
		if(this.isLimitedContent()){
			this.callback.comboViewLimitedContentSelected((LimitedContent) this.limitedContents.get(index));
		}
		else{
			this.callback.comboViewSelectedItem(this.getForContentIndexPath(this.page, index));
		}
		
		
	}

}
