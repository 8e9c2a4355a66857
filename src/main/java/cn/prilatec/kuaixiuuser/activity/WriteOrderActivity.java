/*
 * Collects a free repair booking and submits it as an order. onCreate reads the shop name, id and
 * phones from shared preferences. When the extras carry a shop id, it swaps in that shop. It also
 * requests the user's saved region, which fills the region ids and label. onResume copies the
 * brand, product and service held in static Constants fields. A three-wheel dialog picks province,
 * city and district, and each level cascades to the ones below it. The submit button validates the
 * form and posts the order. On success it clears those Constants values and offers to call the
 * shop before closing.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.contants.SPConstants;
import cn.prilatec.kuaixiuuser.request.RequestTask;
import cn.prilatec.kuaixiuuser.utils.Function;
import cn.prilatec.kuaixiuuser.widget.wheelview.OnWheelChangedListener;
import cn.prilatec.kuaixiuuser.widget.wheelview.WheelView;
import cn.prilatec.kuaixiuuser.widget.wheelview.adapter.ArrayWheelAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.FunctionUtils;
import com.veldedor.common.utils.PreferenceHelper;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;
import com.veldedor.utils.AppManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 免费下单填写资料
 */
public class WriteOrderActivity extends BaseActivity implements
		OnWheelChangedListener {

	@ViewInject(R.id.tv_address)
	// 地址选择
	private TextView mAddress;

	@ViewInject(R.id.edit_address)
	// 详细地址
	private EditText mAddressDetail;

	@ViewInject(R.id.tv_get_repair_brand)
	// 选择品牌
	private TextView mClass;

	@ViewInject(R.id.tv_get_repair_product)
	// 选择机型
	private TextView mProduct;

	@ViewInject(R.id.tv_shop_name)
	// 选择商店
	private TextView mShopName;

	@ViewInject(R.id.tv_get_service)
	// 选择服务
	private TextView mTvService;

	@ViewInject(R.id.edit_phone)
	// 手机号码
	private EditText mPhone;

	@ViewInject(R.id.edit_name)
	// 输入姓名
	private EditText mName;

	@ViewInject(R.id.btn_sure_order)
	// 提交按钮
	private Button btn_sure_order;

	// 商家名称
	String ShopName;

	/**
	 * Set only in onResume from the static Constants fields; the ids are sent as appliance_id and
	 * manufacturer_id, and the names are only checked for emptiness.
	 */
	String mProductId;
	String mProductName;
	String mBrandNmae;
	String mBrandId;
	/**
	 * Sent as fix_way; checkForm() requires it non-empty, and a successful order resets it to an
	 * empty string.
	 */
	private String fix_way;

	private String mService;

	String shop_id;
	private Dialog dialog;
	// 商家电话
	String phone;
	/**
	 * Preferred over phone in showdialog() whenever it is non-empty.
	 */
	String store_tel;
	/**
	 * Number offered after a successful order; stays null until showdialog() picks store_tel or
	 * phone, and keeps any earlier value when both are empty.
	 */
	String telephone = null;
	/**
	 * Bound afresh each time the address dialog is built; onChanged() tells the three apart by
	 * reference.
	 */
	WheelView mViewProvince;
	WheelView mViewCity;
	WheelView mViewDistrict;
	WheelView mViewSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("免费预约", true);
		setContentView(R.layout.activity_write_order);
		ViewUtils.inject(this);
		
		// The saved-address reply only sets the region ids and mAddress, which the lines below do
		// not touch, so its arrival order does not matter to them.
		RequestTask.getInstance().getAddress(this,
				new OnRequestListener());
		
		// SHOPNAME and SHOPID are read without a fallback, while both phones fall back to an empty
		// string.
		ShopName = PreferenceHelper.readString(this,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.SHOPNAME);
		shop_id = PreferenceHelper.readString(this,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.SHOPID);
		mShopName.setText(ShopName);
		phone = PreferenceHelper.readString(this,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.SHOPPHONE, "");
		store_tel = PreferenceHelper.readString(this,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.STORE_TEL, "");
		// Booked from a MinJian list row: the shop comes in the extras, its name and phones from shop/info.
		if (!StringUtils.isEmpty(getTextFromBundle("shop_id"))) {
			shop_id = getTextFromBundle("shop_id");
			RequestTask.getInstance().getShopDetail(this, shop_id, new OnShopRequestListener());
		}
	}

	/**
	 * Overwrites the shop name and both phones with the "store" object of the reply, without
	 * checking its code, so showdialog() later offers this shop's numbers.
	 */
	private class OnShopRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData store = JsonData.create(response).optJson("store");
			ShopName = store.optString("store_name");
			phone = store.optString("phone");
			store_tel = store.optString("store_tel");
			mShopName.setText(ShopName);
		}
	}

	@OnClick({ R.id.rl_repair_service,R.id.rl_go_repair, R.id.rl_go, R.id.rl_repair_brand,
			R.id.btn_sure_order })
	private void OnClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		// 地址
		case R.id.rl_go:
			// Built anew on every tap; setUpListener() and setUpData() must run after the three
			// wheels are found, since both use them.
			dialog = new Dialog(this,R.style.style_custom_dialog);
			View view = View.inflate(this, R.layout.dialog_select_address,
					null);
			mViewProvince = (WheelView) view.findViewById(R.id.id_province);
			mViewCity = (WheelView) view.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
			TextView tv_done = (TextView) view.findViewById(R.id.tv_done);
			setUpListener();
			setUpData();
			tv_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows names only; the matching ids live in mCurrentProviceId, mCurrentCityId
					// and mCurrentDistrictId, which the wheel listeners keep updated.
					mAddress.setText(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.show();
			// The width is set after show(), widening the dialog window to the full display width.
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			params.width = display.getWidth();
			dialog.getWindow().setAttributes(params);
			break;
		case R.id.rl_repair_service:// 选择服务方式
			openActivity(ServiceActivity.class);
			break;
			// 选择维修产品
		case R.id.rl_go_repair:
			bundle = new Bundle();
			bundle.putString("shop_id", shop_id);
			openActivity(RepairProductActivity.class, bundle);
			break;

		case R.id.rl_repair_brand:// 选择维修品牌
			// The brand list needs a product first: the product id in Constants is passed as
			// productId, otherwise a toast asks for a product.
			if (!Constants.PRODUCT_ID.equals("")) {
				bundle = new Bundle();
				bundle.putString("productId", Constants.PRODUCT_ID);
				openActivity(RepairBrandActivity.class, bundle);
			} else {
				ToastUtils.show(context, "请选择产品");
			}
			break;

		case R.id.btn_sure_order:
			if (checkForm()) {
				// Region ids come from the saved-address reply or the wheel positions, whichever
				// ran last; address, phone and name are sent trimmed.
				Map<String, Object> map = new HashMap<>();
				map.put("fix_way", fix_way);
				map.put("appliance_id", mProductId);
				map.put("manufacturer_id", mBrandId);
				map.put("store_id", shop_id);
				map.put("res_province_id", mCurrentProviceId);
				map.put("res_city_id", mCurrentCityId);
				map.put("res_district_id", mCurrentDistrictId);
				map.put("address", mAddressDetail.getText().toString().trim());
				map.put("phone", mPhone.getText().toString().trim());
				map.put("member_name", mName.getText().toString().trim());
				RequestTask.getInstance().doOrder(this, map, new OnOrderRequestListener());
			}
			break;
		}
	}

	// 表单验证
	private Boolean checkForm() {
		// Checks run in the order below and the first failure shows its toast and returns false;
		// e.g. an empty detail address is reported even when every other field is empty too.
		String address = mAddressDetail.getText().toString().trim();
		String phonetext = mPhone.getText().toString().trim();

		if (StringUtils.isEmpty(address)) {
			ToastUtils.show(context, "地址不能为空");
			return false;
		}

		if (!Function.isFixedPhone(phonetext)) {
			ToastUtils.show(context, "请输入合法的手机号");
			return false;
		}

		if (StringUtils.isEmpty(phonetext)) {
			ToastUtils.show(context, "手机号码不能为空");
			return false;
		}

		if (StringUtils.isEmpty(mBrandNmae)) {
			ToastUtils.show(context, "维修品牌不能为空");
			return false;
		}

		if (StringUtils.isEmpty(mProductName)) {
			ToastUtils.show(context, "维修产品不能为空");
			return false;
		}

		// Checks the displayed region text, not the ids, so a region filled from the saved-address
		// reply also passes.
		if (StringUtils.isEmpty(mAddress.getText().toString().trim())) {
			ToastUtils.show(context, "省市区不能为空");
			return false;
		}

		if (StringUtils.isEmpty(fix_way)) {
			ToastUtils.show(context, "服务方式不能为空");
			return false;
		}

		return true;
	}

	/**
	 * 设置初始数据
	 */
	private void setUpData() {
		// Province data is rebuilt each time the dialog opens; the city and district wheels get
		// their adapters from updateCities() and updateAreas().
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	/**
	 * City level: refreshes the city name and id, then resets the district wheel to 0 and
	 * calls updateDistrict().
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		// Names are looked up by province name and ids by province id. Both arrays must be
		// parallel, so the same index gives the name and the id of one city. Under the "----"
		// entry of a province with no cities there is no city: its name and id are empty.
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		boolean none = cities == null || cities.length == 0;
		mCurrentCityName = none ? "" : cities[pCurrent];
		mCurrentCityId = none ? "" : mCitisDatasMapId.get(mCurrentProviceId)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null || areas.length == 0) {
			areas = new String[] { "----" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		// Reset before updateDistrict() reads the index, so an index left from the previous city
		// cannot overrun the new district list.
		mViewDistrict.setCurrentItem(0);
		updateDistrict();
	}

	/**
	 * District level: the district name and id come from the same index, so the two district
	 * arrays must line up. Under the "----" entry both are empty.
	 */
	private void updateDistrict() {
		int pCurrent = mViewDistrict.getCurrentItem();
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		boolean none = areas == null || areas.length == 0;
		mCurrentDistrictName = none ? "" : areas[pCurrent];
		mCurrentDistrictId = none ? "" : mDistrictDatasMapId.get(mCurrentCityId)[pCurrent];
	}

	/**
	 * Province level: reads the province wheel, then rebuilds the city wheel at index 0 and calls
	 * updateAreas(), so every province change also refreshes city and district.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		// Example: with the province wheel at 2, the name and id both come from index 2 of
		// mProvinceDatas and mProvinceId, so those arrays must be parallel.
		mCurrentProviceName = mProvinceDatas[pCurrent];
		mCurrentProviceId = mProvinceId[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);

		if (cities == null || cities.length == 0) {
			// A single "----" entry keeps the wheel non-empty; updateAreas() then treats this
			// province as having no city.
			cities = new String[] { "----" };
		}

		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Index 0 is set before updateAreas() reads it, so a city index from the previous province
		// is never applied to a shorter list.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * 选择地址监听
	 */
	private void setUpListener() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
	}

	/**
	 * 滚轮改变监听
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The wheel that moved decides where the cascade starts; lower levels never refresh the
		// ones above them.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			updateDistrict();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Read on every resume, so changes made to these static fields while this screen was
		// hidden show up when it returns.
		mBrandNmae = Constants.CLASS;
		mBrandId = Constants.CLASS_ID;
		mProductName = Constants.PRODUCT;
		mProductId = Constants.PRODUCT_ID;
		mService = Constants.SERCICE;
		
		// Empty values leave the label's existing text unchanged.
		if(mBrandNmae!=null&&mBrandNmae.length()>0){
			mClass.setText(mBrandNmae);
		}
		
		if(mProductName!=null&&mProductName.length()>0){
			mProduct.setText(mProductName);
		}
		if(mService!=null&&mService.length()>0){
			mTvService.setText(mService);
			// Example: "上门维修" gives fix_way "0", any other non-empty service gives "1", and an
			// empty service leaves fix_way as it was.
			if(mService.equals("上门维修")){
				fix_way = "0";
			}else{
				fix_way = "1";
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	// 网络回调
	// 下单请求回调
	private class OnOrderRequestListener extends OnRequestListenerAdapter<Object> {

		/**
		 * Both overrides only delegate to the adapter, adding no behaviour of their own.
		 */
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

		@Override
		public void onDone(
				VeldeDorRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			if (jsonData != null) {
				// On success the static brand, product and service names, the two ids and fix_way are
				// cleared, so the next visit starts with an empty form. The server message is shown
				// for any code.
				if (jsonData.optString("code").equals("1")) {
					showdialog();
					Constants.CLASS = "";
					Constants.CLASS_ID = "";
					Constants.PRODUCT = "";
					Constants.PRODUCT_ID = "";
					Constants.SERCICE = "";
					fix_way = "";
				}
				ToastUtils.show(context, jsonData.optString("message"));
			}
			
		}
		private void showdialog() {
			// 当商店电话号码可以获取的时候采用获取是电话号码
			// 否则，手机号码
			if (!StringUtils.isEmpty(store_tel)) {
				telephone = store_tel;
			}
			if (StringUtils.isEmpty(store_tel) && !StringUtils.isEmpty(phone)) {
				telephone = phone;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The text "null" counts as no number. Every button in both dialogs closes this
			// activity through AppManager; only 拨打 with a number opens the phone view first.
			if (telephone != null && !telephone.equals("null")) {
				builder.setMessage(telephone)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										AppManager.getInstance().killActivity(WriteOrderActivity.this);
									}
								})
						.setPositiveButton("拨打",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										FunctionUtils.jump2PhoneView(
												WriteOrderActivity.this,
												telephone);
										AppManager.getInstance().killActivity(WriteOrderActivity.this);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// With no number, 拨打 does not dial; it only closes the activity, like 取消.
				builder.setMessage("没有电话号码")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										AppManager.getInstance().killActivity(WriteOrderActivity.this);
									}
								})
						.setPositiveButton("拨打",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										AppManager.getInstance().killActivity(WriteOrderActivity.this);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		
		}
		
	}

	// 网络回调
	// 地址回调
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

		@Override
		public void onDone(
				VeldeDorRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);

			JsonData jsonData = JsonData.create(response);
			if (jsonData != null) {
				// Code "1" with a non-empty data object sets the region ids and label as if picked
				// from the wheels; code "0" sends the user to login; any other code is ignored.
				if (jsonData.optString("code").equals("1")) {
					JsonData data = jsonData.optJson("data");
					if ((data != null) && (data.length() > 0)) {
						mCurrentProviceId = data
								.optString("res_province_id");
						mCurrentCityId = data.optString("res_city_id");
						mCurrentDistrictId = data
								.optString("res_district_id");

						String res_province_name = data
								.optString("res_province_name");
						String res_city_name = data.optString("res_city_name");
						String res_district_name = data
								.optString("res_district_name");

						mAddress.setText(res_province_name + res_city_name + res_district_name);
					}
				} else if (jsonData.optString("code").equals("0")) {
					// 用户未登录
					ToastUtils.show(context, "请登录");
					// finish() runs right after starting login, so leaving the login screen does
					// not bring the user back to this form.
					openActivity(LoginActivity.class);
					finish();
				}

			}
		}
	}

}
