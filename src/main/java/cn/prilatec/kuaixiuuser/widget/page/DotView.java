/*
 * Shows page dots for a pager. setNum rebuilds one plain child view per page and then calls
 * setSelected, which recolours every dot. getTotal is read from the child count and
 * getCurrentIndex from the last selection.
 */
package cn.prilatec.kuaixiuuser.widget.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.prilatec.kuaixiuuser.binner.PagerIndicator;

/**
 * A row of round dots, one per page; the selected one is white, the others grey.
 */
public class DotView extends LinearLayout implements PagerIndicator {
	private int mCurrent;

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setNum(int total, int currentIndex) {
		removeAllViews();
		// 8 dp truncated to pixels; each dot gets half that as margin on every side, so at density
		// 2 a dot is 16 px with 8 px around it.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < total; i++) {
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, size / 2, size / 2, size / 2);
			addView(new View(getContext()), params);
		}
		setSelected(currentIndex);
	}

	@Override
	public void setSelected(int index) {
		mCurrent = index;
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets its own new drawable; an index outside 0..total-1 leaves all dots
			// grey but is still stored as current.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == index ? Color.WHITE : Color.argb(0x99, 0x88, 0x88, 0x88));
			getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	@Override
	public int getCurrentIndex() {
		return mCurrent;
	}

	@Override
	public int getTotal() {
		return getChildCount();
	}
}
