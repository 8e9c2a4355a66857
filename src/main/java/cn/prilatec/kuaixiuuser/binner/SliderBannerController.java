/*
 * Connects a SliderBanner to JSON banner data and lets subclasses build each page. The constructor
 * installs an inner adapter on the banner; play swaps in a list, refreshes the adapter, sizes the
 * dots and can start automatic paging. The adapter reports an effectively unbounded page count and
 * folds every page position back onto the list by remainder, so paging wraps around the entries.
 */
package cn.prilatec.kuaixiuuser.binner;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.widget.page.DotView;

import com.veldedor.functions.request.JsonData;

public abstract class SliderBannerController {

	private DotView mDotView;
	private InnerAdapter mBannerAdapter = new InnerAdapter();
	private SliderBanner mSliderBanner;

	public SliderBannerController(SliderBanner sliderBanner) {
		mDotView = (DotView) sliderBanner
				.findViewById(R.id.slider_banner_indicator);
		mSliderBanner = sliderBanner;
		sliderBanner.setAdapter(mBannerAdapter);
	}

	public void play(JsonData list, Boolean isAutoPlay) {
		mBannerAdapter.setData(list);
		mBannerAdapter.notifyDataSetChanged();
		// The dot count is the list length, and the selected dot is the current page folded onto
		// the list.
		mSliderBanner.setDotNum(list.length(),
				mBannerAdapter.getPositionForIndicator(mSliderBanner
						.getCurrentItem()));
		if (isAutoPlay) {
			mSliderBanner.beginPlay();
		}
	}

	public abstract View createView(LayoutInflater layoutInflater, int position,
			JsonData itemData);

	private class InnerAdapter extends BannerAdapter {
		private JsonData mDataList;

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages lets the banner keep paging forward; with no data set, the
			// banner has no pages.
			return mDataList == null ? 0 : Integer.MAX_VALUE;
		}

		public void setData(JsonData dataList) {
			mDataList = dataList;
		}

		public JsonData getItem(int position) {
			return mDataList == null ? null : mDataList
					.optJson(getPositionForIndicator(position));
		}

		@Override
		public int getPositionForIndicator(int position) {
			// Maps a page position to an entry index; with 3 entries, position 7 gives 7 % 3 = 1.
			// A null or empty list maps everything to 0, which also avoids dividing by zero.
			return mDataList == null || mDataList.length() == 0 ? 0 : position
					% mDataList.length();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(LayoutInflater layoutInflater, int position) {
			JsonData itemData = getItem(position);
			return SliderBannerController.this.createView(layoutInflater,
					getPositionForIndicator(position), itemData);
		}
	}
}
