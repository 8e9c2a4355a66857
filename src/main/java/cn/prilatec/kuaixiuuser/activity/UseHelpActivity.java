/*
 * Shows a static text page: onCreate puts pageTitle in the title bar and inflates pageLayout, and
 * onResume and onPause report the page to MobclickAgent.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;

import cn.prilatec.kuaixiuuser.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 使用帮助. The other text pages (关于我们, 快修使用协议, 积分规则) are this page with their own title and text.
 */
public class UseHelpActivity extends BaseActivity {
	/**
	 * Subclass constructors overwrite these two fields, which works because a constructor runs
	 * before onCreate reads them.
	 */
	protected String pageTitle = "使用帮助";
	protected int pageLayout = R.layout.activity_use_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView(pageTitle, true);
		setContentView(pageLayout);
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
