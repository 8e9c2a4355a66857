/** Stand-in for JazzyViewPager's OutlineContainer (not served by any registry): a frame wrapping one page. */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
