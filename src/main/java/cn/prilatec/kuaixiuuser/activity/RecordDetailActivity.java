/*
 * Shows one repair order's details and lets the user favorite its shop, call it, or go on to
 * complaint and review screens. onCreate builds a custom title bar, injects the annotated views,
 * reads order_id, shop_id and phone from the launch bundle and requests the order detail.
 * OnRequestListener fills the views from that response and sets is_favorite, which the title-bar
 * collect button and RequestListener then read and update. The collect button sends type "1" or
 * "2" depending on that flag, and the complaint screen receives the flag together with order_sn
 * from the detail response.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.FunctionUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

public class RecordDetailActivity extends BaseActivity {

	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.img_call)
	private ImageView img_call;
	@ViewInject(R.id.image_shop_logo)
	private ImageView image_shop_logo;
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.tv_order_numbwe)
	private TextView tv_order_numbwe;
	@ViewInject(R.id.tv_order_time)
	private TextView tv_order_time;
	@ViewInject(R.id.tv_brand)
	private TextView tv_brand;
	@ViewInject(R.id.tv_service)
	private TextView tv_service;
	@ViewInject(R.id.tv_aassess_content)
	private TextView shop_asess_content;
	@ViewInject(R.id.tv_aassess_time)
	private TextView shop_assess_time;

	@ViewInject(R.id.tv_complain_record)
	private TextView tv_complain_record;

	@ViewInject(R.id.rl_collect)
	private RelativeLayout rl_collect;

	/**
	 * Found in the title-bar view by initTitleBar rather than injected, so they are set before
	 * either response listener touches them.
	 */
	private ImageView img_collect;
	private TextView tv_collect;
	private String order_id;
	private String shop_id;
	private String phone;
	/**
	 * Holds "0" or "1" from the server. It is set by the detail response and by collect responses,
	 * and passed on to the complaint screen.
	 */
	private String is_favorite;
	private String type;
	/**
	 * Filled only by the detail response; until it arrives this is null.
	 */
	private String order_sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTitleBar must run here because it assigns img_collect and tv_collect, which both
		// listeners use.
		View titleBarView = initTitleBar();
		setTitleView(titleBarView);
		setContentView(R.layout.activity_maintenance_record);
		// Runs after setContentView so the @ViewInject fields resolve against the inflated layout.
		ViewUtils.inject(this);
		order_id = getTextFromBundle("order_id");
		shop_id = getTextFromBundle("shop_id");
		phone = getTextFromBundle("phone");
		getdata();

	}

	private void getdata() {
		RequestTask.getInstance().getOrderDetail(this, order_id,
				new OnRequestListener());
	}

	private class OnRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();

		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			// Only code "1" counts as success; any other code or an unparseable body leaves every
			// view untouched.
			if (jsonData != null && jsonData.optString("code").equals("1")) {
				JsonData data = jsonData.optJson("data");
				// jiexi
				is_favorite = jsonData.optString("is_favorties");
				String path = jsonData.optString("path");
				String store_name = data.optString("store_name");
				String image = data.optString("image");
				order_sn = data.optString("order_sn");
				String appliance_name = data.optString("appliance_name");
				String manufacturer_name = data.optString("manufacturer_name");
				String fix_way = data.optString("fix_way");
				String date_added = data.optString("date_added");
				JsonData review = jsonData.optJson("review");
				// If there is no review object, or it is empty, the review views keep their layout
				// text.
				if (review != null && review.length() > 0) {
					String content = review.optString("content");
					String date_add = review.optString("date_added");
					// Long reviews are cut to ten characters. For example, a 15-character text
					// shows its first 10 characters followed by "...".
					if (content.length() > 10) {
						shop_asess_content.setText(content.substring(0, 10)
								+ "...");
					} else {
						shop_asess_content.setText(content);
					}
					shop_assess_time.setText(date_add);
				}

				// load image
				if (image != null && image.length() > 0) {
					ImageDisplayer.getInstance().displayImageWithRadius(
							Url.IMAGR_ROOT + path + image, image_shop_logo, 0);
				}
				tv_shop_name.setText(store_name);
				tv_order_numbwe.setText("订单号：" + order_sn);
				tv_order_time.setText(date_added);
				tv_brand.setText("维修家电:" + appliance_name + " 家电品牌:"
						+ manufacturer_name);
				// Only "0" selects the first label; every other value selects the second.
				if (fix_way.equals("0")) {
					tv_service.setText("上门维修");
				} else {
					tv_service.setText("到店维修");
				}

				// A flag other than "0" or "1" leaves the title bar's collect icon and text as
				// inflated.
				if (is_favorite.equals("0")) {
					img_collect.setImageResource(R.drawable.button_collection);
					tv_collect.setText("收藏");
				} else if (is_favorite.equals("1")) {
					img_collect
							.setImageResource(R.drawable.button_collection_red);
					tv_collect.setText("已收藏");
				}

			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

	}

	private View initTitleBar() {
		View titleBarView = View.inflate(context,
				R.layout.view_collect_titlebar, null);
		RelativeLayout rl_back = (RelativeLayout) titleBarView
				.findViewById(R.id.rl_back);
		RelativeLayout rl_collect = (RelativeLayout) titleBarView
				.findViewById(R.id.rl_collect);
		img_collect = (ImageView) titleBarView.findViewById(R.id.img_collect);
		tv_collect = (TextView) titleBarView.findViewById(R.id.tv_collect);
		// The back area of the title bar simply closes the screen.
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "1" adds a favorite and "2" removes one; the choice follows the current
				// flag. Before the detail has given one, type stays as it was.
				if ("0".equals(is_favorite)) {
					type = "1";
				} else if ("1".equals(is_favorite)) {
					type = "2";
				}
				RequestTask.getInstance().getCollect(RecordDetailActivity.this,
						shop_id, type, new RequestListener());
			}
		});
		return titleBarView;

	}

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
			// An unparseable body returns silently, with no toast and no state change.
			if (jsonData == null) {
				return;
			}
			// Code "1" means the shop is now favorited and "3" means it was removed. Any other
			// code only shows the server message and keeps is_favorite as it was.
			if (jsonData.optString("code").equals("1")) {
				img_collect.setImageResource(R.drawable.button_collection_red);
				tv_collect.setText("已收藏");
				is_favorite = "1";
			} else if (jsonData.optString("code").equals("3")) {
				img_collect.setImageResource(R.drawable.button_collection);
				tv_collect.setText("收藏");
				is_favorite = "0";
			}
			ToastUtils.show(context, jsonData.optString("message"));
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

	}

	/**
	 * The annotated ids are wired by ViewUtils.inject. An id without a matching case below does
	 * nothing when clicked.
	 */
	@OnClick({ R.id.rl_back, R.id.img_call, R.id.tv_complain_record, R.id.ll_assess, R.id.image_shop_logo })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.img_call:
			// The literal text "null" is treated as no number, so a toast is shown instead of
			// opening the dialer.
			if (!phone.equals("null")) {
				FunctionUtils.jump2PhoneView(context, phone);

			} else {
				ToastUtils.show(context, "号码为空");
			}
			break;
		case R.id.tv_complain_record:
			Bundle bundle_complaint = new Bundle();
			bundle_complaint.putString("order_sn", order_sn);
			bundle_complaint.putString("shop_id", shop_id);
			// Passes the current flag, which may have been changed by collect requests since the
			// detail loaded.
			bundle_complaint.putString("is_favorite", is_favorite);
			bundle_complaint.putString("order_id", order_id);
			openActivity(ComplainActivity.class, bundle_complaint);
			break;
		case R.id.ll_assess:
			Bundle bundle_review = new Bundle();
			bundle_review.putString("shop_id", shop_id);
			openActivity(AssessActivity.class, bundle_review);
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pause and resume calls to MobclickAgent pair up so the analytics library can track
		// this screen's session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
