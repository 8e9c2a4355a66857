/*
 * Final step of password recovery: it shows the phone number and keeps the SMS code passed in by
 * GetDynamicActivity, checks the new password typed twice, and posts phone, password, confirmation
 * and code to the server through RequestTask. The commit button runs checkForm first and calls
 * doFindPassword only when it returns true. The reply reaches OnRequestListener, which on code "1"
 * closes this screen and opens the login screen. A "登录" text view in the title bar opens login at
 * any time.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.ScreenUtils;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码
 */
public class ForgetPasswordActivity extends BaseActivity {

	@ViewInject(R.id.edit_register_password)
	private EditText edit_register_password;
	@ViewInject(R.id.edit_register_password_again)
	private EditText edit_register_password_again;
	@ViewInject(R.id.btn_register_commit)
	private Button btn_register_commit;
	@ViewInject(R.id.tv_phone)
	private TextView mphone;
	
	/**
	 * Both stay empty until onCreate fills them from the launching bundle keys "phone" and
	 * "dynamic_code", and both are sent unchanged with the reset request.
	 */
	private String phone="";
	private String dynamic_code="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		ViewUtils.inject(this);
		initTitleBar();
		
		phone=getTextFromBundle("phone");
		dynamic_code=getTextFromBundle("dynamic_code");
		mphone.setText(phone);
	}

	private void initTitleBar() {
		setTitleView("找回密码");
		// A TextView built in code, 40 dp wide and as tall as the title bar, with a right padding
		// of 20, then added to the title bar's right side.
		TextView editTextView = new TextView(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) ScreenUtils.dpToPx(context, 40), LayoutParams.MATCH_PARENT);
		editTextView.setLayoutParams(params);
		editTextView.setGravity(Gravity.CENTER);
		editTextView.setTextColor(getResources().getColor(R.color.white));
		editTextView.setTextSize(14);
		editTextView.setText("登录");
		com.veldedor.common.utils.ViewUtils.setPadding(editTextView, 0, 0, 20, 0);
		editTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(LoginActivity.class);
			}
		});
		getTitleBar().addRightView(editTextView);
	}

	@OnClick(R.id.btn_register_commit)
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_commit:
			if (checkForm()) {
				// The fields are read and trimmed again here, so the values sent match the ones
				// checkForm just accepted.
				String password=edit_register_password.getText().toString().trim();
				String passwordAgain=edit_register_password_again.getText().toString().trim();
				doFindPassword(phone,password,passwordAgain,dynamic_code);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 找回密码
	 */
	private void doFindPassword(String phone, String password, String password_again, String dynamic_code) {
		// The server keys differ from the local names: the SMS code goes out as "sms_salt" and the
		// second entry as "confirm_password".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("password", password);
		map.put("confirm_password", password_again);
		map.put("sms_salt", dynamic_code);
		RequestTask.getInstance().doFindPassword(this, map,new OnRequestListener());
	}
	
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			// The reply is parsed as JSON, and any code other than the string "1" leaves this
			// screen open so the user can try again.
			JsonData jsonData = JsonData.create(response);
			String code = jsonData.optString("code");
			if (code.equals("1")) {
				finish();
				openActivity(LoginActivity.class);
			}
			// The server's message is shown on success and on failure alike.
			ToastUtils.show(context, jsonData.optString("message"));
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String errorMessage) {
			super.onRequestFailed(errorMessage);
		}
	}

	/**
	 * @return true or false 输入内容是否合法
	 */
	private boolean checkForm() {
		String password=edit_register_password.getText().toString().trim();
		String password_again=edit_register_password_again.getText().toString().trim();
		
		// The checks run in order and stop at the first failure, each with its own toast. The
		// first rejects an empty password. The next rejects a trimmed length outside 6 to 20
		// inclusive: "abc12" has 5 characters and fails, while "abc123" passes. The last rejects a
		// second entry that differs.
		if (StringUtils.isEmpty(password)) {
			ToastUtils.show(this, "密码不能为空");
			return false;
		} 
		else if(password.length()<6 || password.length()>20){
			ToastUtils.show(this, "密码长度为6-20个字符");
			return false;
		}
		else if(!password.equals(password_again)){
			ToastUtils.show(this, "两次输入密码不一致");
			return false;
		}
		return true;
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
