/**
 * Stand-in for the maker's pull-to-refresh widget (not served by any registry): holds one content child (from XML)
 * and a header above it (setHeaderView). Dragging the content down by more than the header's height (at half
 * speed) while the handler allows it, or autoRefresh(), shows the header and starts a refresh;
 * refreshComplete() hides it again.
 */
package com.veldedor.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends FrameLayout {

	private View mHeader;
	private View mContent;
	private PtrHandler mPtrHandler;
	private final List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
	private boolean mDisableWhenHorizontalMove;
	private int mState = PtrUIHandler.STATE_RESET;
	/** How far the content is pulled down while dragging. */
	private int mOffset;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mDragging, mHorizontal;

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = getChildAt(0);
	}

	public void setHeaderView(View header) {
		if (mHeader != null) {
			removeView(mHeader);
		}
		mHeader = header;
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addPtrUIHandler(PtrUIHandler handler) {
		mUIHandlers.add(handler);
	}

	public void setPtrHandler(PtrHandler handler) {
		mPtrHandler = handler;
	}

	/** When true, a gesture that starts sideways never turns into a pull. */
	public void disableWhenHorizontalMove(boolean disable) {
		mDisableWhenHorizontalMove = disable;
	}

	public void autoRefresh() {
		if (mState != PtrUIHandler.STATE_REFRESHING) {
			startRefresh();
		}
	}

	public void refreshComplete() {
		setState(PtrUIHandler.STATE_RESET);
		requestLayout();
	}

	private void startRefresh() {
		mOffset = 0;
		setState(PtrUIHandler.STATE_REFRESHING);
		requestLayout();
		if (mPtrHandler != null) {
			mPtrHandler.onRefreshBegin(this);
		}
	}

	private void setState(int state) {
		if (mState != state) {
			mState = state;
			for (PtrUIHandler handler : mUIHandlers) {
				handler.onUIStateChange(this, state);
			}
		}
	}

	private int getHeaderHeight() {
		return mHeader == null ? 0 : mHeader.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int offset = mState == PtrUIHandler.STATE_REFRESHING ? getHeaderHeight() : mOffset;
		int width = right - left;
		if (mHeader != null) {
			mHeader.layout(0, offset - getHeaderHeight(), width, offset);
		}
		if (mContent != null) {
			mContent.layout(0, offset, width, offset + mContent.getMeasuredHeight());
		}
	}

	/** Follows the gesture and returns true once it has become a pull down. */
	private boolean checkPull(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mHorizontal = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && !mHorizontal) {
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = ev.getY() - mDownY;
			if (mDisableWhenHorizontalMove && dx > mTouchSlop && dx > Math.abs(dy)) {
				mHorizontal = true;
			} else if (dy > mTouchSlop && dy > dx && mState != PtrUIHandler.STATE_REFRESHING && mContent != null
					&& mPtrHandler != null && mPtrHandler.checkCanDoRefresh(this, mContent, mHeader)) {
				mDragging = true;
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (checkPull(ev) && action == MotionEvent.ACTION_MOVE) {
			mOffset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			setState(mOffset >= getHeaderHeight() ? PtrUIHandler.STATE_RELEASE : PtrUIHandler.STATE_PULL);
			requestLayout();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragging) {
			mDragging = false;
			if (mState == PtrUIHandler.STATE_RELEASE) {
				startRefresh();
			} else {
				mOffset = 0;
				refreshComplete();
			}
		}
		return true;
	}
}
