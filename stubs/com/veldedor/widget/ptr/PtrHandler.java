/** Stand-in for the maker's pull-to-refresh widget (not served by any registry): decides on and runs a refresh. */
package com.veldedor.widget.ptr;

import android.view.View;

public interface PtrHandler {

	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	void onRefreshBegin(PtrFrameLayout frame);
}
