/*
 * Turns the keyboard's action into a search callback: the constructor sets the IME action to
 * search and installs an editor listener that passes the current text to the listener set through
 * setOnSearchClickListener.
 */
package cn.prilatec.kuaixiuuser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An EditText that reports its text when the keyboard's search action or the Enter key is pressed.
 */
public class SearchEditText extends EditText {

	public interface OnSearchClickListener {
		void onSearchClick(String searchText);
	}

	private OnSearchClickListener mListener;

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				// Other editor actions return false, so EditText handles them as usual.
				if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
					return false;
				}
				// The Enter key arrives as a down and an up event; search once, on the down.
				if (mListener != null && (!enter || event.getAction() == KeyEvent.ACTION_DOWN)) {
					mListener.onSearchClick(getText().toString());
				}
				// Returning true consumes the action even with no listener set, so the default
				// handling does not run.
				return true;
			}
		});
	}

	public void setOnSearchClickListener(OnSearchClickListener listener) {
		mListener = listener;
	}
}
