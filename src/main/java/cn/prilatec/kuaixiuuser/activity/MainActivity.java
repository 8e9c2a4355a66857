/*
 * Runs the home screen. On create it binds views, registers for bus events and starts a location
 * client. It then sets up the banner, the two grids and the horizontal list, and triggers a
 * pull-to-refresh that loads the home data for the current city id. Each location fix turns the
 * reported province and city names into ids from the Constants lists, stores the city id in the
 * activity and in Constants.CITY_ID, posts it to the server and relabels the location view. A city
 * picked on another screen arrives as a SELECTED_ADDRESS event and reloads at once. The city, city
 * id and coordinate fields feed both the home request and the bundles that open the service
 * screens.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.adapter.MainHorizontalRecyclerViewAdapter;
import cn.prilatec.kuaixiuuser.adapter.MainSliderBanner;
import cn.prilatec.kuaixiuuser.binner.SliderBanner;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.contants.SPConstants;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.CityModel;
import cn.prilatec.kuaixiuuser.entity.MainViewPagerInfoData;
import cn.prilatec.kuaixiuuser.entity.MinJianEntity;
import cn.prilatec.kuaixiuuser.entity.ShopEntity;
import cn.prilatec.kuaixiuuser.entity.UserTanEntity;
import cn.prilatec.kuaixiuuser.event.Event;
import cn.prilatec.kuaixiuuser.event.EventType;
import cn.prilatec.kuaixiuuser.holder.MinJianViewHolder;
import cn.prilatec.kuaixiuuser.holder.ShopGridviewHolder;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.request.RequestTask;
import cn.prilatec.kuaixiuuser.widget.MyGridView;
import cn.prilatec.kuaixiuuser.widget.PtrHeader;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.PreferenceHelper;
import com.veldedor.common.utils.ScreenUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.eventbus.EventBus;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;
import com.veldedor.widget.ptr.PtrDefaultHandler;
import com.veldedor.widget.ptr.PtrFrameLayout;
import com.veldedor.widget.ptr.PtrHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

	/**
	 * Layout part.
	 */
	@ViewInject(R.id.ptr_view)
	private PtrFrameLayout ptr_view;

	@ViewInject(R.id.grid_shop)
	private MyGridView grid_shop;
	@ViewInject(R.id.grid_minjian)
	private MyGridView grid_minjian;
	private PtrHeader ptrHeader;
	@ViewInject(R.id.tv_location)
	private TextView mLocationTextView;
	/**
	 * Static, so every instance shares one client; onDestroy stops it and sets it to null only
	 * when it is running.
	 */
	public static LocationClient mLocationClient;// 声明LocationClient类

	// 用户晒
	@ViewInject(R.id.rcv_user_tan)
	private RecyclerView rcv_user_tan;

	//banner
	@ViewInject(R.id.slider_banner)
	private SliderBanner sliderBanner;


	private MainSliderBanner mainSliderBanner;

	private MainHorizontalRecyclerViewAdapter user_tan_horizontalRecyclerViewAdapter;

	private List<MainViewPagerInfoData> viewPagerInfoDatas = new ArrayList<MainViewPagerInfoData>();
	private ImageView[] mImageViews;
	private String banner_path;

	// 适配器区域
	private ListViewDataAdapter<ShopEntity> mshopAdapter;
	private ListViewDataAdapter<MinJianEntity> mainadapter;

	// 城市信息
	String res_city_id, city;
	/**
	 * The coordinates are two-decimal strings written by the location callback. They stay null
	 * until the first fix, so requests and bundles may carry null.
	 */
	String latitude;
	String longtitude;
	String province;
	String area;
	@ViewInject(R.id.tv_sigin_in)
	private TextView tv_sigin_in;
	@ViewInject(R.id.img_menu)
	private ImageView image_menu;
	@ViewInject(R.id.rl_install)
	private RelativeLayout rl_install;//安装
	@ViewInject(R.id.rl_repair)
	private RelativeLayout rl_repair;//维修
	@ViewInject(R.id.rl_care)
	private RelativeLayout rl_care;//保养
	@ViewInject(R.id.rl_mianjian)
	private RelativeLayout rl_minjian;//免检
	Boolean has_logged;
	private static final int PHOTO_CHANGE_TIME = 4000;
	private static final int MSG_CHANGE_PHOTO = 1;
	/**
	 * 定位请求的间隔时间(毫秒)
	 */
	private static final int UPDATE_TIME = 5000;
	@ViewInject(R.id.tv_sigin_in)
	private TextView mSiginIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must follow setContentView so the ViewInject fields and the OnClick method find their
		// views; any earlier use of those fields would hit null.
		ViewUtils.inject(this);
		// Needed for onEventMainThread to receive events; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		checkUpdate(this, false);

		// 定位
		mLocationClient = new LocationClient(getApplication()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(UPDATE_TIME);// 设置发起定位请求的间隔时间为5000ms
		option.setAddrType("all");// 返回的定位结果包含地址信息
		int span = 0;
		try {
			// 得到定时更新的时间
			span = Integer.parseInt("300");
		} catch (Exception e) {
			span = 0;
		}
		// This later call replaces the 5000 ms interval set above; a span below 1000 ms asks for
		// one location only.
		option.setScanSpan(span);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// The pattern keeps at most two fraction digits, e.g. 120.1567 formats as
					// "120.16" and 30.5 as "30.5".
					DecimalFormat df = new DecimalFormat("##.##");
					latitude = df.format(location.getLatitude());
					longtitude = df.format(location.getLongitude());
					province = location.getProvince();
					city = location.getCity();
					area = location.getDistrict();
					String res_province_id = null;
					// The city id before this fix: none until a fix or the city picker has named a
					// listed city.
					String last_city_id = res_city_id;
					// There is no break, so the last province whose name matches wins. If none
					// matches, or the fix names no province, res_province_id stays null.
					for (int i = 0; i < Constants.provinceList.size(); i++) {
						if (Constants.provinceList.get(i).getName()
								.equals(province)) {
							res_province_id = Constants.provinceList.get(i)
									.getId();
						}
					}
					// Pairs every city with its province id, but only for cities whose province
					// appears in provinceList. This runs on each fix, with cost provinces times
					// cities.
					List<CityModel> cityList = new ArrayList<CityModel>();
					for (int i = 0; i < Constants.provinceList.size(); i++) {
						String id = Constants.provinceList.get(i).getId();
						for (int ij = 0; ij < Constants.cityList.size(); ij++) {
							if (id.equals(Constants.cityList.get(ij)
									.getRes_province_id())) {
								String name_city = Constants.cityList.get(ij)
										.getName();
								String id_city = Constants.cityList.get(ij)
										.getId();
								CityModel cityModel = new CityModel(id_city,
										name_city, id);
								cityList.add(cityModel);

							}
						}
					}
					// A match needs both the city name and the province id found above. There is
					// no break, so the last match wins. With no match, res_city_id keeps its
					// earlier value from a previous fix or the picker.
					for (int i = 0; i < cityList.size(); i++) {
						if (cityList.get(i).getName().equals(city)
								&& cityList.get(i).getRes_province_id()
										.equals(res_province_id)) {
							res_city_id = cityList.get(i).getId();
						}
					}
					// location.getLongitude() 获取经度，location.getLatitude()获取纬度
					Constants.CITY_ID = res_city_id;
					// Posted on every fix; OnSetLocationRequestListener does nothing with the
					// reply beyond the base adapter.
					doSetLocation(res_city_id, latitude, longtitude);
					// The first load may have gone out before any fix named the city: load again
					// for it.
					if (last_city_id == null && res_city_id != null) {
						ptr_view.autoRefresh();
					}
					// A name containing the city suffix character loses it. Otherwise a name
					// longer than three characters shows its first two plus "...", e.g. a
					// four-character name "abcd" becomes "ab...". Shorter names, or null, are
					// shown as they are.
					if (city != null && city.contains("市")) {
						mLocationTextView.setText(city.replace("市", ""));
					} else {
						if (city != null && city.length() > 3) {
							mLocationTextView.setText(city.substring(0, 2)
									+ "...");
						} else {
							mLocationTextView.setText(city);
						}
					}

				}

			}
		});
		mLocationClient.start();
		initHorizontalRecyclerView();
		initSliderBanner();
		initPtr();

	}


	private void initSliderBanner() {
		// Full screen width by width × 9.6 / 16, i.e. 0.6 of the width: a 1080-pixel screen gives
		// a 1080 × 648 banner.
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context), (int) (ScreenUtils.getScreenWidth(context) * 1f / 16f * 9.6f));
		sliderBanner.setLayoutParams(lyp);
		// Wraps the injected view; its content is supplied later by play in the home response
		// listener.
		mainSliderBanner = new MainSliderBanner(sliderBanner);

	}
	/**
	 * 定位
	 * @param res_city_id
	 * @param latitude
	 * @param longtitude
	 */
	private void doSetLocation(String res_city_id, String latitude, String longtitude) {
		// Values may be null before a city is matched. Note the key is "longitude" while the field
		// is spelled longtitude.
		Map<String, Object> map = new HashMap<>();
		map.put("res_city_id", res_city_id);
		map.put("latitude", latitude);
		map.put("longitude", longtitude);
		RequestTask.getInstance().doSetLocation(
				this, map, new
						OnSetLocationRequestListener());
	}

	private void initPtr() {
		ptrHeader = new PtrHeader(this);
		// The header is both the view and a UI handler, so it sees each pull state change.
		ptr_view.setHeaderView(ptrHeader);
		ptr_view.addPtrUIHandler(ptrHeader);
		// Keeps horizontal swipes in the banner and the horizontal list from being taken as a
		// pull.
		ptr_view.disableWhenHorizontalMove(true);
		ptr_view.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The load starts 500 ms after the pull begins. The header stays open until
				// OnRequestListener calls refreshComplete on success or failure.
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						getdata();
					}
				}, 500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
											 View content, View header) {
				// Allows a pull only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// Posted so it runs after layout. This drives the first load through onRefreshBegin. That
		// load can happen before any location arrives, so res_city_id may still be null; the
		// first fix that names a city then loads again.
		ptr_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_view.autoRefresh();
			}
		}, 100);
	}

	/**
	 * 初始化主页横向的ListView
	 */
	private void initHorizontalRecyclerView() {
		// 标识每个item的大小不会改变，这样性能会好很多
		rcv_user_tan.setHasFixedSize(true);
		// A grid with one span laid out horizontally behaves as a single scrolling row.
		LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rcv_user_tan.setLayoutManager(layoutManager);
		user_tan_horizontalRecyclerViewAdapter = new MainHorizontalRecyclerViewAdapter();
		rcv_user_tan.setAdapter(user_tan_horizontalRecyclerViewAdapter);
		// These adapters must exist before the first response arrives, because OnRequestListener
		// appends to them. onCreate runs this before initPtr starts the first load.
		mshopAdapter = new ListViewDataAdapter<ShopEntity>();
		mshopAdapter.setViewHolderClass(this, ShopGridviewHolder.class);
		grid_shop.setAdapter(mshopAdapter);
		mainadapter = new ListViewDataAdapter<MinJianEntity>();
		mainadapter.setViewHolderClass(this, MinJianViewHolder.class);
		grid_minjian.setAdapter(mainadapter);

	}

	/**
	 * Bound by the xUtils injection in onCreate; each id listed here routes to the switch below.
	 */
	@OnClick({ R.id.rl_repair, R.id.rl_more_shop,
		R.id.tv_location, R.id.ll_sigin_in ,R.id.rl_install,R.id.rl_care,R.id.rl_mianjian,R.id.rl_more_user})
	private void Onclick(View v) {
		// Built on every click, but the sign-in, location and more-posts cases ignore it.
		Bundle bundle = new Bundle();
		// These values are copied as they stand, so they are null when no fix or pick has set them
		// yet.
		bundle.putString("city", city);
		bundle.putString("city_id", res_city_id);
		bundle.putString("latitude", latitude);
		bundle.putString("longitude", longtitude);
		switch (v.getId()) {
		case R.id.ll_sigin_in:
			RequestTask.getInstance().doSign(this,
					new OnSignRequestListener());
			break;
		case R.id.tv_location:

			openActivity(SelectProvinceActivity.class);
			break;

		case R.id.rl_repair:
			// Install, repair and care all open the same screen with an empty type; only "more
			// shops" passes "2".
			bundle.putString("type", "");
			openActivity(RepairActivity.class, bundle);
			break;
		case R.id.rl_install:
			bundle.putString("type", "");
			openActivity(RepairActivity.class, bundle);
		break;
		case R.id.rl_care:
			bundle.putString("type", "");
			openActivity(RepairActivity.class, bundle);
		break;
		case R.id.rl_more_shop:
			bundle.putString("type", "2");
			openActivity(RepairActivity.class, bundle);
			break;
		case R.id.rl_mianjian:
			// Gets the city and coordinates but no type entry.
			openActivity(MinJianActivity.class, bundle);
			break;
		case R.id.rl_more_user:
			openActivity(AllUserTanActivity.class);
			break;
		default:
			break;
		}
	}


	/**
	 * 获取数据
	 */
	private void getdata() {
		// Uses whatever res_city_id holds now, possibly null on the first load. The reply updates
		// the sign-in label and, on code "1", every list.
		RequestTask.getInstance().getMain(
				this, res_city_id, "2",
				new OnRequestListener());
	}
	/**
	 * Shown after a successful sign-in; its only button closes it.
	 */
	public void showdialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_view_points,
				null);

		final AlertDialog dialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT).create();
		dialog.setView(layout);

		Button sureButton = (Button) layout.findViewById(R.id.btn_sure);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Stops the shared client only when it was started; if it was not running, the static
		// reference is left as it is.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * 城市跳转
	 * 
	 * @param event
	 */
	public void onEventMainThread(Event<Map<String, String>> event) {
		if (event.getEventType() == EventType.SELECTED_ADDRESS) {
			Map<String, String> areaMap = event.getExtraData();
			city = areaMap.get("city");
			// Overwrites the id from location; a later fix that matches a city will overwrite it
			// again.
			res_city_id = areaMap.get("city_id");
			LogUtils.i("城市id" + areaMap.get("city_id"));
			if (city.contains("市")) {
				mLocationTextView.setText(city.replace("市", ""));
			} else {
				if (city != null && city.length() > 3) {
					mLocationTextView
							.setText(city.substring(0, 2) + "...");
				} else {
					mLocationTextView.setText(city);
				}
			}
			// Loads directly instead of through autoRefresh, so the pull header is not shown for
			// this reload.
			getdata();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics agent records each visible
		// session.
		MobclickAgent.onResume(this);
		//判断是否有头像
		String avatar = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERPHOTO);
		// A stored literal "null", an empty string or a missing value all fall back to the default
		// icon.
		if (avatar == null || avatar.equals("null") || avatar.length() <= 0) {
			image_menu.setImageResource(R.drawable.user_icon);
		} else {
			ImageDisplayer.getInstance().displayImageWithRadius(
					Url.IMAGR_ROOT + avatar,
					image_menu, 360, R.drawable.user_icon);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Handles the home-data reply. The order is: close the refresh, set the sign-in label, then on
	 * code "1" replace the banner and all three lists.
	 */
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
						   DataType dataType) {
			super.onDone(request, response, dataType);
			// Called first, so the header closes whatever the reply contains.
			ptr_view.refreshComplete();
			JsonData jsonData = JsonData.create(response);
			// Set before the code check: "0" shows the not-signed label, and any other value shows
			// the signed label.
			if (jsonData.optString("is_sign").equals("0")) {
				tv_sigin_in.setText("签到");
			} else {
				tv_sigin_in.setText("已签到");
			}

			if (jsonData != null && jsonData.optString("code").equals("1")) {
				// Clearing before appending makes a reload replace the lists rather than add
				// duplicates.
				viewPagerInfoDatas.clear();
				mshopAdapter.removeAll();
				mainadapter.removeAll();
				user_tan_horizontalRecyclerViewAdapter.removeAll();
				mainSliderBanner.play(jsonData.optJson("banner"), true);

				// The "path" object gives a base path for each section. Those paths are passed
				// into the entities below with each item's own image value.
				JsonData path = jsonData.optJson("path");
				banner_path = path.optString("banner");
				String appointed_path = path.optString("appointed");
				String show_path= path.optString("show");

				// "appointed" items become the shop grid, "show" items the horizontal list, and
				// "personal" items the lower grid, in array order.
				JsonData appointed = jsonData.optJson("appointed");
				for (int i = 0; i < appointed.length(); i++) {
					JsonData itemData = appointed.optJson(i);
					String shop_id = itemData.optString("id");
					String store_name = itemData.optString("store_name");
					String image_url = itemData.optString("image");
					ShopEntity shopEntity = new ShopEntity(shop_id,
							store_name, image_url, appointed_path);
					mshopAdapter.append(shopEntity);
				}

				JsonData show_order = jsonData.optJson("show");
				for (int j = 0; j < show_order.length(); j++) {
					JsonData itemData = show_order.optJson(j);

					String id = itemData.optString("id");
					String store_name = itemData.optString("store_name");
					String content = itemData.optString("content");
					String image = itemData.optString("image");
					String is_upvote = itemData.optString("is_upvote");

					UserTanEntity tanEntity = new UserTanEntity(image,
							store_name, content, "", id,show_path,is_upvote);
					user_tan_horizontalRecyclerViewAdapter.append(tanEntity);
				}


				JsonData personal_data = jsonData.optJson("personal");

				if (personal_data == null
						|| personal_data.length() < 0) {

				} else {
					// 初始化首页适配器
					for (int k = 0; k < personal_data.length(); k++) {
						JsonData itemData = personal_data.optJson(k);
						String id = itemData.optString("id");
						String shopName = itemData.optString("store_name");
						MinJianEntity minJianEntity = new MinJianEntity(
								shopName, id);
						mainadapter.append(minJianEntity);
					}
				}

			}

		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// A failed load only closes the header; the lists keep their earlier contents.
			ptr_view.refreshComplete();
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}
	}

	private class OnSignRequestListener extends OnRequestListenerAdapter<Object> {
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
			// Success shows the dialog and switches the label to signed. Any other code shows the
			// server's message as a toast.
			if (jsonData != null && jsonData.optString("code").equals("1")) {
				showdialog();
				tv_sigin_in.setText("已签到");
			} else {
				ToastUtils.show(context, jsonData.optString("message"));
			}
		}
	}

	/**
	 * Exists only to complete the location post; the reply is handed to the base adapter and
	 * otherwise ignored.
	 */
	private class OnSetLocationRequestListener
			extends
			OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
						   DataType dataType) {
			super.onDone(request, response, dataType);
		}
	}

}
