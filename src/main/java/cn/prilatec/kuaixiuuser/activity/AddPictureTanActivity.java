/*
 * Shows an order's summary and the user's earlier review as read-only, lets the user attach photos
 * from the gallery or camera, and uploads them. The order details come from a server request,
 * while the ratings and review text come from the launching intent. Photos live in two
 * index-aligned lists: bitmaps in list feed the grid, and file paths in list_url feed the upload.
 * Submitting posts the files with the order and review ids. When that returns code "1", a second
 * request with review_id follows, and its own code "1" opens TanSuccessActivity and closes this
 * screen.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.adapter.GridViewAddImageAdapter;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.request.RequestTask;
import cn.prilatec.kuaixiuuser.request.YBRDataRequestHandler;
import cn.prilatec.kuaixiuuser.request.YBRRequest;
import cn.prilatec.kuaixiuuser.request.YBRResponseHandler;
import cn.prilatec.kuaixiuuser.widget.MyGridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.FunctionUtils;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.cache.CacheData;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;
import com.veldedor.request.extension.interfaces.OnRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主动拍图评价
 */
public class AddPictureTanActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Order id, used to fetch the order details and sent with the upload as "maintenance_id".
	 */
	private String order_id;
	/**
	 * Review id, sent with the upload and then passed to the follow-up request.
	 */
	private String review_id;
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
	@ViewInject(R.id.edit_content)
	private EditText edit_content;
	@ViewInject(R.id.ratingbar_assess_speed)
	private RatingBar ratingbar_assess_speed;
	@ViewInject(R.id.ratingbar_assess_quality)
	private RatingBar ratingbar_assess_quality;
	@ViewInject(R.id.ratingbar_assess_attitude)
	private RatingBar ratingbar_assess_attitude;
	@ViewInject(R.id.ratingbar_assess_price)
	private RatingBar ratingbar_assess_price;
	@ViewInject(R.id.btn_sure_assess)
	private Button btn_sure_assess;
	@ViewInject(R.id.rl_dialog_ios_7_root)
	private RelativeLayout mDialogRootRelativeLayout;
	@ViewInject(R.id.ll_dialog_ios_7_cotent)
	private LinearLayout mDialogCotentLinearLayout;
	private GridViewAddImageAdapter gvaiadpter;
	@ViewInject(R.id.image_phone_pic)
	private ImageView image_phone_pic;
	@ViewInject(R.id.grid_shop)
	private MyGridView grid_photo;
	/**
	 * Raw rating strings from the intent. init parses each one with Integer.parseInt, so a
	 * non-numeric value throws, while null falls back to 0.
	 */
	String rating_velocity;
	String rating_quality;
	String rating_attitude;
	String rating_price;
	String content;
	private static final int REQUEST_CODE_GALLERY = 0x11;
	private static final int REQUEST_CODE_CAMERA = 0x12;
	/**
	 * For the camera, the path chosen before launch is kept here and read back in
	 * onActivityResult.
	 */
	String imagePath = null;
	/**
	 * Bitmaps shown in the grid. Entry i matches path i in list_url, and the paths are what get
	 * uploaded.
	 */
	private List<Bitmap> list = new ArrayList<Bitmap>();
	private List<String> list_url = new ArrayList<String>();
	Bitmap resultBitmap = null;
	/**
	 * Counts pictures in the lists. It goes up on every picture chosen or taken and down on every removal.
	 */
	private int size = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("订单评价", true);
		setContentView(R.layout.activity_comment);
		ViewUtils.inject(this);
		btn_sure_assess.setText("立即晒单");
		order_id = getTextFromBundle("order_id");
		review_id = getTextFromBundle("review_id");
		// The text field and the rating bars are made non-interactive, so the screen shows the
		// earlier review rather than editing it.
		edit_content.setFocusable(false);
		ratingbar_assess_speed.setClickable(false);
		ratingbar_assess_attitude.setClickable(false);
		ratingbar_assess_quality.setClickable(false);
		ratingbar_assess_price.setClickable(false);
		rating_velocity = getTextFromBundle("rating_velocity");
		rating_quality = getTextFromBundle("rating_quality");
		rating_attitude = getTextFromBundle("rating_attitude");
		rating_price = getTextFromBundle("rating_price");
		content = getTextFromBundle("content");
		getdata();
		init();
	}

	private void getdata() {
		RequestTask.getInstance().getOrderDetail(this, order_id,
				new RequestListener());
	}
	
	public class RequestListener extends OnRequestListenerAdapter<Object>{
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
			// Only code 1 fills the header. Any other reply leaves those views empty.
			if(jsonData.optInt("code") == 1){
				JsonData data = jsonData.optJson("data");
				String path = jsonData.optString("path");
				if(data != null && data.length()>= 0){
					String store_name = data.optString("store_name");
					String order_sn = data.optString("order_sn");
					String date_added = data.optString("date_added");
					String manufacturer_name = data.optString("manufacturer_name");
					String appliance_name = data.optString("appliance_name");
					String fix_way = data.optString("fix_way");
					
					String shopurl = data.optString("image");
					
					// The logo URL joins the image root, the top-level "path" and the item's
					// "image" value, in that order.
					ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT+ path+shopurl, image_shop_logo, 0);
					tv_shop_name.setText(store_name);
					tv_order_numbwe.setText("订单号："+order_sn);
					tv_order_time.setText(date_added);
					tv_brand.setText("维修家电:"+appliance_name+" 家电品牌:"+manufacturer_name);
					// fix_way "0" shows the on-site label. Any other value, including an empty
					// one, shows the in-store label.
					if(fix_way.equals("0")){
						tv_service.setText("上门维修");
					}else{
						tv_service.setText("到店维修");
					}
				}
			}
		}
	}
	
	/**
	 * 初始化
	 */
	private void init() {

		gvaiadpter = new GridViewAddImageAdapter(this, list);
		grid_photo.setOnItemClickListener(this);
		grid_photo.setAdapter(gvaiadpter);
		gvaiadpter.setList(list);
		// Each bar gets a maximum of 5. For example, a rating string "4" sets progress 4 of 5.
		ratingbar_assess_speed.setMax(5);
		ratingbar_assess_quality.setMax(5);
		ratingbar_assess_attitude.setMax(5);
		ratingbar_assess_price.setMax(5);
		if (rating_velocity != null) {
			ratingbar_assess_speed.setProgress(Integer
					.parseInt(rating_velocity));
		} else {
			ratingbar_assess_speed.setProgress(0);
		}
		if (rating_quality != null) {
			ratingbar_assess_quality.setProgress(Integer
					.parseInt(rating_quality));
		} else {
			ratingbar_assess_quality.setProgress(0);
		}
		if (rating_attitude != null) {
			ratingbar_assess_attitude.setProgress(Integer
					.parseInt(rating_attitude));
		} else {
			ratingbar_assess_attitude.setProgress(0);
		}
		if (rating_price != null) {
			ratingbar_assess_price.setProgress(Integer.parseInt(rating_price));
		} else {
			ratingbar_assess_price.setProgress(0);
		}
		edit_content.setText(content);
	}

	@OnClick({ R.id.btn_sure_assess, R.id.tv_select_gallery,
			R.id.tv_select_camera, R.id.tv_cancel,R.id.image_phone_pic })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.image_phone_pic:
			openDialog();
			break;
		case R.id.btn_sure_assess:
			// Each stored path becomes a File. With no paths, only a toast shows and nothing is
			// sent.
			final List<File> fileList = new ArrayList<File>();
			if (list_url != null && list_url.size() > 0) {
				for (int i = 0; i < list_url.size(); i++) {
					File file = new File(list_url.get(i));
					fileList.add(file);
				}
				RequestToPostMessage(fileList.toArray(new File[] {}),
						new YBRDataRequestHandler<String>() {

							@Override
							public void OnSuccess(String argT) {
								JsonData jsonData = JsonData.create(argT);
								// The upload reply must carry code "1" before the follow-up
								// request with review_id is made. Otherwise its message is shown
								// as a toast.
								if (jsonData != null
										&& jsonData.optString("code").equals(
												"1")) {

									RequestTask
											.getInstance()
											.doTanTwo(
													AddPictureTanActivity.this,
													review_id,
													new OnRequestListener<Object>() {

														@Override
														public void onRequestPrepare() {
														}

														@Override
														public void onRequestFinish(
																String data) {
														}

														@Override
														public void onRequestFailed(
																String error) {
														}

														@Override
														public void onCacheDataLoadFinish(
																CacheData cacheData) {
														}

														@Override
														public void onDone(
																VeldeDorRequest<?> request,
																String response,
																DataType dataType) {
															JsonData jsonData = JsonData
																	.create(response);
															// Code "1" moves to the success screen and finishes
															// this one. Any other reply shows its message as a
															// toast and stays on this screen.
															if (jsonData != null
																	&& jsonData
																			.optString(
																					"code")
																			.equals("1")) {
																openActivity(TanSuccessActivity.class);
																finish();
															} else {
																ToastUtils
																		.show(context,
																				jsonData.optString("message"));
															}

														}

													});
								} else {
									ToastUtils.show(context,
											jsonData.optString("message"));
								}

							}

							@Override
							public void OnFailure(String argT) {
								JsonData jsonData = JsonData.create(argT);
								ToastUtils.show(context,
										jsonData.optString("message"));

							}
						});
			} else {
				ToastUtils.show(context,"您还没上传图片！");
			}
			break;
		// 相册选择图片
		case R.id.tv_select_gallery:
			// The picker dialog is closed before either image source is launched.
			closeDialog();
			FunctionUtils.chooseImageFromGallery(this, REQUEST_CODE_GALLERY);
			break;
		// 相机拍摄
		case R.id.tv_select_camera:
			closeDialog();
			// The path is chosen here, before the camera app writes the file, because the camera
			// result is read from this field rather than from the returned intent.
			imagePath = FunctionUtils.chooseImageFromCamera(this,
					REQUEST_CODE_CAMERA, "cameraImage");
			break;
		// 取消
		case R.id.tv_cancel:
			closeDialog();
			break;
		default:
			break;
		}
	}

	private void closeDialog() {
		performDialogAnimation(mDialogRootRelativeLayout,
				mDialogCotentLinearLayout, false);
	}

	private void openDialog() {
		
		performDialogAnimation(mDialogRootRelativeLayout,
				mDialogCotentLinearLayout, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each picture chosen or taken appends one bitmap and its path at the same index and increments size.
		switch (requestCode) {
		// 相册
		case REQUEST_CODE_GALLERY:
			// The gallery branch does not check resultCode itself. It adds whatever non-empty path
			// the helper returns.
			imagePath = FunctionUtils.onActivityResultForChooseImageFromGallery(context,
					requestCode, resultCode, data);
			if (!StringUtils.isEmpty(imagePath)) {
				resultBitmap = convertFullBitmap(imagePath);
				list.add(resultBitmap);
				list_url.add(imagePath);
				gvaiadpter.setList(list);
				size++;
			}
			break;
		// 相机
		case REQUEST_CODE_CAMERA:
			// The camera branch needs RESULT_OK and the saved path, so a cancelled capture adds
			// nothing.
			if (resultCode == RESULT_OK && !StringUtils.isEmpty(imagePath)) {
				resultBitmap = convertFullBitmap(imagePath);
				list.add(resultBitmap);
				list_url.add(imagePath);
				gvaiadpter.setList(list);
				size++;
			}
			break;
		}
	}

	/**
	 * 压缩图片
	 * 
	 * @param ImagePath
	 */
	private Bitmap convertFullBitmap(String ImagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// The first pass reads only the image size, without allocating pixels.
		BitmapFactory.decodeFile(ImagePath, options);
		WindowManager windowManager = getWindowManager();
		Display windowDisplay = windowManager.getDefaultDisplay();
		int windowWidth = windowDisplay.getWidth();
		int scale = 1;
		// The sample size is the integer ratio of image width to screen width. A 3000-pixel-wide
		// image on a 1080-pixel screen gives 3000/1080 = 2, so it decodes at 1500 wide. An image
		// no wider than the screen decodes at full size.
		if (options.outWidth > windowWidth) {
			// 按屏幕宽度缩小
			scale = options.outWidth / windowWidth;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(ImagePath, options);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The same position is removed from both lists to keep them aligned; a slot is free again.
		list.remove(position);
		list_url.remove(position);
		gvaiadpter.setList(list);
		size--;
		// Removing any photo re-enables the add button that onResume may have disabled.
		image_phone_pic.setClickable(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so after the eighth photo is added the add button
		// stops responding. The check matches exactly 8.
		if(size == 8){
			image_phone_pic.setClickable(false);
		}
		 // Paired with MobclickAgent.onPause, so the analytics session covers only the time this
		 // screen is in front.
		 MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void RequestToPostMessage(File[] files,
			final YBRDataRequestHandler<String> argHandler) {
		// Wraps the caller's handler. Success passes the response JSON as a string. Failure passes
		// it only when it is non-empty, and null otherwise.
		YBRResponseHandler<String> pHandler = new YBRResponseHandler<String>(
				argHandler) {

			@Override
			public void OnSuccess(YBRRequest argRequest) {
				if (m_pDataRequestHandler != null) {
					m_pDataRequestHandler.OnSuccess(argRequest
							.getM_pResponseJson().toString());
				}
			}

			@Override
			public void OnFailure(YBRRequest argRequest) {
				if (m_pDataRequestHandler != null) {
					if (argRequest.getM_pResponseJson() != null
							&& argRequest.getM_pResponseJson().length() > 0) {
						m_pDataRequestHandler.OnFailure(argRequest
								.getM_pResponseJson().toString());
					} else {
						m_pDataRequestHandler.OnFailure(null);
					}
				}
			}

		};

		YBRRequest pRequest = new YBRRequest(Url.REVIEW, "", pHandler, this);
		// The order id is sent under the name "maintenance_id".
		pRequest.SetParamValue(order_id, "maintenance_id");
		pRequest.SetParamValue(review_id, "review_id");

		try {
			// Every file goes under the single field name "image[]". If adding them throws, the
			// trace is printed and the request is still started.
			pRequest.AddImageData(files, "image[]");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pRequest.setM_bSilent(true);
		pRequest.StartRequest();
	}

}
