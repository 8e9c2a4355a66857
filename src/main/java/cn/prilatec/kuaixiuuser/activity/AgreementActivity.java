package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;

import cn.prilatec.kuaixiuuser.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 用户协议（注册时勾选同意）
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("快修使用协议", true);
		setContentView(R.layout.activity_agreement);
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
