/*
 * Supplies its own title and layout to the shared text page for the about page.
 */
package cn.prilatec.kuaixiuuser.activity;

import cn.prilatec.kuaixiuuser.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends UseHelpActivity {

	public AboutUsActivity() {
		pageTitle = "关于我们";
		pageLayout = R.layout.activity_about_us;
	}
}
