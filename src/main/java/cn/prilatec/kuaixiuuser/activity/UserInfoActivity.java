/*
 * Shows and edits the signed-in user's profile. onCreate fills the account and points from saved
 * preferences, then getdata asks the server for the member record, and OnRequestListener fills the
 * form and seeds the current province, city and district ids. The area and sex wheel dialogs send
 * every scroll to onChanged, which rewrites those shared current names and ids step by step. The
 * title bar's 完成 button runs checkForm, then sends the fields plus any picked photo through
 * UpdateMember, and RequestListener saves the returned avatar path. imagePath links the photo
 * source choice, onActivityResult and the upload.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.SPConstants;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.request.RequestTask;
import cn.prilatec.kuaixiuuser.widget.wheelview.OnWheelChangedListener;
import cn.prilatec.kuaixiuuser.widget.wheelview.WheelView;
import cn.prilatec.kuaixiuuser.widget.wheelview.adapter.ArrayWheelAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.FunctionUtils;
import com.veldedor.common.utils.ImageUtils;
import com.veldedor.common.utils.PreferenceHelper;
import com.veldedor.common.utils.ScreenUtils;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnWheelChangedListener so one onChanged method serves the three region wheels and the
 * sex wheel, which it tells apart by object identity.
 */
public class UserInfoActivity extends BaseActivity implements
		OnWheelChangedListener {
	/**
	 * Both dialogs are built anew on each tap of their row; the done and cancel handlers created
	 * in OnClick read these fields.
	 */
	Dialog dialog;
	Dialog dialog_sex;
	// 地区选择器
	WheelView mViewProvince;
	WheelView mViewCity;
	WheelView mViewDistrict;
	WheelView mViewSex;

	@ViewInject(R.id.tv_cancel)
	private TextView mCancelTextView;
	@ViewInject(R.id.rl_dialog_ios_7_root)
	private RelativeLayout mDialogRootRelativeLayout;
	@ViewInject(R.id.ll_dialog_ios_7_cotent)
	private LinearLayout mDialogCotentLinearLayout;

	/**
	 * Passed to the gallery and camera launchers; onActivityResult switches on them to tell which
	 * source returned.
	 */
	private static final int REQUEST_CODE_GALLERY = 0x11;
	private static final int REQUEST_CODE_CAMERA = 0x12;
	@ViewInject(R.id.image_user_photo)
	private ImageView mphoto;

	/**
	 * Sex code sent on save: the raw server value as loaded, or "1" or "2" once the sex picker's
	 * done button is pressed.
	 */
	private String mSex;
	@ViewInject(R.id.tv_integral)
	private TextView user_integral;
	@ViewInject(R.id.tv_user_number)
	private TextView user_number;

	@ViewInject(R.id.tv_user_name)
	private EditText user_name;
	@ViewInject(R.id.tv_user_sex)
	private TextView user_sex;
	@ViewInject(R.id.tv_user_phone)
	private EditText user_phone;
	@ViewInject(R.id.tv_user_area)
	private TextView user_area;
	@ViewInject(R.id.tv_user_address)
	private EditText user_address;

	private String[] sex = { "男", "女" };
	/**
	 * Label under the sex wheel; OnClick resets it to the first item each time the picker opens,
	 * so pressing done without scrolling picks 男.
	 */
	private String SexName = "男";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		ViewUtils.inject(this);
		this.initTitleBar();

		// Account and points come from preferences, so they show before the server replies; when
		// not signed in those views stay as laid out.
		Boolean has_logged = PreferenceHelper.readBoolean(this,
				SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED,
				false);
		if (has_logged) {
			String account = PreferenceHelper.readString(this,
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERNAME,
					"");
			String user_points = PreferenceHelper.readString(this,
					SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERPOINTS,
					"");
			user_number.setText(account);
			user_integral.setText("积分: " + user_points);
		}
		// The member request runs whether or not the flag is set; a reply with code "0" then asks
		// the user to sign in.
		getdata();
	}

	private void getdata() {
		RequestTask.getInstance().getMember(this, new OnRequestListener());
	}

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
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			// The image path prefix is read from the top level of the reply, beside code, not from
			// data; the avatar URL is IMAGR_ROOT + path + avatar.
			String path = jsonData.optString("path");
			if (jsonData.optString("code").equals("1")) {
				JsonData data = jsonData.optJson("data");
				String name = data.optString("real_name");
				String sex = data.optString("sex");
				String province_name = data.optString("res_province_name");
				String city_name = data.optString("res_city_name");
				String district_name = data.optString("res_district_name");
				String address = data.optString("address");
				String contact_way = data.optString("phone");
				// Seeding the current ids from the server means a save without opening the area
				// picker sends the stored region back unchanged.
				mCurrentProviceId = data.optString("res_province_id");
				mCurrentCityId = data.optString("res_city_id");
				mCurrentDistrictId = data.optString("res_district_id");
				String avatar = data.optString("avatar");
				// The text "null" counts as missing, the same as an empty value; with no avatar
				// the app icon is shown instead.
				if (avatar != null && !avatar.equals("null") && avatar.length() > 0) {
					ImageDisplayer.getInstance().displayImageWithRadius(
							Url.IMAGR_ROOT + path+ avatar,
							mphoto, 360);
				} else {
					mphoto.setImageResource(R.drawable.app_icon);
				}
				if (name!=null&&!name.equals("null") && name.length() > 0) {
					user_name.setText(name);
				} else {
					user_name.setText("");
				}
				// mSex keeps the raw code, so "0" is sent back as is unless the picker is used; a
				// code other than 0, 1 or 2 leaves the sex label as it was.
				mSex = sex;
				if (sex.equals("0")) {
					user_sex.setText("未知");
				} else if (sex.equals("1")) {
					user_sex.setText("男");
				} else if (sex.equals("2")) {
					user_sex.setText("女");
				}
				// Unlike the other fields, the phone is not checked for the text "null", and an
				// empty phone leaves the field as laid out.
				if (contact_way!=null&& contact_way.length() > 0) {
					user_phone.setText(contact_way);
				}
				// The area shows only when all three names are present, joined with no separator:
				// names A, B and C show as ABC.
				if (province_name != null&&!province_name.equals("null") && province_name.length() > 0 && city_name!=null
						&&!city_name.equals("null") && city_name.length() > 0 && district_name!=null
						&&!district_name.equals("null") &&
						district_name.length() > 0) {
					user_area.setText(province_name + city_name
							+ district_name);
				} else {
					user_area.setText("");
				}
				if (address != null&&!address.equals("null") && address.length() > 0) {
					user_address.setText(address);
				} else {
					user_address.setText("");
				}
			} else if (jsonData.optString("code").equals("0")) {
				ToastUtils.show(context, "请登录");
			}

		}

	}

	private void initTitleBar() {
		setTitleView("个人信息");
		// Built in code, 40dp wide and the bar's full height, then added to the right side of the
		// title bar.
		TextView editTextView = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) ScreenUtils.dpToPx(context, 40),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		editTextView.setLayoutParams(params);
		editTextView.setGravity(Gravity.CENTER);
		editTextView.setTextColor(getResources().getColor(R.color.white));
		editTextView.setTextSize(14);
		editTextView.setText("完成");
		com.veldedor.common.utils.ViewUtils.setPadding(editTextView, 0, 0, 20, 0);
		editTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The update map is built only after checkForm passes; the region ids come from
				// the current picker state, not from the area label.
				if (checkForm()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("real_name", user_name.getText().toString().trim());
					map.put("sex", mSex);
					map.put("contact_way", user_phone.getText().toString()
							.trim());
					map.put("res_province_id", mCurrentProviceId);
					map.put("res_city_id", mCurrentCityId);
					map.put("res_district_id", mCurrentDistrictId);
					map.put("address", user_address.getText().toString().trim());

					// The avatar goes as a File only when a photo was picked or shot since the
					// screen opened; otherwise no avatar key is sent.
					if (imagePath != null && imagePath.length() > 0) {
						File file = new File(imagePath);
						map.put("avatar", file);
					}
					RequestTask.getInstance().UpdateMember(
							UserInfoActivity.this, map, new RequestListener());
				}

			}
		});
		getTitleBar().addRightView(editTextView);
	}

	/**
	 * Checks name, phone emptiness, phone format by StringUtils.isPhone, sex label and address in
	 * that order, and shows only the first failure.
	 */
	private Boolean checkForm() {
		String username = user_name.getText().toString().trim();
		String usersex = user_sex.getText().toString().trim();
		String userContactWay = user_phone.getText().toString().trim();
		String userAddress = user_address.getText().toString().trim();
		if (StringUtils.isEmpty(username)) {
			ToastUtils.show(context, "姓名不能为空");
			return false;
		} else if (StringUtils.isEmpty(userContactWay)) {
			ToastUtils.show(context, "手机号码不能为空");
			return false;
		} else if (!StringUtils.isPhone(userContactWay)) {
			ToastUtils.show(context, "请输入合法的手机号");
			return false;
		} else if (StringUtils.isEmpty(usersex)) {
			ToastUtils.show(context, "性别不能为空");
			return false;
		} else if (StringUtils.isEmpty(userAddress)) {
			ToastUtils.show(context, "地址不能为空");
			return false;
		}
		return true;
	}

	/**
	 * On code "1" it stores path + avatar under USERPHOTO in preferences; the server's message is
	 * shown for every reply, success or not.
	 */
	private class RequestListener extends OnRequestListenerAdapter<Object> {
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
			if (jsonData.optString("code").equals("1")) {
				String avatar = jsonData.optString("avatar");
				String path = jsonData.optString("path");
				PreferenceHelper.write(context,
						SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.USERPHOTO, path +avatar);
			}
			ToastUtils.show(context, jsonData.optString("message"));
		}

	}

	/**
	 * One handler bound by the xUtils annotation; the photo row opens the in-layout source sheet,
	 * and its root, cancel and both source choices close it.
	 */
	@OnClick({ R.id.image_user_photo, R.id.rl_sex_go, R.id.rl_area_go,
			R.id.rl_dialog_ios_7_root, R.id.tv_select_gallery,
			R.id.tv_select_camera, R.id.tv_cancel })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.image_user_photo:
			openDialog();
			break;
		case R.id.tv_select_gallery:
			closeDialog();
			FunctionUtils.chooseImageFromGallery(this, REQUEST_CODE_GALLERY);
			break;
		case R.id.tv_select_camera:
			closeDialog();
			// The camera file path is kept now because onActivityResult reads the shot from
			// imagePath, not from the returned intent.
			this.imagePath = FunctionUtils.chooseImageFromCamera(this,
					REQUEST_CODE_CAMERA, "cameraImage");
			break;
		case R.id.tv_cancel:
			closeDialog();
			break;

		case R.id.rl_area_go:
			dialog = new Dialog(this, R.style.style_custom_dialog);
			View view = View.inflate(this, R.layout.dialog_select_address, null);
			mViewProvince = (WheelView) view.findViewById(R.id.id_province);
			mViewCity = (WheelView) view.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
			TextView tv_done = (TextView) view.findViewById(R.id.tv_done);

			// Listeners are attached before the data is set. setUpData then fills all three wheels
			// and the current names and ids; a picker closed without done gives the old ids back.
			final String[] kept = { mCurrentProviceId, mCurrentCityId, mCurrentDistrictId };
			setUpListener();
			setUpData();
			// Cancelling puts back only the ids saved in kept; the names are not restored, but the
			// area label changes only on done.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					mCurrentProviceId = kept[0];
					mCurrentCityId = kept[1];
					mCurrentDistrictId = kept[2];
				}
			});
			tv_done.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The wheels have already set the ids through onChanged, so done only copies
					// the current names into the label.
					user_area.setText(mCurrentProviceName + mCurrentCityName
							+ mCurrentDistrictName);
					dialog.dismiss();
				}
			});

			// After show, the window's width is set to the display width so the picker spans the
			// screen.
			dialog.setContentView(view);
			dialog.show();
			// 设置dialog 的宽度或高度相对屏幕的占比
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = display.getWidth(); // 设置dialog的宽度为当前手机屏幕的宽度
			dialog.getWindow().setAttributes(params);

			break;

		case R.id.rl_sex_go:
			dialog_sex = new Dialog(this, R.style.style_custom_dialog);
			View view_sex = View.inflate(this, R.layout.dialog_select_sex, null);
			mViewSex = (WheelView) view_sex.findViewById(R.id.id_sex);
			TextView tv_done_sex = (TextView) view_sex
					.findViewById(R.id.tv_done_sex);

			mViewSex.setViewAdapter(new ArrayWheelAdapter<String>(
					UserInfoActivity.this, sex));
			// Seven rows are visible, though the wheel holds only the two entries of sex.
			mViewSex.setVisibleItems(7);
			mViewSex.addChangingListener(this);
			SexName = sex[0];
			tv_done_sex.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					user_sex.setText(SexName);
					// Maps the chosen label back to the code the server uses: 男 gives "1",
					// anything else gives "2".
					if (SexName.equals("男")) {
						mSex = "1";
					} else {
						mSex = "2";
					}
					dialog_sex.dismiss();
				}

			});

			dialog_sex.setContentView(view_sex);
			dialog_sex.show();
			WindowManager sexWindowManager = getWindowManager();
			Display sexDisplay = sexWindowManager.getDefaultDisplay();
			WindowManager.LayoutParams sexParams = dialog_sex.getWindow().getAttributes();
			sexParams.width = sexDisplay.getWidth(); // 设置dialog的宽度为当前手机屏幕的宽度
			dialog_sex.getWindow().setAttributes(sexParams);
			break;

		case R.id.rl_dialog_ios_7_root:
			closeDialog();
			break;
		}
	}

	String imagePath = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays null for request codes other than gallery and camera, which are ignored.
		Bitmap resultBitmap = null;

		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			imagePath = FunctionUtils.onActivityResultForChooseImageFromGallery(
					context, requestCode, resultCode, data);
			// An empty path, as from a cancelled pick, leaves the current photo on screen.
			if (!StringUtils.isEmpty(imagePath)) {
				resultBitmap = this.convertFullBitmap(imagePath);
				mphoto.setImageBitmap(resultBitmap);
			}
			break;
		case REQUEST_CODE_CAMERA:
			// The camera result is read from imagePath, which was set when the camera was
			// launched; the result intent is not used here. A cancelled shot leaves no file, so
			// nothing is shown or uploaded, as with a cancelled gallery pick.
			if (resultCode != RESULT_OK) {
				imagePath = null;
			} else if (!StringUtils.isEmpty(imagePath)) {
				resultBitmap = this.convertFullBitmap(imagePath);
				mphoto.setImageBitmap(resultBitmap);
			}
			break;
		}
	}

	/**
	 * Decodes only the bounds first to read the width without loading pixels, then picks a
	 * whole-number sample size against the screen width. For example, a 4000px-wide image on a
	 * 1080px screen gives 4000 / 1080 = 3; an image no wider than the screen keeps size 1. The
	 * decoded bitmap is passed to ImageUtils.toRoundBitmap.
	 */
	private Bitmap convertFullBitmap(String fullImagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fullImagePath, options);

		WindowManager windowManager = getWindowManager();
		Display windowDisplay = windowManager.getDefaultDisplay();
		// noinspection deprecation
		int windowWidth = windowDisplay.getWidth();
		int sampleSizeWidth = 1;

		if (options.outWidth > windowWidth) {
			sampleSizeWidth = options.outWidth / windowWidth;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSizeWidth;

		return ImageUtils.toRoundBitmap(BitmapFactory
				.decodeFile(fullImagePath, options));
	}

	@SuppressWarnings("deprecation")
	private void setUpData() {
		// The province wheel gets its adapter before updateCities reads its position; updateCities
		// then runs through updateAreas and updateDistrict, so every current name and id matches
		// the wheels.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));

		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	private void setUpListener() {
		mViewProvince.addChangingListener(this);

		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
	}

	@SuppressWarnings("deprecation")
	private void updateAreas() {
		// The city name is looked up by province name but the city id by province id; both arrays
		// must list cities in the same order for one index to serve both.
		int pCurrent = mViewCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A province without cities (the "----" placeholder) has no city name or id.
		boolean none = cities == null || cities.length == 0;
		mCurrentCityName = none ? "" : cities[pCurrent];
		mCurrentCityId = none ? "" : mCitisDatasMapId.get(mCurrentProviceId)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// The placeholder only keeps the wheel from being empty; updateDistrict still finds no
		// real districts and clears the district name and id.
		if (areas == null || areas.length == 0) {
			areas = new String[] { "----" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		// Each city change moves the district wheel back to its first entry before updateDistrict
		// reads that position.
		mViewDistrict.setCurrentItem(0);
		updateDistrict();

	}

	private void updateDistrict() {
		// As with cities, names are keyed by city name and ids by city id, indexed by the same
		// wheel position.
		int pCurrent = mViewDistrict.getCurrentItem();
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		// A city without districts (the "----" placeholder) has no district name or id.
		boolean none = areas == null || areas.length == 0;
		mCurrentDistrictName = none ? "" : areas[pCurrent];
		mCurrentDistrictId = none ? "" : mDistrictDatasMapId.get(mCurrentCityId)[pCurrent];
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	@SuppressWarnings("deprecation")
	private void updateCities() {
		// Province names and ids are parallel arrays indexed by the same wheel position.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		mCurrentProviceId = mProvinceId[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null || cities.length == 0) {
			cities = new String[] { "----" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Each province change moves the city wheel back to its first entry, then updateAreas
		// reads that position.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * A province change resets both city and district to their first entries, a city change resets
	 * only the district, and a district change updates only its own name and id. A sex wheel
	 * change updates SexName but not mSex, which waits for done.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			updateDistrict();
		} else if (wheel == mViewSex) {

			int pCurrent = mViewSex.getCurrentItem();
			SexName = sex[pCurrent];

		}
	}

	/**
	 * Opens the in-layout photo-source sheet by animating its root and content through
	 * performDialogAnimation; true shows it.
	 */
	private void openDialog() {
		performDialogAnimation(mDialogRootRelativeLayout,
				mDialogCotentLinearLayout, true);
	}

	/**
	 * The same animation with false hides the sheet again.
	 */
	private void closeDialog() {
		performDialogAnimation(mDialogRootRelativeLayout,
				mDialogCotentLinearLayout, false);
	}

	@Override
	protected void onPause() {
		// Paired with the onResume call below, so the analytics session starts and ends with this
		// screen.
		super.onPause();
		// 友盟统计API
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计API
		MobclickAgent.onResume(this);
	}
}
