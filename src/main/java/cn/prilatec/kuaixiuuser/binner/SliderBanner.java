/*
 * Wires a ViewPager to its dot indicator and advances it on a timer. onFinishInflate finds both
 * children and keeps the indicator in step with page changes. setAdapter must be called before any
 * page change, since the page listener reads mAdapter. beginPlay starts a handler task that
 * reposts itself, and onDetachedFromWindow cancels it.
 */
package cn.prilatec.kuaixiuuser.binner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.prilatec.kuaixiuuser.R;

/**
 * Banner declared in the layout with two children: the ViewPager slider_banner_pager and the
 * indicator slider_banner_indicator (a PagerIndicator). beginPlay moves to the next page every
 * few seconds until the view is detached.
 */
public class SliderBanner extends RelativeLayout {

	/**
	 * Milliseconds between automatic page moves, so 4 seconds.
	 */
	private static final long PLAY_INTERVAL = 4000;

	private ViewPager mViewPager;
	private PagerIndicator mIndicator;
	private BannerAdapter mAdapter;
	private Handler mHandler = new Handler();
	private Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null && mAdapter.getCount() > 0) {
				// Advances one page with animation; with no adapter or no pages the move is
				// skipped, but the task still reposts itself below.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}
			mHandler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public SliderBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mViewPager = (ViewPager) findViewById(R.id.slider_banner_pager);
		mIndicator = (PagerIndicator) findViewById(R.id.slider_banner_indicator);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mIndicator.setSelected(mAdapter.getPositionForIndicator(position));
			}
		});
	}

	public void setAdapter(BannerAdapter adapter) {
		mAdapter = adapter;
		mViewPager.setAdapter(adapter);
	}

	public void setDotNum(int total, int currentIndex) {
		mIndicator.setNum(total, currentIndex);
	}

	public int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}

	public void beginPlay() {
		// Removing first keeps a repeated beginPlay from queuing a second runnable, which would
		// move the pages twice as often.
		mHandler.removeCallbacks(mPlayRunnable);
		mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so the handler no longer holds the runnable, and through it this view,
		// once the view is detached.
		mHandler.removeCallbacks(mPlayRunnable);
		super.onDetachedFromWindow();
	}
}
