/*
 * One pager page that shows a combo's thumbnail and reports taps to the hosting context. The data
 * constructors load the thumbnail with Glide and pass each tap on it, with the combo's data, to
 * the context cast to ComboViewDelegate. The Indicator methods control whether the image takes
 * taps and show, hide or restyle the background view behind it.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.utils.Indicator;
import com.renrirel.milokit.data.combo.MLComboData;

/**
 * Combo View
 * 뷰 페이저에 들어가는 Combo 뷰
 */
public class ComboView extends RelativeLayout implements Indicator {

	/**
	 * Stays -1 unless the three-argument constructor supplies an index.
	 */
	private int comboIndex = -1;
	private Context context;
	public ImageView themeImageView;

	View backgroundView;
	MLComboData data;
	ComboViewDelegate delegate;

	/**
	 * Constructor
	 * @param context
	 */
	public ComboView(Context context) {
		// Only inflates the layout and finds the background; no image view is looked up and no
		// delegate is set.
		super(context);

		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.view_combo, this, true);

		backgroundView = findViewById(R.id.background_view);
	}

	/**
	 * 콤보 뷰 파라미터를 이용한 Constructor
	 * @param context
	 * @param data 콤보 데이터
	 */
	public ComboView(Context context, MLComboData data) {
		super(context);
		this.context = context;
		// The context must implement ComboViewDelegate, or this cast throws ClassCastException.
		this.delegate = (ComboViewDelegate)context;
		this.data = data;

		LayoutInflater.from(context).inflate(R.layout.view_combo, this, true);
		initViews();
	}

	/**
	 * 콤보 뷰, 콤보 인덱스를 이용한 Constructor
	 * @param context
	 * @param data 콤보 데이터
	 * @param comboIndex 콤보 인덱스
	 */
	public ComboView(Context context, MLComboData data, int comboIndex) {
		super(context);
		this.context = context;
		this.delegate = (ComboViewDelegate)context;
		this.data = data;
		this.comboIndex = comboIndex;

		LayoutInflater.from(context).inflate(R.layout.view_combo, this, true);
		initViews();
	}

	/**
	 * 뷰 생성
	 */
	private void initViews() {

		themeImageView = (ImageView)findViewById(R.id.themeImageView);
		backgroundView = findViewById(R.id.background_view);

		// fitCenter scales the thumbnail to fit inside the image view without cropping it.
		Glide.with(context).load(data.getThumbPath()).fitCenter().into(themeImageView);
		themeImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onClickCombo(data);
			}
		});
	}

	@Override
	public void buttonEnabled(boolean enabled) {
		// A disabled clickable view still takes touches but does not call its click listener, so
		// disabled combos ignore taps.
		themeImageView.setEnabled(enabled);
	}

	@Override
	public void indicatorVisible() {
		backgroundView.setVisibility(RelativeLayout.VISIBLE);
	}

	@Override
	public void indicatorInvisible() {
		backgroundView.setVisibility(RelativeLayout.INVISIBLE);
	}

	@Override
	public void selectedBackground() {
		backgroundView.setBackgroundResource(R.drawable.theme_item_selected);
	}

	@Override
	public void defaultBackground() {
		backgroundView.setBackgroundResource(R.drawable.theme_item);
	}

	public int getComboIndex() {
		return comboIndex;
	}

	/**
	 * ComboView에서 발생하는 Callback을 받는 Interface
	 */
	public interface ComboViewDelegate {
		void onClickCombo(MLComboData data);
	}
}
