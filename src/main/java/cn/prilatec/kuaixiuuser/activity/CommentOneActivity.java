/*
 * Shows an order's details and collects a review of it: four star ratings, a text and optional
 * photos taken from the gallery or the camera, all posted in one multipart request. onCreate asks
 * RequestTask for the order details, and RequestListener fills the header views from the reply.
 * Each picked photo comes back through onActivityResult, which appends a scaled Bitmap to list and
 * its file path to list_url at the same index. The submit button turns list_url into files for
 * RequestToPostMessage, which reads the ratings and text and sends them. On code "1" the reply
 * opens TanSuccessActivity when photos were attached, or ShareActivity with the ratings and text
 * when none were.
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
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：评价订单
 */
public class CommentOneActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Adapter for grid_photo; setList is called again after every add or removal so the grid shows
	 * the current contents of list.
	 */
	private GridViewAddImageAdapter gvaiadpter;
	private static final int REQUEST_CODE_GALLERY = 0x11;
	private static final int REQUEST_CODE_CAMERA = 0x12;
	/**
	 * Path of the picture being picked: for the camera it is set before the camera starts and read
	 * in onActivityResult, for the gallery it is taken from the result.
	 */
	String imagePath = null;
	/**
	 * list (decoded previews) and list_url (file paths) are parallel: index i in both is the same
	 * photo, and onItemClick removes the same position from each.
	 */
	private List<Bitmap> list = new ArrayList<Bitmap>();
	private List<String> list_url = new ArrayList<String>();
	Bitmap resultBitmap = null;
	/**
	 * Number of attached photos, raised on each add and lowered on each removal; onResume compares
	 * it with 8.
	 */
	private int size = 0;
	@ViewInject(R.id.edit_content)
	private EditText edit_content;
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
	private String order_id;
	/**
	 * Sent with every review post; replaced by the review_id the server returns on success.
	 */
	private String review_id = "0";
	@ViewInject(R.id.ratingbar_assess_speed)
	private RatingBar ratingbar_assess_speed;
	@ViewInject(R.id.ratingbar_assess_quality)
	private RatingBar ratingbar_assess_quality;
	@ViewInject(R.id.ratingbar_assess_attitude)
	private RatingBar ratingbar_assess_attitude;
	@ViewInject(R.id.ratingbar_assess_price)
	private RatingBar ratingbar_assess_price;
	/**
	 * Filled from the rating bars inside RequestToPostMessage, so the values passed on to
	 * ShareActivity are the ones that were posted.
	 */
	int rating_price;
	int rating_attitude;
	int rating_quality;
	int rating_velocity;
	@ViewInject(R.id.btn_sure_assess)
	private Button btn_sure_assess;
	@ViewInject(R.id.image_phone_pic)
	private ImageView image_phone_pic;
	@ViewInject(R.id.ll_dialog_ios_7_cotent)
	private LinearLayout mDialogCotentLinearLayout;
	@ViewInject(R.id.rl_dialog_ios_7_root)
	private RelativeLayout mDialogRootRelativeLayout;
	@ViewInject(R.id.grid_shop)
	private MyGridView grid_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("订单评价", true);
		setContentView(R.layout.activity_comment_one);
		// Must run before any @ViewInject field is touched; the views used below are null until
		// then.
		ViewUtils.inject(this);
		// 获取上个界面传来的值
		order_id = getTextFromBundle("order_id");
		tv_shop_name.requestFocus();
		tv_shop_name.setFocusableInTouchMode(true);
		getdata();
		init();
	}

	/**
	 * The reply to this request is handled in RequestListener.onDone, which fills the shop and
	 * order views.
	 */
	private void getdata() {
		RequestTask.getInstance().getOrderDetail(CommentOneActivity.this,
				order_id, new RequestListener());

	}

	/**
	 * The adapter is given the same list instance that onActivityResult and onItemClick change.
	 */
	private void init() {
		gvaiadpter = new GridViewAddImageAdapter(CommentOneActivity.this, list);
		grid_photo.setOnItemClickListener(CommentOneActivity.this);
		grid_photo.setAdapter(gvaiadpter);
		gvaiadpter.setList(list);
		// With a maximum of 5, the getProgress values read in RequestToPostMessage are the scores
		// sent to the server.
		ratingbar_assess_speed.setMax(5);
		ratingbar_assess_quality.setMax(5);
		ratingbar_assess_attitude.setMax(5);
		ratingbar_assess_price.setMax(5);
	}

	@OnClick({ R.id.image_phone_pic, R.id.btn_sure_assess,
			R.id.tv_select_gallery, R.id.tv_select_camera, R.id.tv_cancel })
	private void OnClick(View v) {
		// The add-picture image opens the choice sheet; gallery, camera and cancel each close it
		// first.
		switch (v.getId()) {
		case R.id.image_phone_pic:
			openDialog();
			break;
		case R.id.tv_select_gallery:
			closeDialog();
			FunctionUtils.chooseImageFromGallery(CommentOneActivity.this,
					REQUEST_CODE_GALLERY);
			break;
		case R.id.tv_select_camera:
			closeDialog();
			// The returned path is kept because the camera result only reports success;
			// onActivityResult decodes the file at this path.
			imagePath = FunctionUtils.chooseImageFromCamera(
					CommentOneActivity.this, REQUEST_CODE_CAMERA, "cameraImage");
			break;
		case R.id.tv_cancel:
			closeDialog();
			break;
		case R.id.btn_sure_assess://确认评价
			// Files are built in list_url order, so images are uploaded in the order they appear
			// in the grid.
			List<File> fileList = new ArrayList<File>();
			if (list_url != null && list_url.size() > 0) {
				for (int i = 0; i < list_url.size(); i++) {
					File file = new File(list_url.get(i));
					fileList.add(file);
				}
				// With photos attached, a successful reply sends the user to TanSuccessActivity
				// with picture "1".
				RequestToPostMessage(fileList.toArray(new File[0]),
						new YBRDataRequestHandler<String>() {
					@Override
					public void OnSuccess(
							String argT) {
						JsonData jsonData = JsonData.create(argT);
						if (jsonData != null
								&& jsonData.optString("code").equals(
												"1")) {
							review_id = jsonData.optString("review_id");// 返回的评论id
							Bundle bundle = new Bundle();
							bundle.putString("review_id", review_id);// 传过去评论id
							bundle.putString("picture", "1");// 传评论有图片
							openActivity(TanSuccessActivity.class,bundle);
							// Closing this screen after opening the next one means Back does not
							// return to the submitted form.
							finish();
						}
						// The server message is shown whether or not the code is "1".
						ToastUtils.show(context, jsonData
								.optString("message"));
					};
					
					@Override
					public void OnFailure(
							String argT) {
						JsonData jsonData = JsonData
								.create(argT);
						ToastUtils.show(context, jsonData
								.optString("message"));
					}
				});
			} else {
				// Without photos the same request is sent with an empty file array.
				File[] files = {};
				RequestToPostMessage(files, new YBRDataRequestHandler<String>() {

					@Override
					public void OnSuccess(String argT) {
								JsonData jsonData = JsonData.create(argT);
								if (jsonData != null
										&& jsonData.optString("code").equals(
												"1")) {
									review_id = jsonData.optString("review_id");//返回的评论id
									Bundle bundle = new Bundle();
									bundle.putString("review_id", review_id);//传过去评论id
									// ShareActivity gets the order id, the four ratings stored
									// when the request was built, and the review text.
									bundle.putString("order_id", order_id);
									bundle.putString("picture", "0");//传评论没有图片
									bundle.putString("rating_velocity", rating_velocity+"");
									bundle.putString("rating_quality", rating_quality+"");
									bundle.putString("rating_attitude", rating_attitude+"");
									bundle.putString("rating_price", rating_price+"");
									bundle.putString("content",edit_content.getText().toString());
									openActivity(ShareActivity.class,bundle);
									finish();
								}
								ToastUtils.show(context, jsonData
										.optString("message"));
							}

					@Override
					public void OnFailure(String argT) {
						JsonData jsonData = JsonData.create(argT);
						ToastUtils.show(context, jsonData
								.optString("message"));
					}
				});
			}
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
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			// An empty path means nothing usable came back, and then nothing is added.
			imagePath = FunctionUtils.onActivityResultForChooseImageFromGallery(
					CommentOneActivity.this, requestCode, resultCode, data);
			// 将将要上传的图片放入给list集合
			if (!StringUtils.isEmpty(imagePath)) {
					resultBitmap = convertFullBitmap(imagePath);
				list.add(resultBitmap);
				list_url.add(imagePath);
				gvaiadpter.setList(list);
				size++;
			}
			break;
		case REQUEST_CODE_CAMERA:
			// 得到底层自动生成为我们保存好的照片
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
	 * Decodes in two passes: the first pass with inJustDecodeBounds only reads the size, and the
	 * second decodes with inSampleSize set to the integer ratio of image width to screen width.
	 * Example: a 3000 px wide image on a 1080 px screen gives 3000 / 1080 = 2, so it is decoded at
	 * about 1500 px; an image no wider than the screen keeps a scale of 1.
	 */
	private Bitmap convertFullBitmap(String ImagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ImagePath, opts);
		WindowManager window = getWindowManager();
		Display display = window.getDefaultDisplay();
		int ScreenWidth = display.getWidth();
		int scale = 1; // scale=1表示不缩放
		if (opts.outWidth > ScreenWidth) {
			scale = opts.outWidth / ScreenWidth;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(ImagePath, opts);
	}


	/**
	 * position indexes both lists, so the preview and its upload path go together; after a removal
	 * there are fewer than eight photos, so the add-picture image takes clicks again.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		list.remove(position);
		// 同时移除对应的待上传路径
		list_url.remove(position);
		gvaiadpter.setList(list);
		size--;
		image_phone_pic.setClickable(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// size counts pictures in the lists. With eight the add-picture image no longer takes
		// clicks.
		if(size == 8){
			image_phone_pic.setClickable(false);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Wraps argHandler so it receives the response JSON as a string, or null on a failure with an
	 * empty body. Ratings are read before the content check; when the text is empty only a toast
	 * appears, no request starts and argHandler is never called.
	 */
	@SuppressWarnings("unchecked")
	private void RequestToPostMessage(File[] files,
			YBRDataRequestHandler<String> argHandler) {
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
			YBRRequest pRequest = new YBRRequest(Url.REVIEW, "", pHandler,
					CommentOneActivity.this);
			rating_velocity = ratingbar_assess_speed.getProgress();
			rating_quality = ratingbar_assess_quality.getProgress();
			rating_attitude = ratingbar_assess_attitude.getProgress();
			rating_price = ratingbar_assess_price.getProgress();
			String content = edit_content.getText().toString();
			if (StringUtils.isEmpty(content)) {
				ToastUtils.show(context, "请输入评价内容");
			} else {
				// The order id goes to the server under the key maintenance_id.
				pRequest.SetParamValue(order_id, "maintenance_id");
				pRequest.SetParamValue(content, "content");
				pRequest.SetParamValue(rating_velocity+"", "evaluation_velocity");
				pRequest.SetParamValue(rating_attitude+"", "evaluation_attitude");
				pRequest.SetParamValue(rating_quality+"", "evaluation_quality");
				pRequest.SetParamValue(rating_price+"", "evaluation_price");
				pRequest.SetParamValue(review_id, "review_id");
				// If attaching the images throws, the trace is printed and the request is still
				// started, without those images.
				try {
					pRequest.AddImageData(files, "image[]");
				} catch (Exception e) {
					e.printStackTrace();
				}
				pRequest.setM_bSilent(true);
				pRequest.StartRequest();
			}
		}
	/**
	 * 获取订单详情 返回
	 * 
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
			// Only a reply with code 1 changes the views; any other code leaves the header as laid
			// out.
			JsonData jsonData = JsonData.create(response);
			if (jsonData.optInt("code") == 1) {
				JsonData data = jsonData.optJson("data");
				String path = jsonData.optString("path");
				if (data != null && data.length() >= 0) {
					String store_name = data.optString("store_name");
					String order_sn = data.optString("order_sn");
					String date_added = data.optString("date_added");
					String manufacturer_name = data
							.optString("manufacturer_name");
					String appliance_name = data.optString("appliance_name");
					String fix_way = data.optString("fix_way");
					String shopurl = data.optString("image");
					// The logo URL joins Url.IMAGR_ROOT, the top-level "path" field and the
					// order's "image" field.
					ImageDisplayer.getInstance().displayImageWithRadius(
							Url.IMAGR_ROOT + path + shopurl, image_shop_logo, 0);
					tv_shop_name.setText(store_name);
					tv_order_numbwe.setText("订单号：" + order_sn);
					tv_order_time.setText(date_added);
					tv_brand.setText("维修家电:" + appliance_name + " 家电品牌:"
							+ manufacturer_name);
					// fix_way "0" gives the home-visit label; any other value gives the in-shop
					// label.
					if (fix_way.equals("0")) {
						tv_service.setText("上门维修");
					} else {
						tv_service.setText("到店维修");
					}
				}
			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

	}
}
