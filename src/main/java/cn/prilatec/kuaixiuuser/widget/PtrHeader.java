/*
 * A text-only refresh header: the constructor sets 15dp vertical padding, centred text and the
 * pull prompt, and onUIStateChange swaps the prompt as PtrFrameLayout reports each state.
 */
package cn.prilatec.kuaixiuuser.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.veldedor.common.utils.ScreenUtils;
import com.veldedor.widget.ptr.PtrFrameLayout;
import com.veldedor.widget.ptr.PtrUIHandler;

/**
 * Pull-to-refresh header of the home screen: one line of text telling the pull state.
 */
public class PtrHeader extends TextView implements PtrUIHandler {

	public PtrHeader(Context context) {
		super(context);
		int padding = (int) ScreenUtils.dpToPx(context, 15);
		setPadding(0, padding, 0, padding);
		setGravity(Gravity.CENTER);
		setText("下拉刷新");
	}

	@Override
	public void onUIStateChange(PtrFrameLayout frame, int state) {
		if (state == STATE_RELEASE) {
			setText("释放立即刷新");
		} else if (state == STATE_REFRESHING) {
			setText("正在刷新...");
		} else {
			// Any other state goes back to the pull prompt, so the text resets once a refresh
			// ends.
			setText("下拉刷新");
		}
	}
}
