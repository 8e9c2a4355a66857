/*
 * Draws and toggles an on/off state. performClick flips mOpen, asks for a redraw and notifies the
 * listener, and onDraw paints from mOpen alone. The state starts closed and changes only through
 * performClick.
 */
package cn.prilatec.kuaixiuuser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track, green when open and grey when closed, with a white knob at the matching
 * end. A click toggles it and tells the listener.
 */
public class SlideSwitchView extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChange(SlideSwitchView switchView, boolean isOpen);
	}

	private OnSwitchChangedListener mListener;
	private boolean mOpen;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the view clickable so a tap reaches performClick.
		setClickable(true);
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		mOpen = !mOpen;
		invalidate();
		if (mListener != null) {
			mListener.onSwitchChange(this, mOpen);
		}
		// The listener gets the new state before super.performClick runs any OnClickListener.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50x28dp; at a density of 2.0, wrap_content gives 100x56 px, while an exact size
		// from the layout wins.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		mPaint.setColor(mOpen ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob's centre sits one radius in from the matching end, and radius r - 2 leaves a 2
		// px rim; on a 100x56 view it sits at x 72 when open and x 28 when closed.
		canvas.drawCircle(mOpen ? w - r : r, r, r - 2, mPaint);
	}
}
