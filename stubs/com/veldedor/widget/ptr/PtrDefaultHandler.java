/** Stand-in for the maker's pull-to-refresh widget (not served by any registry): the usual refresh check. */
package com.veldedor.widget.ptr;

import android.view.View;

public class PtrDefaultHandler {

	/** True when the content is scrolled to its top. */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return !content.canScrollVertically(-1);
	}
}
