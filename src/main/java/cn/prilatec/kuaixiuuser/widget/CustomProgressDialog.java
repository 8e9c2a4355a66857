/*
 * A plain Dialog whose whole content is a ProgressBar created in code, with no layout file.
 */
package cn.prilatec.kuaixiuuser.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog showing a spinning progress bar.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
	}
}
