/*
 * Shows one page of up to seven content images, each with its own highlight overlay, and reports
 * taps to the ComboView callback. Images load asynchronously through Glide, and each lands in the
 * item image at the same index. Download status for limited contents is drawn on overlays. The
 * first content uses a separate front status view, and contents 1 to 6 reuse the views that also
 * serve as highlight overlays for items 1 to 6. A tap maps the view id to an index and hands the
 * callback either the limited content at that index or a content index path for this page.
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

public class OneComboView extends ComboView implements View.OnClickListener, ComboView.HighLight {
	
	private final String viewTag = "OneComboView";
	
	private ImageView itemImage1;
	private ImageView itemImage2;
	private ImageView itemImage3;
	private ImageView itemImage4;
	private ImageView itemImage5;
	private ImageView itemImage6;
	private ImageView itemImage7;
	
	
	private ImageView itemImage8;
	private ImageView itemImage9;
	private ImageView itemImage10;
	private ImageView itemImage11;
	private ImageView itemImage12;
	private ImageView itemImage13;
	private ImageView itemImage14;
	
	
	/**
	 * Overlays ONE_Item8 to ONE_Item14, indexed 0 to 6 to match the item images.
	 */
	private ArrayList highlightImages;
	
	private ImageView statusImage;
	/**
	 * Status overlays for limited contents 1 to 6; they are the same views as highlight overlays 1
	 * to 6.
	 */
	private ImageView[] statusImages;

	public OneComboView(Context context) {
		super(context);
		
	}
	
	public OneComboView(Context context, int iPage, ArrayList images){
		super(context, iPage, images);
		
		// The layout must be inflated before any findViewById below.
		LayoutInflater.from(context).inflate(R.layout.one_combo_view, this, true);
		
		itemImage1 = (ImageView) findViewById(R.id.ONE_Item1);
		itemImage2 = (ImageView) findViewById(R.id.ONE_Item2);
		itemImage3 = (ImageView) findViewById(R.id.ONE_Item3);
		itemImage4 = (ImageView) findViewById(R.id.ONE_Item4);
		itemImage5 = (ImageView) findViewById(R.id.ONE_Item5);
		itemImage6 = (ImageView) findViewById(R.id.ONE_Item6);
		itemImage7 = (ImageView) findViewById(R.id.ONE_Item7);
		
		itemImage8 = (ImageView) findViewById(R.id.ONE_Item8);
		itemImage9 = (ImageView) findViewById(R.id.ONE_Item9);
		itemImage10 = (ImageView) findViewById(R.id.ONE_Item10);
		itemImage11 = (ImageView) findViewById(R.id.ONE_Item11);
		itemImage12 = (ImageView) findViewById(R.id.ONE_Item12);
		itemImage13 = (ImageView) findViewById(R.id.ONE_Item13);
		itemImage14 = (ImageView) findViewById(R.id.ONE_Item14);
		
		// Local and final so the Glide callbacks can read it after the constructor returns.
		final ArrayList itemImages = new ArrayList<>();
		itemImages.add(itemImage1);
		itemImages.add(itemImage2);
		itemImages.add(itemImage3);
		itemImages.add(itemImage4);
		itemImages.add(itemImage5);
		itemImages.add(itemImage6);
		itemImages.add(itemImage7);
		
		
		this.highlightImages = new ArrayList<>();
		this.highlightImages.add(itemImage8);
		this.highlightImages.add(itemImage9);
		this.highlightImages.add(itemImage10);
		this.highlightImages.add(itemImage11);
		this.highlightImages.add(itemImage12);
		this.highlightImages.add(itemImage13);
		this.highlightImages.add(itemImage14);


		// Only the first images.size() items get a picture and a click listener; more than seven
		// image names would run past the list.
		for(int i=0; i<this.images.size(); i++){
			// Copy of i for the callback, which runs later.
			final int itemIndex = i;
			String imageName = (String) this.images.get(i);
			// The SimpleTarget sets the bitmap itself when it is ready, so each image appears
			// whenever its own load finishes.
			Glide.with(getContext()).load(imageName).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
					((ImageView) itemImages.get(itemIndex)).setImageBitmap(bitmap);
				}
			});
			
			((ImageView)itemImages.get(i)).setOnClickListener(this);
			
		}
		
		statusImage = (ImageView)findViewById(R.id.oneItemViewStatus);
		
		statusImages = new ImageView[6];
		statusImages[0] = (ImageView)findViewById(R.id.ONE_Item9);
		statusImages[1] = (ImageView)findViewById(R.id.ONE_Item10);
		statusImages[2] = (ImageView)findViewById(R.id.ONE_Item11);
	
		statusImages[3] = (ImageView)findViewById(R.id.ONE_Item12);
		statusImages[4] = (ImageView)findViewById(R.id.ONE_Item13);
		statusImages[5] = (ImageView)findViewById(R.id.ONE_Item14);
		
	}

	@Override
	public void highlightItem(int index, boolean show) {

		// index runs 0 to 6; overlays 1 to 6 may also be showing a download status.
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
		
		// data must be in limitedContents, since its position picks the overlay.
		int index = this.limitedContents.indexOf(data);
		
		boolean frontView = false;
		ImageView imageView = null;
		
		// Content 0 uses the front status view with the top background; content 3, for example,
		// uses statusImages[2].
		if(index == 0){
			frontView = true;
			imageView = this.statusImage;
		}
		else{
			imageView = this.statusImages[index-1];
		}
		
		if(frontView){
			imageView.setBackgroundResource(R.drawable.item_status_top_background);
		}
		else{
			imageView.setBackgroundResource(R.drawable.item_status_all_background);
		}
		
		// The background set above must be an animation list for this cast to hold.
		AnimationDrawable roadingAnimation = (AnimationDrawable) imageView.getBackground();
		
		switch(status){
		
		case Downloading:
			roadingAnimation.start();
			imageView.setVisibility(View.VISIBLE);
			break;
		case FailedToDownload:
			roadingAnimation.stop();
			imageView.setVisibility(View.VISIBLE);
			if(frontView){
				// Swapping the background replaces the stopped animation with a static reload
				// image.
				imageView.setBackgroundResource(R.drawable.item_status_top_reload);
			}
			else{
				imageView.setBackgroundResource(R.drawable.item_status_all_reload);
			}
			break;
		case Downloaded:
		case ReadyToDownload:
			roadingAnimation.stop();
			// Removes the animation entirely; the next status call sets the background again
			// before reading it.
			imageView.setBackground(null);
			imageView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		
		}		
		
	}

	@Override
	public void onClick(View v) {
		// An id not listed below leaves index 0.
		int index = 0;
		
		switch(v.getId()){
		
		case R.id.ONE_Item1:
			index = 0;
			break;
		case R.id.ONE_Item2:
			index = 1;
			break;
		case R.id.ONE_Item3:
			index = 2;
			break;
		case R.id.ONE_Item4:
			index = 3;
			break;
		case R.id.ONE_Item5:
			index = 4;
			break;
		case R.id.ONE_Item6:
			index = 5;
			break;
		case R.id.ONE_Item7:
			index = 6;
			break;
		
		}
		
		
		// In limited mode the tap selects the limited content at that index rather than a content
		// path.
		if(this.isLimitedContent()){
			this.callback.comboViewLimitedContentSelected((LimitedContent) this.limitedContents.get(index));
		}
		else{
			// getForContentIndexPath combines this page with the position tapped.
			this.callback.comboViewSelectedItem(this.getForContentIndexPath(this.page, index));
		}
	}

	@Override
	public void setLimitedContents(ArrayList limitedContents) {
		super.setLimitedContents(limitedContents);
		
		// Null means no limited contents, so every status overlay, the front one included, is
		// hidden.
		if(limitedContents == null){
			this.statusImage.setVisibility(View.INVISIBLE);
			
			for(ImageView imageView : this.statusImages){
				imageView.setVisibility(View.INVISIBLE);
			}
		}
	}
	

}
