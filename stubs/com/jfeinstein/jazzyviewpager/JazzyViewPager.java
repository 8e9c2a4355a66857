/**
 * Stand-in for JazzyViewPager (not served by any registry): a support ViewPager that keeps the page object of
 * each position (so destroyItem can find its view) and has a Stack transition.
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Stack
	}

	private Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		// Stack: the page leaving to the left stays in place while the next one slides over it.
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setTranslationX(position < 0 && position > -1 ? -position * page.getWidth() : 0);
			}
		});
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	public View findViewFromObject(int position) {
		Object page = mObjs.get(position);
		PagerAdapter adapter = getAdapter();
		if (page == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, page)) {
				return child;
			}
		}
		return null;
	}
}
