/*
 * Form for sending a consultation. The user picks a topic on a separate screen, which stores its
 * choice in the shared static Constants.Consult_type_id. onResume copies that into mType and shows
 * the matching topic label. Submitting requires non-empty content and a non-empty label, then
 * posts the type and the trimmed content. When the reply has code "1", the shared choice is
 * cleared and the form closes. The server message is shown as a toast for every reply.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 快修咨询
 * 
 */
public class ConsultActivity extends BaseActivity {
	@ViewInject(R.id.et_complaint_content)
	private EditText mContent;
	@ViewInject(R.id.tv_title)
	private TextView mTvCause;

	/**
	 * Holds the topic id copied from Constants in onResume; this is the value sent as "type".
	 */
	String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("快修咨询", true);
		setContentView(R.layout.activity_consult);
		ViewUtils.inject(this);

	}

	@OnClick({ R.id.rl_next, R.id.btn_cancle, R.id.btn_suer_commit })
	private void OnClick(View view) {
		switch (view.getId()) {
		case R.id.rl_next:
			// The type screen writes its choice to Constants, and this screen reads it back in
			// onResume on return.
			openActivity(ConsultTypeActivity.class);

			break;
		case R.id.btn_cancle:
			finish();
			break;

		case R.id.btn_suer_commit:
			// The topic is judged by the label text, not by mType. An id outside "1" to "4" sets
			// no label.
			if (check()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", mType);
				map.put("content", mContent.getText().toString().trim());
				RequestTask.getInstance().doConsult(this, map,
						new onRequestListener());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 检测当前输入
	 * 
	 * @return
	 */
	private boolean check() {
		// Content is checked before topic, so when both are empty only the content toast appears.
		boolean isCanSubmit = false;
		if (StringUtils.isEmpty(mContent.getText().toString().trim())) {
			ToastUtils.show(context, "咨询内容不能为空");
			return isCanSubmit;
		}
		if (StringUtils.isEmpty(mTvCause.getText().toString().trim())) {
			ToastUtils.show(context, "咨询主题不能为空");
			return isCanSubmit;
		}
		isCanSubmit = true;
		return isCanSubmit;
	}

	/**
	 * 请求回调
	 * 
	 */
	public class onRequestListener extends OnRequestListenerAdapter<Object> {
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
				// 清空选择的内容
				Constants.Consult_type_id = "";
				mType = "0";
				mTvCause.setText("");
				finish();
			}
			// This toast runs whether or not the code was "1".
			ToastUtils.show(context, jsonData.optString("message"));

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs at first start and again after the type screen closes, so the label
		// follows the latest choice. Null, empty and the literal string "null" are skipped.
		mType = Constants.Consult_type_id;

		if (mType != null && !mType.equals("null") && mType.length() > 0) {
			if (mType.equals("1")) {
				mTvCause.setText("维修咨询");
			} else if (mType.equals("2")) {
				mTvCause.setText("保养咨询");
			} else if (mType.equals("3")) {
				mTvCause.setText("安装咨询");
			} else if (mType.equals("4")) {
				mTvCause.setText("家电价格");

			}
		}
	}
}
