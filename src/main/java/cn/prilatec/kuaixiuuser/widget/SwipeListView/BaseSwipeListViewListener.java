package cn.prilatec.kuaixiuuser.widget.SwipeListView;

/**
 * Callbacks of a SwipeListView; subclasses override the ones they need.
 */
public class BaseSwipeListViewListener {

	/** A row's front view was tapped (not swiped); position counts the adapter's rows. */
	public void onClickFrontView(int position) {
	}

	/** Rows removed by a dismiss swipe; only the reveal action is supported, so this is not called. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
