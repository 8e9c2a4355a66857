/*
 * Personal menu screen whose state is refreshed in onResume. If the stored HAS_LOGGED flag is set,
 * onResume shows the stored user name and requests points. It also always asks the server whether
 * the session is logged in, and that answer sets login_check and the exit row. Menu entries that
 * need an account open only while login_check is "1"; otherwise they show a toast. Exit sends a
 * logout, and on success the listener clears cookies and the stored user values and resets the
 * views. The three inner listeners write directly into the activity's fields and views.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.cache.CacheKey;
import cn.prilatec.kuaixiuuser.contants.SPConstants;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.request.CookieManager;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.PreferenceHelper;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.cache.DiskCacheManager;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class MySpaceActivity extends BaseActivity {


	@ViewInject(R.id.menu_image_photo)
	private ImageView menu_image_photo;
	@ViewInject(R.id.tv_login)
	private TextView tv_login;
	@ViewInject(R.id.ll_islogin_true)
	private LinearLayout ll_islogin_true;
	@ViewInject(R.id.tv_user)
	private TextView menu_tv_user;
	@ViewInject(R.id.rl_exit)
	private RelativeLayout rl_exit;
	@ViewInject(R.id.tv_integral)
	private TextView tv_integral;
	
	/**
	 * Becomes "1" only when doCheckLogin answers code 1. It is "0" at start, after code 0, and
	 * after logout. Until the first check returns, protected entries show the login toast.
	 */
	private String login_check = "0";

	/**
	 * Copy of the stored HAS_LOGGED flag, read again on each onResume.
	 */
	Boolean has_logged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself);
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.menu_my, R.id.menu_tv_record, R.id.menu_tv_history,
			R.id.menu_tv_integral, R.id.menu_tv_consult, R.id.menu_tv_password,
			R.id.menu_tv_help, R.id.menu_tv_about, R.id.tv_login , R.id.rl_exit})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			Bundle pBundle = new Bundle();
			pBundle.putString("key", "1");
			openActivity(LoginActivity.class,pBundle);
			break;
		// Account entries test login_check, the server's answer, not the stored HAS_LOGGED flag;
		// help and about open without a check.
		case R.id.menu_my:
			if (login_check.equals("1")) {
				openActivity(UserInfoActivity.class);
			} else {
				ToastUtils.show(context, "请登录!");
			}
			break;
		case R.id.menu_tv_integral:
			if (login_check.equals("1")) {
				openActivity(IntegralActivity.class);
			} else {
				ToastUtils.show(context, "请登录!");
			}
			break;
		case R.id.menu_tv_record:
			if (login_check.equals("1")) {
				openActivity(RecordActivity.class);
			} else {
				ToastUtils.show(context, "请登录!");
			}
			break;
		case R.id.menu_tv_password:
			if (login_check.equals("1")) {
				openActivity(UpdatePasswordActivity.class);
			} else {
				ToastUtils.show(context, "请登录!");
			}
			break;
		case R.id.menu_tv_history:
			if (login_check.equals("1")) {
				openActivity(ComplaintRecordActivity.class);
			} else {
				ToastUtils.show(context, "请登录!");
			}
			
			break;
		case R.id.menu_tv_help:
			openActivity(UseHelpActivity.class);
			break;
		case R.id.menu_tv_about:
			openActivity(AboutUsActivity.class);
			break;
		case R.id.menu_tv_consult:
			if (login_check.equals("1")) {
				openActivity(ConsultListActivity.class);
			} else {
				ToastUtils.show(context, "请登录!");
			}

			break;
		case R.id.rl_exit:
			// Exit tests the stored flag rather than login_check; after a successful logout the
			// flag is false, so a second press only shows the toast.
			if (PreferenceHelper.readBoolean(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false)) {
				RequestTask.getInstance().doLogout(this,
						new onRequestListener());

			} else {
				ToastUtils.show(context, "您还未登录!");
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// onResume runs after onCreate and on every return to this screen, for example back from
		// LoginActivity, so the name, points and login state are refreshed each time.
		has_logged = PreferenceHelper.readBoolean(this,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,false);

		if (has_logged) {
			RequestTask.getInstance().getPoints(this,
					new OnPointsRequestListener());
			String user_name = PreferenceHelper.readString(this,
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERNAME,
					"");
			menu_tv_user.setText(user_name);
		}
		// Sent whether or not the flag is set, so the exit row and login_check follow the server
		// even when the stored flag says logged out.
		RequestTask.getInstance().doCheckLogin(this, new onLoginRequestListener());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	private class OnPointsRequestListener extends
			OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			// code is compared as the string "1". path is read from the top level and avatar from
			// data. For example, path "p/" and avatar "a.jpg" store "p/a.jpg" as the photo, while
			// the image loads from Url.IMAGR_ROOT + "p/a.jpg".
			if (jsonData != null && jsonData.optString("code").equals("1")) {
				String path = jsonData.optString("path");
				JsonData data = jsonData.optJson("data");
				String points = data.optString("points");
				String avatar = data.optString("avatar");

				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.USERPOINTS, points);
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.USERPHOTO, path + avatar);
				// A successful points answer swaps the login prompt for the logged-in block.
				tv_login.setVisibility(View.GONE);
				ll_islogin_true.setVisibility(View.VISIBLE);
				// An empty or missing avatar falls back to the default head image instead of
				// loading a URL ending in the path alone.
				if (avatar != null && avatar.length() > 0) {
					ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT + path + avatar,
							menu_image_photo, 360);
				} else {
					menu_image_photo
							.setImageResource(R.drawable.button_default_head_img);
				}

				tv_integral.setText("积分：" + points);
			}
		}
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {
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
			if (jsonData != null && jsonData.optString("code").equals("1")) {
				// Cookies are cleared both in CookieManager and, below, under CacheKey.COOKIE in
				// the disk cache.
				CookieManager.getInstance().clearCookies();

				login_check = "0";
				rl_exit.setVisibility(View.GONE);
				tv_login.setVisibility(View.VISIBLE);
				ll_islogin_true.setVisibility(View.GONE);
				menu_image_photo
						.setImageResource(R.drawable.button_default_head_img);

				DiskCacheManager<String> diskCacheManager = new DiskCacheManager<String>(
						context);
				diskCacheManager.removeData(CacheKey.COOKIE);// 清空cookie.

				// With HAS_LOGGED false, the next onResume skips the points request and the stored
				// user name. The stored user, photo, points and shop values are blanked.
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.HAS_LOGGED, false);
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.USERNAME, "");
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.USERPHOTO, "");
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.USERPOINTS, "");
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME, SPConstants.SHOPID,
						"");
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.SHOPNAME, "");
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.SHOPPHONE, "");
				ToastUtils.show(context, "退出登录成功");

			}
		}
	}
	
	private class onLoginRequestListener extends OnRequestListenerAdapter {
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

		@Override
		public void onDone(VeldeDorRequest request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			// An empty response is ignored. Invalid JSON or a missing code makes the parser throw
			// a JSONException, which is caught and printed. Codes other than "0" and "1" leave
			// login_check and the exit row unchanged.
			if (response != null && response.length() > 0) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					LogUtils.i("请求返回值" + response);
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						login_check = "0";
						rl_exit.setVisibility(View.GONE);
					} else if (code.equals("1")) {
						rl_exit.setVisibility(View.VISIBLE);
						login_check = "1";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
