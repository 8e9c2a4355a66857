/*
 * Lets the user change the password. The submit button first runs checkForm on the three trimmed
 * fields, then sends the old, new and confirmation values to the server, and shows the message the
 * server sends back. The screen stays open after the reply, whatever it says.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends BaseActivity  {
	
	 @ViewInject(R.id.old_password)
	 private EditText tv_oldpassword;
	 @ViewInject(R.id.new_password)
	 private EditText tv_newpassword;
	 @ViewInject(R.id.new_password_again)
	 private EditText tv_againpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("修改密码",true);
		setContentView(R.layout.activity_update_password);
		ViewUtils.inject(this);
	}
	
	@OnClick({R.id.btn_register_commit})
	private void OnClick(View v){
		switch (v.getId()) {
		case R.id.btn_register_commit:
			// The fields are read again after checkForm, so the trimmed values that passed the
			// checks are the ones sent. The confirmation goes under the key "comfirm_password" as
			// written.
			if(checkForm()){
			String old_password=tv_oldpassword.getText().toString().trim();	
			String new_password=tv_newpassword.getText().toString().trim();
			String again_password=tv_againpassword.getText().toString().trim();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("old_password", old_password);
			map.put("new_password", new_password);
			map.put("comfirm_password", again_password);
			RequestTask.getInstance().doUpdatePassword(this,map, new onRequestListener());
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in order: old, new, confirmation, then equality, and each stops at the first
	 * failure with its own toast. For example, new "abc" and confirmation "abd" pass the empty
	 * checks and fail on the mismatch. Input made only of spaces trims to empty and fails.
	 */
	private Boolean checkForm(){
		String old_password=tv_oldpassword.getText().toString().trim();	
		String new_password=tv_newpassword.getText().toString().trim();
		String again_password=tv_againpassword.getText().toString().trim();
		if(StringUtils.isEmpty(old_password)){
			ToastUtils.show(context, "旧密码不能为空");
			return false;
		}
		if(StringUtils.isEmpty(new_password)){
			ToastUtils.show(context, "新密码不能为空");
			return false;
		}
		if(StringUtils.isEmpty(again_password)){
			ToastUtils.show(context, "确定密码不能为空");
			return false;
		}
		if(!new_password.equals(again_password)){
			ToastUtils.show(context, "两次密码不一致");
			return false;
		}
		return true;
	}
	private class onRequestListener extends OnRequestListenerAdapter<Object>{
		
		@Override
		public void onDone(VeldeDorRequest<?> veldeDorRequest, String response,DataType dataType) {
			 super.onDone(veldeDorRequest, response, dataType);
			 JsonData jsonData = JsonData.create(response);
			 // Code "1" and any other code both show the server's message, so success and failure
			 // differ only in that text.
			 if(jsonData.optString("code").equals("1")){
		        ToastUtils.show(context, jsonData.optString("message"));
			 }else{
				ToastUtils.show(context, jsonData.optString("message")); 
			 }
		}	
		
		@Override
		public void onRequestFailed(String message) {
			super.onRequestFailed(message);
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}
	}
	
	/**
	 * Pairs with onResume for Umeng session tracking.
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
