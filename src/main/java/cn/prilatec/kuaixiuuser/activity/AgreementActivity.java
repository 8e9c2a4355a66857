/*
 * The user agreement page: the shared text page with its own title and layout, both set in the
 * constructor.
 */
package cn.prilatec.kuaixiuuser.activity;

import cn.prilatec.kuaixiuuser.R;

/**
 * 用户协议（注册时勾选同意）
 */
public class AgreementActivity extends UseHelpActivity {

	public AgreementActivity() {
		pageTitle = "快修使用协议";
		pageLayout = R.layout.activity_agreement;
	}
}
