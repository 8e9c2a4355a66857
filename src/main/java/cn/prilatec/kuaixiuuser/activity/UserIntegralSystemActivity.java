/*
 * The points rules page: the shared text page with its own title and layout, set in the
 * constructor.
 */
package cn.prilatec.kuaixiuuser.activity;

import cn.prilatec.kuaixiuuser.R;

/**
 * 积分规则
 */
public class UserIntegralSystemActivity extends UseHelpActivity {

	public UserIntegralSystemActivity() {
		pageTitle = "积分规则";
		pageLayout = R.layout.activity_user_integral_system;
	}
}
