/*
 * Plays the anim_hidden and anim_show resources on views while switching their visibility.
 */
package com.brilarix.dpapp.tool.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brilarix.dpapp.R;

public class AnimUtil {
	
	/**
	 * 淡入淡出Item的动画
	 * @param showView
	 * @param hiddenView
	 */
	public static void alphaAnim(Context context, View showView, View hiddenView) {
		// Each view's visibility is set right after its animation starts, so hiddenView ends GONE
		// and showView ends VISIBLE whether or not the animations finish.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_hidden);
		hiddenView.startAnimation(animation);
		hiddenView.setVisibility(View.GONE);
		animation = AnimationUtils.loadAnimation(context, R.anim.anim_show);
		showView.startAnimation(animation);
		showView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The show half of alphaAnim on its own, for a single view.
	 */
	public static void showAlphaAnim(Context context, View showView){
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_show);
		showView.startAnimation(animation);
		showView.setVisibility(View.VISIBLE);
	}

}
