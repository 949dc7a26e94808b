/*
 * Static factories for view animations. The platform fade-in and fade-out are stretched to 800 ms.
 * A 600 ms entrance scales a view from 60% to full size around its centre while fading it from
 * transparent to opaque.
 */
package com.renlara.sdk.ui;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

public abstract class AnimationHelper {
	public static Animation fadeIn(Context context){
		Animation animation=AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		animation.setDuration(800);
		
		return animation;
	}
	
	public static Animation fadeOut(Context context){
		Animation animation=AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		animation.setDuration(800);
		
		return animation;
	}
	public static AnimationSet zoomFadeIn(){
		// Passing true makes the scale and alpha children share the set's interpolator, so they
		// ease together.
		AnimationSet as=new AnimationSet(true);
		ScaleAnimation sa=new ScaleAnimation(0.6f, 1.0f, 0.6f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
		                Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(600);
		
		AlphaAnimation aa=new AlphaAnimation(0, 1);
		aa.setDuration(600);
		
		as.addAnimation(sa);
		as.addAnimation(aa);
		
		return as;
	}
}
