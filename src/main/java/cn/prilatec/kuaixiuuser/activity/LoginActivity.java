/*
 * Runs the login screen: it fills the phone field with the saved username, lets a switch show or
 * hide the password, and on the login button checks the form and sends phone and password through
 * the shared request task. The reply reaches an inner listener, which on code "1" stores the
 * avatar address, the phone and a logged-in flag in shared preferences, then closes the screen
 * and, unless the launching intent passed key "1", opens the home screen. Cookies from the
 * connection are saved on every completed reply. The other two links open the dynamic-code screen
 * for registration or password recovery.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.SPConstants;
import cn.prilatec.kuaixiuuser.request.CookieManager;
import cn.prilatec.kuaixiuuser.request.RequestTask;
import cn.prilatec.kuaixiuuser.widget.SlideSwitchView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.PreferenceHelper;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.SystemUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.IRequest;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录页面
 */
public class LoginActivity extends BaseActivity
{

	@ViewInject(R.id.btn_login)
	private Button mLoginButton;
	@ViewInject(R.id.rlroot)
	private RelativeLayout rl_root;
	// 密码编辑框
	@ViewInject(R.id.edit_login_password)
	private EditText mPasswordEditText;

	// 手机号编辑框
	@ViewInject(R.id.edit_login_phone)
	private EditText mPhoneEditText;

	// 注册按钮
	@ViewInject(R.id.tv_register)
	private TextView mRegisterTextView;

	@ViewInject(R.id.tv_forget_password)
	private TextView mforgetpwdTextView;
	@ViewInject(R.id.isShowPassword)
	private SlideSwitchView misShowPassword;
	/*
	 * 登陆手机号码和密码保存
	 */
	private String phone;
	private String password;
	/**
	 * Stays null when the intent carries no extras; only the value "1" changes what happens after
	 * a successful login.
	 */
	private String key = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Injection must run after setContentView so the annotated fields find their views;
		// initView on the next line relies on them being set.
		ViewUtils.inject(this);
		initView();

		Bundle bun = getIntent().getExtras();
		if (bun != null)
		{
			// getString gives null when the extra is absent, leaving key null.
			key = bun.getString("key");
		}

	}

	private void initView()
	{

		// Fill in the last phone saved on a successful login, so a returning user only types the
		// password.
		String savedname = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.USERNAME);
		if (savedname != null && savedname.length() > 0)
		{
			mPhoneEditText.setText(savedname);
		}
		misShowPassword.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener()
		{

			@Override
			public void onSwitchChange(SlideSwitchView switchView, boolean isOpen)
			{
				if (isOpen)
				{
					// An open switch shows the password as plain text; a closed one masks it
					// again.
					mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mPasswordEditText.clearFocus();
				}
				else
				{
					mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPasswordEditText.clearFocus();
				}
			}
		});

	}

	/**
	 * One handler sends all four bound views here and picks the action by id; tapping the root
	 * layout hides the soft keyboard.
	 */
	@OnClick(
	{ R.id.btn_login, R.id.tv_register, R.id.tv_forget_password, R.id.rlroot })
	private void OnClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_login:
				// 登录
				if (checkForm())
				{
					// checkForm has already read these fields into phone and password; they are
					// read again here before sending.
					phone = mPhoneEditText.getText().toString().trim();
					password = mPasswordEditText.getText().toString().trim();
					doLogin(phone, password);
				}
				break;
			case R.id.tv_forget_password:
				// 找回密码
				Bundle bundle = new Bundle();
				// Both links open the same screen and differ only in the flag value put in the
				// bundle.
				bundle.putString("flag", "forget_password");
				openActivity(GetDynamicActivity.class, bundle);
				break;
			case R.id.tv_register:
				// 注册
				Bundle bundle_register = new Bundle();
				bundle_register.putString("flag", "register");
				openActivity(GetDynamicActivity.class, bundle_register);
				break;
			case R.id.rlroot:
				// 点击空白区域隐藏软键盘
				SystemUtils.hideKeyBoard(this);
				break;
			default:
				break;
		}
	}

	/**
	 * 登录
	 * 
	 * @param phone
	 *            手机号
	 * @param password
	 *            密码
	 */
	private void doLogin(String phone, String password)
	{
		// The keys "phone" and "password" are the parameter names sent with the login call.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("password", password);
		RequestTask.getInstance().doLogin(this, map, new OnRequestListener());
	}

	/**
	 * Checks run in order and stop at the first failure, showing one toast: empty phone, then a
	 * phone failing StringUtils.isPhone, then an empty password. Returns true only when all three
	 * pass; the password's format is not checked.
	 */
	private Boolean checkForm()
	{
		phone = mPhoneEditText.getText().toString().trim();
		password = mPasswordEditText.getText().toString().trim();

		if (StringUtils.isEmpty(phone))
		{
			ToastUtils.show(context, "手机号不能为空");
			return false;
		}
		else if (!StringUtils.isPhone(phone))
		{
			ToastUtils.show(context, "请输入合法的手机号");
			return false;
		}
		else if (StringUtils.isEmpty(password))
		{
			ToastUtils.show(context, "密码不能为空");
			return false;
		}
		return true;
	}

	private class OnRequestListener extends OnRequestListenerAdapter<Object>
	{

		@Override
		public void onDone(VeldeDorRequest<?> request, String responseString, DataType dataType)
		{
			super.onDone(request, responseString, dataType);

			// The path prefix is joined with data.avatar to form the stored photo address, for
			// example "img/" plus "a.png" gives "img/a.png".
			JsonData jsonData = JsonData.create(responseString);

			String path = jsonData.optString("path");

			// 1代表请求成功
			if (jsonData.optString("code").equals("1"))
			{

				JsonData data = jsonData.optJson("data");
				String avatar = data.optString("avatar");

				PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERPHOTO, path + avatar);
				// initView reads this value back to fill the phone field next time.
				PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERNAME, mPhoneEditText
						.getText().toString().trim());

				// key为1时只关闭登录页，否则关闭后进入首页
				if (key != null && !key.equals("null") && key.equals("1"))
				{
					finish();
				}
				else
				{
					finish();
					openActivity(HomeActivity.class);
				}
			}
			// The server message is shown whether the login succeeded or not.
			ToastUtils.show(context, jsonData.optString("message"));

			// 获得Cookies写入到缓存
			IRequest iRequest = (IRequest) request;
			HttpURLConnection httpURLConnection = iRequest.getHttpURLConnection();
			CookieManager.getInstance().saveCookies(context, httpURLConnection);

			if (jsonData.optString("code").equals("1"))
			{
				// The logged-in flag is written after the cookies are saved, and only for code
				// "1".
				PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, true);
			}
		}

		@Override
		public void onRequestFailed(String message)
		{
			// These overrides only hand on to the adapter's behaviour.
			super.onRequestFailed(message);
		}

		@Override
		public void onRequestPrepare()
		{
			super.onRequestPrepare();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so the analytics library can track time on
		// this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
