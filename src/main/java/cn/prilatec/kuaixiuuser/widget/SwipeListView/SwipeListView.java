package cn.prilatec.kuaixiuuser.widget.SwipeListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;

/**
 * A ListView whose rows hold a back view (R.id.swipelist_backview) under a front view
 * (R.id.swipelist_frontview). Swiping a row to the left slides its front view left by the row width minus
 * the left offset, revealing the back view; a tap on a front view reports onClickFrontView, or closes the
 * open row if there is one. One row is open at a time.
 */
public class SwipeListView extends ListView {
	/** Swipe modes: 0 none, 1 both, 2 right, 3 left. Only swiping to the left is implemented. */
	private int mSwipeMode = 1;
	/** Action of a left swipe: 0 reveals the back view (the only one implemented). */
	private int mSwipeActionLeft = 0;
	private float mOffsetLeft;
	private long mAnimationTime;
	private BaseSwipeListViewListener mListener;

	private int mSlop;
	private float mDownX, mDownY;
	private int mDownPosition = INVALID_POSITION;
	/** Front view under the current touch, null when the touch is elsewhere. */
	private View mFront;
	private float mStartTranslation;
	private boolean mMoved, mSwiping;
	/** Front view of the open row. */
	private View mOpened;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		// A row view reused for another item starts closed.
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				View front = view.findViewById(R.id.swipelist_frontview);
				if (front != null) {
					front.animate().cancel();
					front.setTranslationX(0);
					if (front == mOpened) {
						mOpened = null;
					}
				}
			}
		});
	}

	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		mSwipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	/** 0 keeps the system's short animation time. */
	public void setAnimationTime(long animationTime) {
		if (animationTime > 0) {
			mAnimationTime = animationTime;
		}
	}

	/** Opening a row by a long press is not implemented; the list is only given false. */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	public void closeOpenedItems() {
		if (mOpened != null) {
			mOpened.animate().translationX(0).setDuration(mAnimationTime);
			mOpened = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
			// Touches on a front view stay with the list; the back view's buttons get the others.
			if (mFront != null) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
			super.onTouchEvent(ev);
			return true;
		}
		if (mSwiping || startSwipe(ev)) {
			float dx = ev.getX() - mDownX;
			float open = openDistance();
			float translation = Math.max(-open, Math.min(0, mStartTranslation + dx));
			if (action == MotionEvent.ACTION_MOVE) {
				mFront.setTranslationX(translation);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mSwiping = false;
				boolean opening = action == MotionEvent.ACTION_UP && translation < -open / 2;
				mFront.animate().translationX(opening ? -open : 0).setDuration(mAnimationTime);
				if (opening) {
					mOpened = mFront;
				} else if (mOpened == mFront) {
					mOpened = null;
				}
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && (Math.abs(ev.getX() - mDownX) > mSlop
				|| Math.abs(ev.getY() - mDownY) > mSlop)) {
			mMoved = true;
		} else if (action == MotionEvent.ACTION_UP && !mMoved) {
			cancelSuper(ev);
			if (mOpened != null) {
				closeOpenedItems();
			} else if (mFront != null && mListener != null) {
				mListener.onClickFrontView(mDownPosition - getHeaderViewsCount());
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mMoved = false;
		mSwiping = false;
		mFront = null;
		mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
		if (mDownPosition == INVALID_POSITION) {
			return;
		}
		View row = getChildAt(mDownPosition - getFirstVisiblePosition());
		View front = row == null ? null : row.findViewById(R.id.swipelist_frontview);
		if (front != null && mDownX - row.getLeft() < front.getRight() + front.getTranslationX()) {
			mFront = front;
		}
	}

	/** Starts a swipe when the touch on a front view has moved sideways more than the slop. */
	private boolean startSwipe(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || mFront == null || mMoved
				|| (mSwipeMode != 1 && mSwipeMode != 3) || mSwipeActionLeft != 0 || openDistance() <= 0) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (mOpened != null && mOpened != mFront) {
			closeOpenedItems();
		}
		mSwiping = true;
		mMoved = true;
		mStartTranslation = mFront.getTranslationX();
		getParent().requestDisallowInterceptTouchEvent(true);
		cancelSuper(ev);
		return true;
	}

	/** Ends the list's own handling of the gesture (pressed row, item click, scrolling). */
	private void cancelSuper(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private float openDistance() {
		return mFront.getWidth() - mOffsetLeft;
	}
}
