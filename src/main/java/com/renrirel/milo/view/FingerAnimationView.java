/*
 * Shows the finger frame animation as this ImageView's image. The constructor loads and attaches
 * it, and start() runs its frames.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.renrirel.milo.R;

public class FingerAnimationView extends ImageView {
	private AnimationDrawable animationDrawable;
	
	public FingerAnimationView(Context context) {
		super(context);
		animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animationfingers);
		setImageDrawable(animationDrawable);
	}
	
	public void start(){
		animationDrawable.start();
	}
	
}
