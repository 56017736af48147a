/*
 * Builds a combo tile view from a fixed four-tile layout. The three-argument constructor finds the
 * four image views and their highlight overlays, then starts a Glide bitmap load for each image
 * path into the tile at the same position. It also collects the progress overlays, two in the top
 * row and two in the bottom row. limitedContent maps a content's position in the inherited
 * limitedContents list onto one of those overlays and switches its animation by download status.
 * highlightItem toggles the overlay at a position. A tile click turns its view id back into a
 * position, which goes to the inherited callback.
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

/** 
 * ComboView 
 * - 4개의 타일로 구성된 콤보뷰 템플릿
**/
public class TwoComboView extends ComboView implements View.OnClickListener, ComboView.HighLight{

	/**
	 * Not read anywhere in the class.
	 */
	private final String tag = TwoComboView.class.getSimpleName();

	// 템플릿 이미지 및 하이라이트 이미지뷰 리스트
	private ArrayList highlightViews;

	/**
	 * The four tile views, set only by the three-argument constructor.
	 */
	private ImageView firstImage;
	private ImageView secondImage;
	private ImageView thirdImage;
	private ImageView fourthImage;

	/**
	 * Overlays drawn over the tiles; index i in highlightViews belongs to tile i.
	 */
	private ImageView firstHighlight;
	private ImageView secondHighlight;
	private ImageView thirdHighlight;
	private ImageView fourthHighlight;

	// 리밋 콘텐츠 애니메이션 이미지 뷰
	private ImageView[] topLimitedViews;
	/**
	 * Entry 0 serves limited-content index 2 and entry 1 serves index 3.
	 */
	private ImageView[] bottomLimitedViews;

	/** 생성자 */
	public TwoComboView(Context context) {
		// Inflates no layout and finds no views, so every view field stays null here.
		super(context);
	}

	/** 생성자 
	 * - 레이아웃을 직접 inflate 한다
	**/
	public TwoComboView(Context context, int start, ArrayList imagePathes) {
		super(context, start, imagePathes);

		// 4개의 작은 타일을 갖는 복수 템플릿 레이아웃 inflate
		LayoutInflater.from(context).inflate(R.layout.comboview_4tiles, this, true);

		// 템플릿 이미지 및 하이라이트 이미지뷰 구하기
		firstImage  = (ImageView)(this.findViewById(R.id.comboview_first_image));
		secondImage = (ImageView)(this.findViewById(R.id.comboview_second_image));
		thirdImage  = (ImageView)(this.findViewById(R.id.comboview_third_image));
		fourthImage = (ImageView)(this.findViewById(R.id.comboview_fourth_image));

		firstHighlight  = (ImageView)(this.findViewById(R.id.comboview_first_highlight));
		secondHighlight = (ImageView)(this.findViewById(R.id.comboview_second_highlight));
		thirdHighlight  = (ImageView)(this.findViewById(R.id.comboview_third_highlight));
		fourthHighlight = (ImageView)(this.findViewById(R.id.comboview_fourth_highlight));

		// 템플릿 이미지뷰 어레이 리스트 생성
		ArrayList imageViews = new ArrayList();
		// List order fixes the mapping: image path i goes to imageViews.get(i).
		imageViews.add(firstImage);
		imageViews.add(secondImage);
		imageViews.add(thirdImage);
		imageViews.add(fourthImage);

		// 하이라이트 이미지뷰 어레이 리스트 생성
		highlightViews = new ArrayList();
		// Same order as the tiles, so highlightItem(2, true) shows the overlay on the third tile.
		highlightViews.add(firstHighlight);
		highlightViews.add(secondHighlight);
		highlightViews.add(thirdHighlight);
		highlightViews.add(fourthHighlight);

		// 템플릿 이미지 표시 및 클릭 리스너 부착
		for (int i = 0; i < images.size(); i++) {
			// Loads asynchronously: Glide decodes the path to a Bitmap scaled with fitCenter, then
			// hands it to ComboImageTarget, which fills tile i.
			Glide.with(getContext())
				.load((String)images.get(i))
				.asBitmap()
				.fitCenter()
				.into(new ComboImageTarget(this, imageViews, i));
			
			((ImageView)imageViews.get(i)).setOnClickListener(this);
		}

		// 리밋 콘텐츠 애니메이션 이미지 뷰 구하기
		topLimitedViews = new ImageView[2];
		// Limited-content positions 0 and 1 use these top-row overlays.
		topLimitedViews[0] = (ImageView)(this.findViewById(R.id.comboview_2_first_progress_t));
		topLimitedViews[1] = (ImageView)(this.findViewById(R.id.comboview_2_second_progress_t));

		bottomLimitedViews = new ImageView[2];
		bottomLimitedViews[0] = (ImageView)(this.findViewById(R.id.comboview_2_first_progress_b));
		bottomLimitedViews[1] = (ImageView)(this.findViewById(R.id.comboview_2_second_progress_b));
	}

	// HightLight 인터페이스 메소드 오버라이드
	@Override
	public void highlightItem(int index, boolean show) {
		// index must be 0 to 3. INVISIBLE hides the overlay but keeps its layout space.
		if (show) {
			((ImageView)highlightViews.get(index)).setVisibility(View.VISIBLE);
		} else {
			((ImageView)highlightViews.get(index)).setVisibility(View.INVISIBLE);
		}
	}

	// 리밋 콘텐츠 상태에 따른 아이콘과 애니메이션 표시
	@Override
	public void limitedContent(LimitedContent content, LimitedContentStatus status) {
		super.limitedContent(content, status);

		// Position of this content in the inherited list. A content missing from the list gives
		// -1, which passes the index < 2 test and then throws on topLimitedViews[-1].
		int index = limitedContents.indexOf(content);
		ImageView progress = null;

		boolean isTopView;

		// Example: index 3 fails the test and uses bottomLimitedViews[1] with the bottom-row
		// progress drawable.
		if (index < 2) {
			isTopView = true;
			progress = topLimitedViews[index];
			// The background is set again on every call, because the failed and hidden cases below
			// replace or clear it.
			progress.setBackgroundResource(R.drawable.combo_progress_t);
		} else {
			isTopView = false;
			progress = bottomLimitedViews[index - 2];
			progress.setBackgroundResource(R.drawable.combo_progress_b);
		}

		// The cast only works while the progress drawable just set is an AnimationDrawable.
		AnimationDrawable anim = (AnimationDrawable)progress.getBackground();

		switch (status) {
			case Downloading: {
				anim.start();
				progress.setVisibility(View.VISIBLE);
				break;
			}
			// Stops the animation, then swaps in a static failed image that matches the row.
			case FailedToDownload: {
				anim.stop();
				progress.setVisibility(View.VISIBLE);

				if (isTopView) {
					progress.setBackgroundResource(R.drawable.combo_failed_t);
				} else {
					progress.setBackgroundResource(R.drawable.combo_failed_b);
				}

				break;
			}
			// Both statuses hide the overlay and drop its background. A later Downloading call
			// sets it again at the top of this method.
			case ReadyToDownload:
			case Downloaded: {
				anim.stop();
				progress.setBackground(null);
				progress.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	/** 클릭 리스너 **/
	@Override
	public void onClick(View v) {
		// An id outside the four tiles leaves index at 0.
		int index = 0;

		switch (v.getId()) {
			case R.id.comboview_first_image:
				index = 0;
				break;
			case R.id.comboview_second_image:
				index = 1;
				break;
			case R.id.comboview_third_image:
				index = 2;
				break;
			case R.id.comboview_fourth_image:
				index = 3;
				break;
		}

		// 콤보 뷰의 리밋 콘텐츠 체크 후 이벤트 전달
		if (isLimitedContent()) {
			callback.comboViewLimitedContentSelected((LimitedContent)limitedContents.get(index));
		} else {
			callback.comboViewSelectedItem(getForContentIndexPath(page, index));
		}
	}

	/** Puts a loaded thumbnail on the tile at its index. */
	private static class ComboImageTarget extends SimpleTarget<Bitmap> {
		/**
		 * Keeps the tile list and position so the asynchronous callback knows which tile to fill.
		 */
		private final TwoComboView view;
		private final ArrayList imageViews;
		private final int index;

		ComboImageTarget(TwoComboView view, ArrayList imageViews, int index) {
			this.view = view;
			this.imageViews = imageViews;
			this.index = index;
		}

		/**
		 * Runs once Glide has the bitmap and replaces whatever the tile showed before.
		 */
		@Override
		public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
			((ImageView) imageViews.get(index)).setImageBitmap(bitmap);
		}
	}
}
