package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;

import cn.prilatec.kuaixiuuser.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 使用帮助
 */
public class UseHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("使用帮助", true);
		setContentView(R.layout.activity_use_help);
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
