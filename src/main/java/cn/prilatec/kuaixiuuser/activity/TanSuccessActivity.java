/*
 * Confirmation screen shown after posting. setTitleView sets the title, then a "分享" text button is
 * added to the right of the title bar and opens a share dialog as wide as the screen. A layout
 * button opens the list of all users' posts, and Umeng tracking is paired in onPause and onResume.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.ScreenUtils;

public class TanSuccessActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("订单", true);
		// Adds the share view to the title bar that setTitleView set up, before the content layout
		// is set.
		initTitleBar();
		setContentView(R.layout.activity_go_share_list);
		ViewUtils.inject(this);

	}

	private void initTitleBar() {
		TextView editTextView = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new
				RelativeLayout.LayoutParams((int)ScreenUtils.dpToPx(context, 40),RelativeLayout.LayoutParams.MATCH_PARENT);
		editTextView.setLayoutParams(layoutParams);
		editTextView.setGravity(Gravity.CENTER);
		editTextView.setTextColor(getResources().getColor(R.color.white));
		editTextView.setTextSize(14);
		editTextView.setText("分享");
		com.veldedor.common.utils.ViewUtils.setPadding(editTextView,0,0,20,0);

		editTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showdialog();
			}
		});
		getTitleBar().addRightView(editTextView);
	}
	@OnClick({R.id.bt_go_shar_list})
	private void OnClick(View view){
		switch (view.getId()) {
		case R.id.bt_go_shar_list:
				openActivity(AllUserTanActivity.class);
			break;

		default:
			break;
		}
	}
	/**
	 * The width is set after show(), on the window's current attributes, widening the dialog to
	 * the full display width.
	 */
	private void showdialog() {
		final Dialog dialog=new Dialog(this,R.style.style_custom_dialog);
		View view=View.inflate(this, R.layout.dialog_share, null);
		dialog.setContentView(view);
		dialog.show();
		//设置dialog的宽与屏幕相等
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width=display.getWidth();
		dialog.getWindow().setAttributes(params);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
