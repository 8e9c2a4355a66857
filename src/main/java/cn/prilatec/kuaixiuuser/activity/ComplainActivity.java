/*
 * Lets the user file a complaint against a shop about one order, and add or remove that shop as a
 * favourite from a custom title bar. onCreate builds the title bar first, because it sets
 * img_collect and tv_collect, which are not injected, and then shows the favourite state passed in
 * the bundle. The complaint subject is read on each resume from the static Constants.TITLE and
 * mapped to mType 1–4. Submitting checks the text and subject and sends order, shop, mType and
 * text through RequestTask.doComplain. On success the shared title is cleared and the screen
 * closes.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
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

public class ComplainActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView mTvCause;
	@ViewInject(R.id.et_complaint_content)
	private EditText mContent;
	@ViewInject(R.id.order_nember)
	private TextView tv_order_mumber;
	private String mCause;
	private String shop_id;
	private String is_favorite;
	private String type;
	private ImageView img_collect;
	private TextView tv_collect;
	/**
	 * Complaint type sent to the server: "0" until a known subject is seen, and a subject matching
	 * no known text leaves the previous value.
	 */
	String mType = "0";
	private String order_sn;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View titleBarView = initTitleBar();
		setTitleView(titleBarView);
		setContentView(R.layout.activity_complaint_merchant);
		ViewUtils.inject(this);
		// 获取是否收藏，店订单号，订单id店铺id
		is_favorite = getTextFromBundle("is_favorite");
		order_sn = getTextFromBundle("order_sn");
		shop_id = getTextFromBundle("shop_id");
		order_id = getTextFromBundle("order_id");
		// 设置订单号
		tv_order_mumber.setText(order_sn);
		// Only "0" and "1" change the icon and label; any other value leaves the layout's default.
		if (is_favorite.equals("0")) {
			img_collect.setImageResource(R.drawable.button_collection);
			tv_collect.setText("收藏");
		} else if (is_favorite.equals("1")) {
			img_collect.setImageResource(R.drawable.button_collection_red);
			tv_collect.setText("已收藏");
		}
	}

	// 标题栏：返回与改变收藏状态
	private View initTitleBar() {
		View titleBarView = View.inflate(context,
				R.layout.view_collect_titlebar, null);
		RelativeLayout rl_back = (RelativeLayout) titleBarView
				.findViewById(R.id.rl_back);
		RelativeLayout rl_collect = (RelativeLayout) titleBarView
				.findViewById(R.id.rl_collect);
		img_collect = (ImageView) titleBarView.findViewById(R.id.img_collect);
		tv_collect = (TextView) titleBarView.findViewById(R.id.tv_collect);
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "1" asks to add the favourite and "2" to remove it; if is_favorite is neither,
				// type keeps its last value, which is null on the first tap.
				if (is_favorite.equals("0")) {
					type = "1";// 添加收藏
				} else if (is_favorite.equals("1")) {
					type = "2";// 取消收藏
				}
				RequestTask.getInstance().getCollect(ComplainActivity.this,
						shop_id, type, new RequestListener());
			}
		});
		return titleBarView;
	}

	@OnClick({ R.id.rl_root, R.id.bt_submit })
	private void OnClick(View v) {
		switch (v.getId()) {
		// 投诉主题
		case R.id.rl_root:
			openActivity(ComplainTitleActivity.class);
			break;
		// 提交投诉
		case R.id.bt_submit:
			// check shows at most one toast: an empty text is reported before a missing subject.
			if (check()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("maintenance_id", order_id);
				map.put("store_id", shop_id);
				map.put("type", mType);
				map.put("description", mContent.getText().toString().trim());
				RequestTask.getInstance().doComplain(ComplainActivity.this, map, new onRequestListener());
			}
			break;
		}
	}

	private boolean check() {
		boolean result = false;
		if (StringUtils.isEmpty(mContent.getText().toString().trim())) {
			ToastUtils.show(context, "投诉内容不能为空");
		} else if (StringUtils.isEmpty(mTvCause.getText().toString().trim())) {
			ToastUtils.show(context, "投诉主题不能为空");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 获取赋值好的
		mCause = Constants.TITLE;
		if (mCause != null && mCause.length() > 0) {
			mTvCause.setText(mCause);
			if (mCause.equals("服务态度")) {
				mType = "1";
			} else if (mCause.equals("服务质量")) {
				mType = "2";
			} else if (mCause.equals("服务速度")) {
				mType = "3";
			} else if (mCause.equals("技术水平")) {
				mType = "4";
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 *  改变收藏状态接口 
	 */
	public class RequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onRequestPrepare() {

			super.onRequestPrepare();
		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			// Code "1" means the shop is now a favourite and "3" that it was removed; is_favorite
			// is updated too, so the next tap sends the opposite type.
			if (jsonData != null && jsonData.optString("code").equals("1")) {
				img_collect.setImageResource(R.drawable.button_collection_red);
				tv_collect.setText("已收藏");
				is_favorite = "1";
			} else if (jsonData.optString("code").equals("3")) {
				img_collect.setImageResource(R.drawable.button_collection);
				is_favorite = "0";
				tv_collect.setText("收藏");
			}
			ToastUtils.show(context, jsonData.optString("message"));
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

	}
	/**
	 * 用户投诉接口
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
				// Clearing the shared title and mType means the next complaint screen starts with
				// no subject.
				Constants.TITLE = "";
				mType = "0";
				mTvCause.setText("");
				finish();
			}
			// The server message is shown for every reply, whether or not the complaint succeeded.
			ToastUtils.show(context, jsonData.optString("message"));
		}
	}
}
