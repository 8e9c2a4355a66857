/*
 * Shows one consultation, fetched by the id passed in the launch bundle. onCreate injects the
 * views, makes the content and reply text scrollable, then requests the detail. The listener fills
 * the topic label, content, time and reply section from the reply's "data" object. A code of 0
 * shows a login prompt and opens the login screen with key "1".
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

/**
 * 问询详情
 * 
 */
public class ConsultDetailActivity extends BaseActivity {

	@ViewInject(R.id.et_complaint_content)
	private TextView mContent;
	@ViewInject(R.id.tv_title)
	private TextView mTvCause;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.rl_replay)
	private RelativeLayout rl_replay;
	@ViewInject(R.id.et_complaint_replay)
	private TextView et_complaint_replay;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitleView("快修咨询", true);
		setContentView(R.layout.activity_consult_detail);
		ViewUtils.inject(this);
		// ConsultListActivity puts the row's id under this same "id" key when a row is clicked.
		id = this.getTextFromBundle("id");
		// 设置滚动条可以滚动
		mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		et_complaint_replay.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		// The request is sent only after injection, because the listener writes into the injected
		// views.
		RequestTask.getInstance().getConsultDetail(this, id,
				new OnRequestListener());
	}

	/**
	 * 控件点击事件的方法,btn_back：返回；
	 */

	@OnClick({ R.id.btn_back })
	private void OnClick(View view) {
		switch (view.getId()) {

		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 服务器数据显示
	 * 
	 */
	public class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);

			if (jsonData.optInt("code") == 1) {
				JsonData data = jsonData.optJson("data");
				String type = data.optString("type");
				String date_added = data.optString("date_added");
				String content = data.optString("content");
				String status = data.optString("status");
				String reply = data.optString("reply");
				// Types "1" to "4" map to the same four labels the form uses. Any other value
				// leaves the label unchanged.
				if (type.equals("1")) {
					mTvCause.setText("维修咨询");
				} else if (type.equals("2")) {
					mTvCause.setText("保养咨询");
				} else if (type.equals("3")) {
					mTvCause.setText("安装咨询");
				} else if (type.equals("4")) {
					mTvCause.setText("家电价格");
				}
				mContent.setText(content);
				tv_time.setText("咨询时间:" + date_added);
				// Status "1" hides the reply block and status "2" fills it with the reply. Any
				// other status leaves the block visible with no reply text set.
				if (status.equals("1")) {
					rl_replay.setVisibility(View.GONE);
				} else if (status.equals("2")) {
					et_complaint_replay.setText(reply);
				}
			}

			else if (jsonData.optInt("code") == 0) {
				ToastUtils.show(context, "请登录");
				Bundle pBundle = new Bundle();
				pBundle.putString("key", "1");
				openActivity(LoginActivity.class, pBundle);

			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);

		}
	}

}
