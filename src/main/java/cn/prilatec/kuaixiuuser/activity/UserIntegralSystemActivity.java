package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;

import cn.prilatec.kuaixiuuser.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 积分规则
 */
public class UserIntegralSystemActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("积分规则", true);
		setContentView(R.layout.activity_user_integral_system);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
