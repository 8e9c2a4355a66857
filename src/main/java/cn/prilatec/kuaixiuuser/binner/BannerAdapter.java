/*
 * Builds banner pages on demand: instantiateItem gets a page from the subclass's getView, adds it
 * to the pager and returns the view itself as the page key, which isViewFromObject and destroyItem
 * rely on.
 */
package cn.prilatec.kuaixiuuser.binner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages come from getView; getPositionForIndicator maps a pager position to
 * the index the indicator shows.
 */
public abstract class BannerAdapter extends PagerAdapter {

	/**
	 * Identity by default, so pager position 2 lights indicator dot 2.
	 */
	public int getPositionForIndicator(int position) {
		return position;
	}

	/**
	 * Must return a view with no parent, because instantiateItem adds it to the container and
	 * Android throws when a view already has one.
	 */
	public abstract View getView(LayoutInflater layoutInflater, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(LayoutInflater.from(container.getContext()), position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
