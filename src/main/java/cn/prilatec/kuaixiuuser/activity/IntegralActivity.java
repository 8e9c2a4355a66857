/*
 * Shows the logged-in user's points, read from shared preferences under SPConstants.USERPOINTS,
 * and links to the page that explains how points are earned. The points image, number and hint
 * replace the layout's defaults only when the user has logged in and the stored value is non-empty
 * and not "0.00". Otherwise the layout stays as it is, and a user who is not logged in also gets a
 * "请登录" toast.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.SPConstants;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.PreferenceHelper;
import com.veldedor.common.utils.ToastUtils;

public class IntegralActivity extends BaseActivity{
	
	@ViewInject(R.id.tv_hint)
	private TextView tv_hint;
	@ViewInject(R.id.tv_my_integral)
	private TextView tv_integral;
	@ViewInject(R.id.imageView1)
	private ImageView image_bg;
	@ViewInject(R.id.tv_how_get_integral)
	private TextView how_get_integral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("我的积分", true);
		setContentView(R.layout.activity_integral);
		ViewUtils.inject(this);
		
		Boolean has_logged = PreferenceHelper.readBoolean(this,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		if (has_logged) {
			String user_points = PreferenceHelper.readString(this,
					SPConstants.SHARED_PREFERENCE_NAME,
					SPConstants.USERPOINTS, "");
			// The value is compared as text, so only the exact string "0.00" is treated as having
			// no points.
			if (user_points != null && user_points.length() > 0 && !user_points.equals("0.00")) {
				image_bg.setImageResource(R.drawable.pic_integral);
				tv_integral.setText(user_points);
				tv_hint.setText("您目前获得的积分：" + user_points);
			}
		} else {
			ToastUtils.show(context, "请登录");
		}
		
		how_get_integral.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(UserIntegralSystemActivity.class);
			}
		});
	}
	
	/**
	 * These lifecycle hooks report screen pauses and resumes to the Umeng analytics agent.
	 */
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
