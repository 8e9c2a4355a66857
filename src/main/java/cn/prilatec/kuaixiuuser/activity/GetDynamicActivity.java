/*
 * First step of both registration and password recovery: the user enters a phone number, asks the
 * server for an SMS code, types the code received, and moves on to the matching password screen.
 * The "flag" extra chooses the title, the "type" value sent with the code request and the next
 * screen. Asking for a code starts a 60-second countdown. A Timer thread decrements mTimerCount
 * each second and posts it to handler, which updates the button on the activity's thread.
 * closeTimer ends the countdown, resets the count and queues the message that re-enables the
 * button.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取短信验证码
 */
public class GetDynamicActivity extends BaseActivity {

	@ViewInject(R.id.edit_register_phone)
	private EditText edit_register_phone;
	@ViewInject(R.id.edit_register_code)
	private EditText edit_register_code;
	@ViewInject(R.id.btn_take_code)
	private Button btn_take_code;
	@ViewInject(R.id.btn_register_next)
	private Button btn_next;

	/**
	 * Set by checkForm and later handed to the next screen as "phone".
	 */
	private String user_phone;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left in the countdown. It is decremented on the Timer thread before each tick is
	 * posted and set back to 60 by closeTimer.
	 */
	private int mTimerCount = 60;
	/**
	 * Read from the launching bundle in onCreate; the code acts only on the values
	 * "forget_password" and "register".
	 */
	private String flag;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getdynamic);
		ViewUtils.inject(this);

		flag = getTextFromBundle("flag");
		initTitleBar();
	}

	private void initTitleBar() {
		// flag is dereferenced here, so the launching intent must carry a "flag" extra.
		if (flag.equals("forget_password")) {
			setTitleView("找回密码");
		} else if (flag.equals("register")) {
			setTitleView("注册");
		}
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

	@OnClick({R.id.btn_take_code, R.id.btn_register_next })
	private void OnClick(View v) {
		switch (v.getId()) {

		case R.id.btn_take_code:
			if (checkForm()) {
				user_phone = edit_register_phone.getText().toString().trim();
				// "forget_password" maps to request type "2" and "register" to "1".
				if (flag.equals("forget_password")) {
					type="2";
				}else if (flag.equals("register")) {
					type="1";
				}
				doSalt(user_phone,type);
				
				// The button is greyed and disabled as soon as the request is sent, before any
				// reply arrives. A non-"1" reply or the end of the countdown makes it clickable
				// again.
				btn_take_code.setTextColor(getResources().getColor(R.color.grey));
				btn_take_code.setClickable(false);
				startTimer();
			}
			break;
			
		case R.id.btn_register_next:
			// Only emptiness is checked here; the code itself travels to the next screen, which
			// sends it with its own request.
			String dynamiccode = edit_register_code.getText().toString().trim();
			if (StringUtils.isEmpty(dynamiccode)) {
				ToastUtils.show(context, "动态码不能为空");
				break;
			}
			Bundle bundle = new Bundle();
			// user_phone holds the number stored by the last checkForm call, not the current text
			// of the field. It is null until the get-code button has been tapped on this screen.
			bundle.putString("phone", user_phone);
			bundle.putString("dynamic_code", dynamiccode);
			if(flag.equals("forget_password")){
				openActivity(ForgetPasswordActivity.class,bundle);
			}
			else if(flag.equals("register")){
				openActivity(SettingPasswordActivity.class,bundle);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取盐值
	 */
	private void doSalt(String phone,String type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("type", type);
		RequestTask.getInstance().doSalt(this, map, new OnRequestListener());
	}
	
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			String code = jsonData.optString("code");
			// On any code other than "1" the countdown is stopped at once so the user can ask
			// again. The server's message is shown in both cases.
			if (code.equals("1")) {
				ToastUtils.show(context, jsonData.optString("message"));
			} else {
				closeTimer();
				ToastUtils.show(context, jsonData.optString("message"));
			}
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
	 * 启动timer
	 */
	private void startTimer() {
		// While a countdown runs, timerTask is non-null, so a second call does not start another
		// timer. closeTimer clears timerTask so the next request can start a fresh one.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					// 倒计时一秒
					msg.what = Constants.EXECUTE_LOADING;
					msg.arg1 = --mTimerCount;
					handler.sendMessage(msg);
				}
			};

			timer = new Timer();
			// The first tick comes after 100 ms, then one every 1000 ms. Because the count is
			// decremented before sending, the button first reads 59, and the 60th tick carries 0.
			timer.schedule(timerTask, 100, 1000);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 倒计时一秒
			case Constants.EXECUTE_LOADING:
				btn_take_code.setText(msg.arg1 + "秒后重新获取");
				// closeTimer queues message EXECUTE_FINISH, which is handled after this block, so its label
				// and black colour are what finally remain.
				if (msg.arg1 == 0) {
					closeTimer();
					btn_take_code.setTextColor(getResources().getColor(R.color.white));
					btn_take_code.setClickable(true);
				}
				break;
			// 倒计时结束或取消
			case Constants.EXECUTE_FINISH:
				btn_take_code.setText("重新获得验证码");
				btn_take_code.setTextColor(getResources().getColor(R.color.black));
				btn_take_code.setClickable(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 关闭Timer
	 */
	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		// Restores the full 60 seconds for the next request, whether the countdown ran out or a
		// failed reply cut it short.
		mTimerCount = 60;
		handler.sendEmptyMessage(Constants.EXECUTE_FINISH);
	}

	/**
	 * @return true or false 输入内容是否合法
	 */
	private Boolean checkForm() {
		// isEmpty runs first, so isPhone only sees non-empty text; each failure shows its own
		// toast.
		Boolean isValid = true;
		user_phone = edit_register_phone.getText().toString().trim();
		
		if (StringUtils.isEmpty(user_phone)) {
			ToastUtils.show(context, "手机号不能为空");
			isValid = false;
		} else if (!StringUtils.isPhone(user_phone)) {
			ToastUtils.show(context, "请输入合法的手机号");
			isValid = false;
		}
		return isValid;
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends a countdown still running, so its ticks stop when the screen closes.
		if (timer != null) {
			timer.cancel();
		}
	}
}
