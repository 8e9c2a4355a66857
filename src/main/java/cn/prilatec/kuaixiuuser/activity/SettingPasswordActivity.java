/*
 * Final registration step, where the user picks a password for the phone number passed in. The
 * commit button runs checkForm, and when every check passes it sends the phone, both password
 * fields and the dynamic code through RequestTask.doRegister. On a "1" reply the listener writes
 * the user name, zero points, the session cookies and a logged-in flag to shared preferences, then
 * moves on to HomeActivity. A title-bar link opens LoginActivity, and the agreement text opens
 * AgreementActivity.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.SPConstants;
import cn.prilatec.kuaixiuuser.request.CookieManager;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.PreferenceHelper;
import com.veldedor.common.utils.ScreenUtils;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.IRequest;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class SettingPasswordActivity extends BaseActivity {
	@ViewInject(R.id.btn_register_commit)
	private Button btn_register_commit;
	@ViewInject(R.id.edit_register_password)
	private EditText edit_register_password;
	@ViewInject(R.id.edit_register_password_again)
	private EditText edit_register_password_again;

	@ViewInject(R.id.tv_agreement)
	private TextView tv_agreement;
	@ViewInject(R.id.ch_register_agreement)
	private CheckBox mAgreeProtocolCheckBox;

	/**
	 * Both come from the launch bundle and are sent unchanged with the form; dynamic_code goes out
	 * under the "sms_salt" key.
	 */
	private String phone;
	private String dynamic_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_password);
		ViewUtils.inject(this);
		initTitleBar();
		phone = getTextFromBundle("phone");
		dynamic_code = getTextFromBundle("dynamic_code");
	}

	/**
	 * Adds a 40dp-wide, full-height text button to the right of the title bar that opens
	 * LoginActivity.
	 */
	private void initTitleBar() {
		setTitleView("注册");
		TextView editTextView = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) ScreenUtils.dpToPx(context, 40),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editTextView.setLayoutParams(params);
		editTextView.setGravity(Gravity.CENTER);
		editTextView.setTextColor(getResources().getColor(R.color.white));
		editTextView.setTextSize(14);
		editTextView.setText("登录");
		com.veldedor.common.utils.ViewUtils.setPadding(editTextView, 0, 0, 20, 0);
		editTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(LoginActivity.class);
			}
		});
		getTitleBar().addRightView(editTextView);
	}

	/**
	 * One handler, bound by annotation to both views, that branches on the id of the view that was
	 * clicked.
	 */
	@OnClick({ R.id.btn_register_commit, R.id.tv_agreement })
	private void OnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_register_commit:
			if (checkForm()) {
				// The values are trimmed the same way checkForm trims them, so the request carries
				// exactly what was validated.
				String password = edit_register_password.getText().toString()
						.trim();
				String passwordAgain = edit_register_password_again.getText()
						.toString().trim();

				doRegister(phone, password, passwordAgain, dynamic_code);
			}
			break;
		case R.id.tv_agreement:
			openActivity(AgreementActivity.class);
			break;
		}
	}

	private void doRegister(String phone, String password,
			String passwordAgain, String dynamic_code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("password", password);
		map.put("confirm_password", passwordAgain);
		map.put("sms_salt", dynamic_code);
		RequestTask.getInstance()
				.doRegister(this, map, new OnRequestListener());
	}

	/**
	 * Runs the checks in a fixed order and shows a toast only for the first failure: empty
	 * password, then a trimmed length outside 6 to 20, then a mismatch with the second field, then
	 * an unchecked agreement box. For example, "abc" fails on length before the match is checked,
	 * and "abcdef" with "abcdeg" fails on the mismatch. It returns true only when all four checks
	 * pass.
	 */
	private boolean checkForm() {
		String password = edit_register_password.getText().toString().trim();
		String passwordAgain = edit_register_password_again.getText()
				.toString().trim();
		if (StringUtils.isEmpty(password)) {
			ToastUtils.show(this, "密码不能为空");
		} else {
			if (password.length() < 6 || password.length() > 20) {
				ToastUtils.show(this, "密码长度为6-20个字符");
			} else {
				if (!password.equals(passwordAgain)) {
					ToastUtils.show(this, "两次输入密码不一致");
				} else {
					if (!mAgreeProtocolCheckBox.isChecked()) {
						ToastUtils.show(this, "您还未同意快修使用协议");
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	private class OnRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			String code = jsonData.optString("code");
			if (code.equals("1")) {
				// 注册成功后保存一下用户名
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.USERNAME, phone);

				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.USERPOINTS, "0");
				// 注册成功后保存cookie
				IRequest iRequest = (IRequest) request;
				HttpURLConnection connection = iRequest.getHttpURLConnection();
				CookieManager.getInstance().saveCookies(context, connection);
				// 标记登陆状态
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.HAS_LOGGED, true);

				// Closing this screen as HomeActivity opens means Back from the home screen does
				// not return to this form.
				finish();
				openActivity(HomeActivity.class);
			}
			// This runs after the branch for every parsed reply, success or not, so the server's
			// message is shown either way.
			ToastUtils.show(context, jsonData.optString("message"));
		}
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
