/*
 * Shows one repair shop's details and lets the user favorite it or start a booking. onCreate takes
 * shop_id from the launching bundle, saves it to shared preferences, attaches the review adapter
 * and requests the shop details. OnRequestListener then fills the header, category, brand and
 * review views and records is_favorite. The title-bar collect button sends a collect request, and
 * RequestListener handles the reply by flipping is_favorite and the icon. While the screen is
 * resumed, a timer scrolls the review list one row every three seconds and loops back to the top.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.SPConstants;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.AssessEntity;
import cn.prilatec.kuaixiuuser.holder.ShopAssessListViewHolder;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.PreferenceHelper;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class ShopDetailsActivity extends BaseActivity {
	@ViewInject(R.id.image_shop_logo)
	private ImageView shop_image;

	@ViewInject(R.id.tv_shop_name)        //店铺名称
	private TextView shop_name;

	@ViewInject(R.id.tv_shop_level)
	private TextView shop_level;

	@ViewInject(R.id.tv_shop_grade)
	private TextView shop_score;

	@ViewInject(R.id.tv_order_count)
	private TextView shop_order_count;
	@ViewInject(R.id.tv_address)
	private TextView shop_address;
	@ViewInject(R.id.tv_special_classes)
	private TextView tv_special_classes;
	@ViewInject(R.id.tv_classes)
	private TextView shop_classes;
	@ViewInject(R.id.tv_aassess_count)
	private TextView shop_assess_count;
	@ViewInject(R.id.tv_aassess_time)
	private TextView shop_assess_time;
	@ViewInject(R.id.tv_aassess_content)
	private TextView shop_asess_content;
	@ViewInject(R.id.tv_am_time)
	private TextView tv_am_time;
	@ViewInject(R.id.tv_pm_time)
	private TextView tv_pm_time;
	@ViewInject(R.id.btn_free_order)
	private Button btn_free_order;
	@ViewInject(R.id.list_review)
	private ListView list_review;
	private ListViewDataAdapter<AssessEntity> massessAdapter;
	@ViewInject(R.id.rl_assess)
	private RelativeLayout rl_assess;
	/**
	 * Drives the review auto-scroll. It is replaced on each onResume and cancelled in onDestroy.
	 */
	Timer autoUpdate;
	Timer autoUpdate_collapse;
	private ImageView img_collect;
	private TextView tv_collect;
	String shop_id, type;
	/**
	 * Favorite state as text from the server, "0" or "1". It is null until the detail response
	 * arrives, and each collect reply updates it.
	 */
	String is_favorite;
	/**
	 * Category and brand labels, built in the detail response by appending each name followed by
	 * two spaces.
	 */
	String classes = "";
	String special_classes = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View titleBarView = initTitleBar();
		setTitleView(titleBarView);
		setContentView(R.layout.activity_shop_detail);
		ViewUtils.inject(this);
		// The shop id is also written to shared preferences. The booking screen opened from this
		// activity is started without a bundle.
		shop_id = getTextFromBundle("shop_id");
		PreferenceHelper.write(this, SPConstants.SHARED_PREFERENCE_NAME,
				SPConstants.SHOPID, shop_id);

		initview();
		getdata();
	}

	/**
	 * Must run before getdata, because the detail response appends reviews straight into this
	 * adapter.
	 */
	private void initview() {
		massessAdapter = new ListViewDataAdapter<AssessEntity>();
		massessAdapter.setViewHolderClass(this, ShopAssessListViewHolder.class);
		list_review.setAdapter(massessAdapter);
	}

	private void getdata() {
		RequestTask.getInstance().getShopDetail(this, shop_id,
				new OnRequestListener());
	}

	/**
	 * Also sets img_collect and tv_collect. Both listeners update these views, so this has to run
	 * before any response can arrive.
	 */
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
				// is_favorite "0" sends type "1" and "1" sends type "2". Any other value,
				// including none from before a response has arrived, leaves type as it was.
				if ("0".equals(is_favorite)) {//未收藏  is_favorite 0为未收藏，1为已收藏
					type = "1";
				} else if ("1".equals(is_favorite)) {//已收藏
					type = "2";
				}
				RequestTask.getInstance().getCollect(ShopDetailsActivity.this,
						shop_id, type, new RequestListener());
				// 收藏的用户接口
			}
		});


		return titleBarView;
	}

	/**
	 * xUtils binds this handler to the two view ids in the annotation when ViewUtils.inject runs
	 * in onCreate.
	 */
	@OnClick({R.id.ll_assess, R.id.btn_free_order})
	private void OnClick(View v) {
		switch (v.getId()) {

		case R.id.ll_assess://店铺评论列表
			Bundle bundle_review = new Bundle();
			bundle_review.putString("shop_id", shop_id);
			openActivity(AssessActivity.class, bundle_review);
			break;
		case R.id.btn_free_order://店铺预约服务
			// The stored login flag defaults to false when it has never been written. In that case
			// the user gets a toast and is sent to LoginActivity with key "1".
			Boolean has_logged = PreferenceHelper.readBoolean(this,
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
					false);
			if (has_logged) {
				openActivity(WriteOrderActivity.class);//填写预约订单
			} else {
				ToastUtils.show(this, "请登录");
				Bundle pBundle = new Bundle();
				pBundle.putString("key", "1");
				openActivity(LoginActivity.class, pBundle);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses the shop detail reply. Nothing on screen changes if the body does not parse or code
	 * is not "1".
	 */
	private class OnRequestListener extends
			OnRequestListenerAdapter<Object> {


		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			if (jsonData == null) {
				return;
			}
			if (jsonData.optString("code").equals("1")) {
				// Shop fields come from the nested "store" object, while favorite state, review
				// count, reviews, appliances and brands are read from the top level.
				JsonData data = jsonData.optJson("store");
				String phone = data.optString("phone");//手机号
				String store_name = data.optString("store_name");//店铺名称
				String score = data.optString("grade");//店铺得分
				String store_tel = data.optString("store_tel");
				String res_province_name = data.optString("res_province_name");//省
				String res_city_name = data.optString("res_city_name");//市
				String res_district_name = data.optString("res_district_name");//区
				String store_address = data.optString("address");//地址
				String path = data.optString("path");
				String startTime = data.optString("start_time");//上班时间
				String endTime = data.optString("end_time");//下班时间
				String order_num = data.optString("order_num");//被预约次数
				String level = data.optString("level");//店铺等级
				String image = data.optString("image");//店铺图片
				is_favorite = jsonData.optString("is_favorites");//是否收藏
				String review_total = jsonData.optString("review_total");//店铺评论数
				JsonData review = jsonData.optJson("review");//获取店铺评论
				// With no reviews, the whole review section is hidden instead of showing an empty
				// list.
				if (review != null && review.length() > 0) {
					for (int i = 0; i < review.length(); i++) {
						JsonData reviewItem = review.optJson(i);
						String content = reviewItem.optString("content");//评论内容
						String evaluation = reviewItem.optString("evaluation");//评论等级
						AssessEntity assess = new AssessEntity(evaluation,
								content);
						massessAdapter.append(assess);
					}
				} else {
					rl_assess.setVisibility(View.GONE);
				}

				JsonData store_appliance = jsonData.optJson("appliance");//店铺家电类别
				if (store_appliance != null && store_appliance.length() > 0) {

					for (int i = 0; i < store_appliance.length(); i++) {
						JsonData applianceItem = store_appliance.optJson(i);
						String appliance_name = applianceItem.optString("appliance_name");//家电类别
						// For appliances "A" and "B", classes becomes "A  B  ", trailing separator
						// included.
						classes += appliance_name + "  ";
					}
					shop_classes.setText(classes);
				} else {
					shop_classes.setText("暂无分类");
				}

				JsonData special = jsonData.optJson("special");
				if (special != null && special.length() > 0) {
					for (int i = 0; i < special.length(); i++) {
						JsonData specialItem = special.optJson(i);
						String manufacturer_name = specialItem.optString("manufacturer_name");//品牌
						special_classes += manufacturer_name + "  ";
					}
					tv_special_classes.setText(special_classes);
				} else {
					tv_special_classes.setText("暂无签约品牌");
				}

				PreferenceHelper.write(ShopDetailsActivity.this,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.SHOPNAME, store_name);//店铺名称相关信息
				PreferenceHelper.write(ShopDetailsActivity.this,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.SHOPPHONE, phone);//店铺手机号
				PreferenceHelper.write(ShopDetailsActivity.this,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.STORE_TEL, store_tel);
				// The image URL is the image root, then path, then image. Without an image name,
				// the bundled default picture is shown instead.
				if (image != null && image.length() > 0) {
					ImageDisplayer.getInstance().displayImageWithRadius(
							Url.IMAGR_ROOT + path + image, shop_image, 0);
				} else {
					shop_image
							.setImageResource(R.drawable.pic_default_shopping);
				}
				shop_name.setText(store_name);
				shop_level.setText(level + " 级");
				shop_order_count.setText("累计被咨询" + order_num + "次");
				// The address is shown only when present and not the literal text "null".
				// Otherwise the label appears with nothing after it.
				if (store_address != null && !store_address.equals("null")
						&& store_address.length() > 0) {
					shop_address.setText("店铺地址:" + store_address);
				} else {
					shop_address.setText("店铺地址:");
				}

				shop_assess_count.setText("相关评价(" + review_total + ")");
				shop_score.setText("好评度:" + score);
				// A literal "null" start or end time is replaced by the fixed defaults 10:00 and
				// 20:00.
				if (!startTime.equals("null")) {
					tv_am_time.setText(startTime);
				} else {
					tv_am_time.setText("10:00");
				}
				if (!endTime.equals("null")) {
					tv_pm_time.setText(endTime);
				} else {
					tv_pm_time.setText("20:00");
				}

				// Any value other than "0" or "1" leaves the title-bar icon and text as inflated.
				if (is_favorite.equals("0")) {
					img_collect.setImageResource(R.drawable.button_collection);
					tv_collect.setText("收藏");
				} else if (is_favorite.equals("1")) {
					tv_collect.setText("已收藏");
					img_collect
							.setImageResource(R.drawable.button_collection_red);
				}
			}
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();

		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);

		}

	}

	// 实现listview无限滚动
	private int index = 0;

	/**
	 * Called on every onResume. The old timer is cancelled first, so only one timer ticks at a
	 * time.
	 */
	private void startReviewScroll() {
		// 停止上一次启动的滚动计时器
		if (autoUpdate != null) {
			autoUpdate.cancel();
		}
		autoUpdate = new Timer();
		// Delay 0 and period 3000 ms: the first step happens at once, then one step every three
		// seconds. Each tick is posted to the UI thread because ListView may only be touched
		// there.
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (list_review != null && list_review.getCount() > 0) {

							// index is not reset on resume, so scrolling continues from the last
							// row reached. With 3 rows, index goes 1, 2, then 3, which is reset to
							// 0 and jumps back to the top.
							index++;
							if (index >= list_review.getCount()) {
								index = 0;
								// Uses setSelection for the wrap-around, so the list jumps
								// straight to the top instead of animating back through every row.
								list_review.setSelection(0);
							} else {
								list_review.smoothScrollToPosition(index);
							}

						}
					}
				});
			}
		}, 0, 3000);
	}

	/**
	 * Handles the collect toggle reply. Code "1" marks the shop as favorited, and code "3" marks
	 * it as not favorited.
	 */
	public class RequestListener extends
			OnRequestListenerAdapter<Object> {
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			if (jsonData == null) {
				return;
			}
			// Any other code leaves is_favorite and the icon unchanged, but the server message is
			// still shown.
			if (jsonData.optString("code").equals("1")) {

				tv_collect.setText("已收藏");
				img_collect.setImageResource(R.drawable.button_collection_red);
				// Updating is_favorite here makes the next tap send the opposite type.
				is_favorite = "1";
			} else if (jsonData.optString("code").equals("3")) {
				img_collect.setImageResource(R.drawable.button_collection);
				is_favorite = "0";
				tv_collect.setText("收藏");

			}
			// Shown for every reply that parses, whatever its code.
			ToastUtils.show(context, jsonData.optString("message"));
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread, so no more scroll steps are posted once the screen is gone.
		autoUpdate.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call so the analytics library can track time spent
		// on this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Restarts the review scroll each time the screen comes back to the foreground.
		startReviewScroll();

	}

}
