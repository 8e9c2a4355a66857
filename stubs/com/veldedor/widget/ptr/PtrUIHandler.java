/** Stand-in for the maker's pull-to-refresh widget (not served by any registry): told of each change of the pull state. */
package com.veldedor.widget.ptr;

public interface PtrUIHandler {

	int STATE_RESET = 0;
	int STATE_PULL = 1;
	int STATE_RELEASE = 2;
	int STATE_REFRESHING = 3;

	void onUIStateChange(PtrFrameLayout frame, int state);
}
