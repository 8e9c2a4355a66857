/** Stand-in for the maker's utility library (not served by any registry): slides a panel in from or out to its bottom. */
package com.veldedor.common.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

	public static void expandingAnimation(View view) {
		slide(view, 1f, 0f);
	}

	public static void collapsingAnimation(View view) {
		slide(view, 0f, 1f);
	}

	private static void slide(View view, float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(300);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
