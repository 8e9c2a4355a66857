/*
 * Draws and drives a wheel picker over an ArrayWheelAdapter. onDraw paints a highlighted middle
 * band and the items around mCurrentItem, shifted by mOffset. onTouchEvent turns drags into
 * scrollBy calls and a lift into a fling or tap selection. Every change of item goes through
 * setCurrentItem, the only place listeners are notified. mOffset holds the part of a drag smaller
 * than one item and is reset when the gesture ends, so the current item always settles in the
 * middle.
 */
package cn.prilatec.kuaixiuuser.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import cn.prilatec.kuaixiuuser.widget.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker showing the visible items around the current one, which sits highlighted in the middle.
 * Dragging moves through the items, a fling jumps further, a tap on an item above or below selects it;
 * each change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem;
	private List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();

	/**
	 * Fixed at 36 dp; onMeasure, onDraw and all the touch arithmetic count in whole items of this
	 * height.
	 */
	private int mItemHeight;
	private int mSlop;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Drag offset of the items in pixels, less than half an item either way. */
	private float mOffset;
	private float mDownY, mLastY;
	private boolean mDragging;
	private VelocityTracker mVelocity;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mItemHeight = (int) (36 * density);
		mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mOffset = 0;
		// Keeps the current item in range when the new adapter is shorter; it is set directly, so
		// listeners are not told.
		if (mCurrentItem >= count()) {
			mCurrentItem = Math.max(count() - 1, 0);
		}
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** An index outside the items is ignored. */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= count() || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		invalidate();
		// Iterates over a copy, so a listener may add listeners during its callback without
		// disturbing the loop.
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mListeners)) {
			l.onChanged(this, old, index);
		}
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is three items wide and mVisibleItems items tall, adjusted to the
		// parent's measure specs.
		setMeasuredDimension(resolveSize(mItemHeight * 3, widthMeasureSpec),
				resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		mPaint.setColor(Color.rgb(0xee, 0xee, 0xee));
		canvas.drawRect(0, center - mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mPaint);
		// Draws one item more than half the visible count on each side, so items that mOffset
		// shifts partly into view are drawn too: with 5 visible, i runs from -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= count()) {
				continue;
			}
			mPaint.setColor(i == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
			mPaint.setFakeBoldText(i == 0);
			// Subtracting half of ascent plus descent centres the text vertically on its slot.
			float y = center + i * mItemHeight + mOffset - (mPaint.ascent() + mPaint.descent()) / 2;
			canvas.drawText(mAdapter.getItemText(index).toString(), getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = y;
			mDragging = false;
			// Keeps parents such as a scroll view from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(y - mDownY) > mSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollBy(y - mLastY);
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// The velocity is in pixels per second: at -3600 px/s with 72 px items,
				// round(-3600 / 10 / 72) = -5, so the wheel moves 5 items forward, clamped to the
				// ends of the list.
				mVelocity.computeCurrentVelocity(1000);
				// A fling goes on by about a tenth of a second of its speed.
				int extra = Math.round(mVelocity.getYVelocity() / 10 / mItemHeight);
				setCurrentItem(Math.max(0, Math.min(count() - 1, mCurrentItem - extra)));
			} else {
				// A tap picks an item by its distance from the middle: with height 360 and 72 px
				// items, a tap at y 260 gives round(80 / 72) = 1, the next item.
				int step = Math.round((y - getHeight() / 2f) / mItemHeight);
				setCurrentItem(Math.max(0, Math.min(count() - 1, mCurrentItem + step)));
			}
			// Falls through: the gesture is over.
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			invalidate();
			mVelocity.recycle();
			mVelocity = null;
			break;
		}
		return true;
	}

	/** Moves the items by dy pixels, changing the current item each time one passes the middle. */
	private void scrollBy(float dy) {
		mOffset += dy;
		// A downward drag gives a positive offset and moves to earlier items; each step takes off
		// one item height, so the offset stays within half an item.
		while (mOffset > mItemHeight / 2f && mCurrentItem > 0) {
			mOffset -= mItemHeight;
			setCurrentItem(mCurrentItem - 1);
		}
		while (mOffset < -mItemHeight / 2f && mCurrentItem < count() - 1) {
			mOffset += mItemHeight;
			setCurrentItem(mCurrentItem + 1);
		}
		// At the first or last item the loops stop early, so this clamp keeps the offset from
		// growing past half an item.
		mOffset = Math.max(-mItemHeight / 2f, Math.min(mItemHeight / 2f, mOffset));
		invalidate();
	}
}
