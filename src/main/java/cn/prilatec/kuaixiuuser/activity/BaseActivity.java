/*
 * Base for the app's screens. onCreate wraps each screen in a white RelativeLayout holding a
 * hidden title-bar frame above a content area, and the overridden setContentView inflates subclass
 * layouts into that area instead of replacing the window. Subclasses must call super.onCreate
 * before setTitleView or setContentView, because the views those touch are created there. It also
 * offers intent-extra readers, a network check, a fade-and-expand dialog animation and a server
 * version check. initProvinceDatas turns the province, city and district lists in Constants into
 * parallel name and id arrays and maps for cascading pickers.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.entity.CityModel;
import cn.prilatec.kuaixiuuser.entity.DistrictModel;
import cn.prilatec.kuaixiuuser.entity.ProvinceModel;
import cn.prilatec.kuaixiuuser.request.RequestTask;
import cn.prilatec.kuaixiuuser.widget.CustomProgressDialog;
import cn.prilatec.kuaixiuuser.widget.TitleBar;

import com.veldedor.activity.VeldeDorBaseActivity;
import com.veldedor.common.utils.AnimationUtils;
import com.veldedor.common.utils.ScreenUtils;
import com.veldedor.common.utils.SystemUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.functions.update.UpdateController;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.cache.CacheData;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.interfaces.OnRequestListener;
import com.veldedor.utils.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class BaseActivity extends VeldeDorBaseActivity {
	public RelativeLayout rl_base = null;
	public LayoutInflater mInflater;
	public Context context;
	protected Handler mHandler = null;
	private FrameLayout titleBarFrameLayout = null;
	private TitleBar titleBar;
	protected RelativeLayout contentLayout = null;
	private CustomProgressDialog progressDialog;
	/**
	 * Province name to its city names; mCitisDatasMapId maps province id to city ids in the same
	 * order, so index j matches across both.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mCitisDatasMapId = new HashMap<String, String[]>();
	/**
	 * City name to its district names; mDistrictDatasMapId maps city id to district ids in the
	 * same order.
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMapId = new HashMap<String, String[]>();
	/**
	 * Filled by initProvinceDatas with the first province, its first city and that city's first
	 * district, at each level where one exists.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentDistrictName = "";
	protected String mCurrentCityName;
	protected String mCurrentProviceId;
	protected String mCurrentCityId;
	protected String mCurrentDistrictId;
	/**
	 * Parallel arrays in Constants.provinceList order: mProvinceDatas[i] and mProvinceId[i]
	 * describe the same province.
	 */
	protected String[] mProvinceDatas;
	protected String[] mProvinceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		context = this;
		mInflater = LayoutInflater.from(this);
		titleBar = new TitleBar(this);
		titleBarFrameLayout = new FrameLayout(this);
		// The content layout's BELOW rule refers to this id, so it has to be set before that rule
		// is added.
		titleBarFrameLayout.setId(273);
		titleBarFrameLayout.addView(titleBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rl_base = new RelativeLayout(this);
		rl_base.setBackgroundColor(Color.WHITE);
		contentLayout = new RelativeLayout(this);
		contentLayout.setPadding(0, 0, 0, 0);

		rl_base.addView(titleBarFrameLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Stays GONE until setTitleView or getTitleBarFrameLayout runs; while it is GONE, the
		// content area starts at the top of the screen.
		titleBarFrameLayout.setVisibility(View.GONE);

		RelativeLayout.LayoutParams layoutParamsContent = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsContent.addRule(RelativeLayout.BELOW,
				titleBarFrameLayout.getId());
		rl_base.addView(contentLayout, layoutParamsContent);
		// Calls the platform's (View, params) overload, not the int override below, so rl_base
		// becomes the window's root.
		setContentView(rl_base, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Asking for the frame also makes it visible, so even callers that only read it will show the
	 * title area.
	 */
	public FrameLayout getTitleBarFrameLayout() {
		titleBarFrameLayout.setVisibility(View.VISIBLE);
		return titleBarFrameLayout;
	}

	public TitleBar getTitleBar() {
		return titleBar;
	}

	public void setTitleView(String titleText) {
		setTitleView(titleText, true);
	}

	/**
	 * false hides the back area, but true does not bring it back if it was hidden earlier; a null
	 * Boolean throws when unboxed.
	 */
	public void setTitleView(String titleText, Boolean visiableBackImage) {
		titleBarFrameLayout.setVisibility(View.VISIBLE);
		titleBar.getTitle().setText(titleText);
		if (!visiableBackImage) {
			titleBar.getRl_back().setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the default TitleBar for the given view at a fixed 45 dp height; titleBar still points
	 * at the removed bar afterwards.
	 */
	public void setTitleView(View titleBarView) {
		titleBarFrameLayout.setVisibility(View.VISIBLE);
		titleBarFrameLayout.removeAllViews();
		titleBarFrameLayout.addView(titleBarView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) ScreenUtils.dpToPx(context, 45)));
	}

	/**
	 * Puts subclass layouts inside contentLayout, under the title frame; calling it twice stacks
	 * both layouts. Inflating with a null parent drops the root's own layout params, which is why
	 * MATCH_PARENT params are set here.
	 */
	@Override
	public void setContentView(int layoutResID) {
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		contentLayout.addView(view);
	}

	/**
	 * Gives a screen its layout as the whole window, bypassing the title frame and content
	 * wrapper.
	 */
	public void setContentViewSupper(int layoutResID) {
		super.setContentView(layoutResID);
	}

	/**
	 * true means only that the system reports an active network; whether that network is connected
	 * is not checked.
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns "" when the intent has no extras; when extras exist but lack the key,
	 * Bundle.getString gives null.
	 */
	public String getTextFromBundle(String key) {
		String text = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			text = bundle.getString(key);
		}
		return text;
	}

	@SuppressWarnings("unchecked")
	public List<Object> getSerializableDataFromBundle(String key) {
		List<Object> data = new ArrayList<Object>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			data = (List<Object>) bundle.getSerializable(key);
		}
		return data;
	}

	/**
	 * Builds a province, city and district tree and then flattens it into the arrays and maps.
	 * Example: a province with cities c1 and c2, where c1 has districts d1 and d2, maps that
	 * province's name to [c1, c2] and c1's name to [d1, d2]. Each province scans the whole city
	 * list and each city scans the whole district list.
	 */
	protected void initProvinceDatas() {
		List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();

		for (int i = 0; i < Constants.provinceList.size(); i++) {
			String name = Constants.provinceList.get(i).getName();
			String id = Constants.provinceList.get(i).getId();
			List<CityModel> provinceCities = new ArrayList<CityModel>();
			for (int ij = 0; ij < Constants.cityList.size(); ij++) {
				// Cities join provinces by res_province_id and districts join cities by city_id,
				// by string equality, so the ids from Constants must not be null.
				if (id.equals(Constants.cityList.get(ij).getRes_province_id())) {
					String name_city = Constants.cityList.get(ij).getName();
					String id_city = Constants.cityList.get(ij).getId();
					CityModel cityModel = new CityModel(id_city, name_city, id);
					provinceCities.add(cityModel);
				}
			}
			List<CityModel> cityList = new ArrayList<CityModel>();
			for (int j = 0; j < provinceCities.size(); j++) {
				String name_city = provinceCities.get(j).getName();
				String id_city = provinceCities.get(j).getId();
				List<DistrictModel> cityDistricts = new ArrayList<DistrictModel>();
				for (int jk = 0; jk < Constants.districtlist.size(); jk++) {
					if (id_city.equals(Constants.districtlist.get(jk)
							.getCity_id())) {
						String name_district = Constants.districtlist.get(jk)
								.getName();
						String id_district = Constants.districtlist.get(jk)
								.getId();
						DistrictModel districtModel = new DistrictModel(
								id_district, name_district, id_city);
						cityDistricts.add(districtModel);
					}
				}
				// Each matched district is copied into a new DistrictModel with the same id, name
				// and city id.
				List<DistrictModel> districtlist = new ArrayList<DistrictModel>();
				for (int k = 0; k < cityDistricts.size(); k++) {
					String id_district = cityDistricts.get(k).getId();
					String name_district = cityDistricts.get(k).getName();
					DistrictModel districtModel = new DistrictModel(id_district,
							name_district, id_city);
					districtlist.add(districtModel);
				}
				CityModel cityModel = new CityModel(id_city, name_city,
						districtlist);
				cityList.add(cityModel);
			}
			ProvinceModel model = new ProvinceModel(id, name, cityList);
			provinceList.add(model);
		}

		// provinceList is never null here. Each default is taken from index 0 and stays unset when
		// its level is empty.
		if (provinceList != null && !provinceList.isEmpty()) {
			mCurrentProviceName = provinceList.get(0).getName();
			mCurrentProviceId = provinceList.get(0).getId();
			List<CityModel> cityList = provinceList.get(0).getCityList();
			if (cityList != null && !cityList.isEmpty()) {
				mCurrentCityName = cityList.get(0).getName();
				mCurrentCityId = cityList.get(0).getId();
				List<DistrictModel> districtList = cityList.get(0)
						.getDistrictList();
				if (districtList != null && !districtList.isEmpty()) {
					mCurrentDistrictName = districtList.get(0).getName();
					mCurrentDistrictId = districtList.get(0).getId();
				}
			}
		}
		// Sized after the tree is built, so an empty Constants.provinceList gives zero-length
		// arrays and empty maps.
		mProvinceDatas = new String[provinceList.size()];
		mProvinceId = new String[provinceList.size()];
		for (int i = 0; i < provinceList.size(); i++) {
			mProvinceDatas[i] = provinceList.get(i).getName();
			mProvinceId[i] = provinceList.get(i).getId();
			List<CityModel> cityList = provinceList.get(i).getCityList();
			String[] cityNames = new String[cityList.size()];
			String[] cityId = new String[cityList.size()];
			for (int j = 0; j < cityList.size(); j++) {
				cityNames[j] = cityList.get(j).getName();
				cityId[j] = cityList.get(j).getId();
				List<DistrictModel> districtList = cityList.get(j)
						.getDistrictList();
				String[] distrinctNameArray = new String[districtList.size()];
				String[] distrinctNameId = new String[districtList.size()];
				for (int k = 0; k < districtList.size(); k++) {
					distrinctNameArray[k] = districtList.get(k).getName();
					distrinctNameId[k] = districtList.get(k).getId();
				}
				// Keyed by city name, so two cities with the same name keep only the later one's
				// districts; the id-keyed map stays separate as long as ids differ.
				mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
				mDistrictDatasMapId.put(cityId[j], distrinctNameId);
			}
			mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			mCitisDatasMapId.put(provinceList.get(i).getId(), cityId);

		}
	}

	/**
	 * Fades rootView over 500 ms while contentView expands or collapses. On show, rootView is made
	 * visible first so the fade-in can be seen. On hide, it stays visible until onAnimationEnd
	 * sets it GONE, so it fades out before it disappears.
	 */
	protected void performDialogAnimation(final RelativeLayout rootView,
			final LinearLayout contentView, final Boolean isShow) {
		float[] floats;
		if (isShow) {
			rootView.setVisibility(View.VISIBLE);
			floats = new float[] { 0f, 1.0f };
		} else {
			floats = new float[] { 1.0f, 0.0f };
		}
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootView, "alpha",
				floats[0], floats[1]);
		alphaAnimator.setDuration(500);
		alphaAnimator.start();
		// Added right after start(), before any frame has run, so the end callback still arrives.
		alphaAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (isShow) {
					rootView.setVisibility(View.VISIBLE);
				} else {
					rootView.setVisibility(View.GONE);
				}
			}
		});
		if (isShow) {
			AnimationUtils.expandingAnimation(contentView);
		} else {
			AnimationUtils.collapsingAnimation(contentView);
		}
	}

	/**
	 * Asks the server for the latest version code and compares it with the installed one. If the
	 * server's value is higher, a dialog offers to download from the reply's "download" field.
	 * isShowTip decides whether an up-to-date result is reported with a toast, so background
	 * checks can stay silent. Failed requests and unparseable replies are ignored.
	 */
	protected void checkUpdate(final BaseActivity activity,
			final Boolean isShowTip) {
		RequestTask.getInstance().doUpdate(activity,
				new OnRequestListener<Object>() {

					@Override
					public void onRequestPrepare() {

					}

					@Override
					public void onRequestFinish(String result) {

					}

					@Override
					public void onRequestFailed(String error) {
					}

					@Override
					public void onCacheDataLoadFinish(CacheData cacheData) {

					}

					@Override
					public void onDone(VeldeDorRequest request, String response,
							DataType dataType) {
						final JsonData jsonData = JsonData.create(response);
						if (jsonData == null) {

						} else if (jsonData.optString("code").equals("1")) {
							final int versionCode = jsonData.optInt("version");
							int currentVersionCode = SystemUtils
									.getAppVersionCode(activity);
							// Example: server 12 and installed 11 shows the dialog; server 11 and
							// installed 11 only shows a toast, and only when isShowTip is true.
							if (versionCode > currentVersionCode) {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										activity);
								builder.setTitle("更新");
								builder.setMessage("检测到有更新,是否立刻更新？");
								builder.setNegativeButton("稍后更新",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});
								builder.setPositiveButton("立刻更新",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												UpdateController controller = UpdateController
														.getInstance();
												controller
														.setNotificationView(
																R.layout.view_update_notify,
																R.id.update_notification_layout,
																R.id.update_notification_icon,
																R.id.update_notification_text,
																R.id.update_notification_progress);
												controller
														.init(activity,
																R.drawable.app_icon);
												// The URL comes from the same reply that carried the
												// version, held as the final jsonData captured by
												// this listener.
												controller
														.beginDownLoad(jsonData
																.optString("download"));
											}
										});
								builder.create().show();
							} else if (isShowTip) {
								ToastUtils.show(activity, "当前已是最新版本");
							}
						}
					}

				});
	}
}
