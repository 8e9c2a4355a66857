/*
 * Builds a title bar entirely in code. The constructor lays out a back area that finishes the
 * hosting activity, a centred single-line title and a container aligned to the right. The getters
 * and addRightView let a screen set the text, rewire the back area or add buttons.
 */
package cn.prilatec.kuaixiuuser.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title row BaseActivity puts above each screen: a back area on the left that finishes the activity, a
 * centred title and a slot on the right for extra views. Built in code, so it adds no ids of its own.
 */
public class TitleBar extends RelativeLayout {
	private TextView title;
	private RelativeLayout rl_back;
	private RelativeLayout rightLayout;

	public TitleBar(final Context context) {
		super(context);
		// 45 dp in pixels, shared by the back area and the right slot; the title wraps its content
		// and is centred instead.
		int height = dp(45);
		setBackgroundColor(Color.rgb(0x2b, 0x9a, 0xf0));

		rl_back = new RelativeLayout(context);
		TextView back = new TextView(context);
		back.setText("<");
		back.setTextColor(Color.WHITE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		back.setGravity(Gravity.CENTER);
		rl_back.addView(back, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an Activity context can be finished; with any other context the back area
				// does nothing on a click.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		LayoutParams backParams = new LayoutParams(dp(50), height);
		backParams.addRule(ALIGN_PARENT_LEFT);
		addView(rl_back, backParams);

		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setSingleLine(true);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(title, titleParams);

		rightLayout = new RelativeLayout(context);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(rightLayout, rightParams);
	}

	private int dp(float dp) {
		// Rounds to the nearest pixel: at density 1.5, 45 dp gives 67.5 + 0.5, which truncates to
		// 68.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public TextView getTitle() {
		return title;
	}

	public RelativeLayout getRl_back() {
		return rl_back;
	}

	public void addRightView(View view) {
		// The view is added with no RelativeLayout rules, so every view added here sits at the
		// slot's top-left.
		rightLayout.addView(view);
	}
}
