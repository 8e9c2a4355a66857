/*
 * Lets the user review a finished repair order. onCreate reads order_id from the bundle and
 * requests the order detail, and RequestListener fills in the shop logo, name, order number, time,
 * appliance and service type. Photos are chosen from the gallery or camera through an animated
 * dialog and kept in two parallel lists: bitmaps for the grid and file paths for upload. On
 * submit, RequestToPostMessage reads the four rating bars and posts the text, ratings, order id,
 * review id and any images to the review URL. When the reply has code "1", ShareActivity is opened
 * and this activity finishes.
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

public class CommentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.grid_shop)
	private MyGridView grid_photo;
	
	@ViewInject(R.id.image_phone_pic)
	private ImageView image_phone_pic;
	
	@ViewInject(R.id.tv_service)
	private TextView tv_service;
	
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
	
	@ViewInject(R.id.btn_sure_assess)
	private Button btn_sure_assess;
	
	@ViewInject(R.id.edit_content)
	private EditText edit_content;
	
	@ViewInject(R.id.rl_dialog_ios_7_root)
	private RelativeLayout mDialogRootRelativeLayout;

	@ViewInject(R.id.ll_dialog_ios_7_cotent)
	private LinearLayout mDialogCotentLinearLayout;
	
	@ViewInject(R.id.ratingbar_assess_speed)
	private RatingBar ratingbar_assess_speed;
	
	@ViewInject(R.id.ratingbar_assess_quality)
	private RatingBar ratingbar_assess_quality;
	
	@ViewInject(R.id.ratingbar_assess_attitude)
	private RatingBar ratingbar_assess_attitude;
	
	@ViewInject(R.id.ratingbar_assess_price)
	private RatingBar ratingbar_assess_price;
	
	private GridViewAddImageAdapter gvaiadpter;
	/**
	 * The two request codes tell onActivityResult which picker is returning a result.
	 */
	private static final int REQUEST_CODE_GALLERY = 17;
	private static final int REQUEST_CODE_CAMERA = 18;
	/**
	 * For the camera, this is set before the capture starts and read back when the result arrives;
	 * for the gallery, it is set from the result.
	 */
	String imagePath = null;
	/**
	 * list and list_url must stay in step: index i in both refers to the same photo, which is why
	 * additions and removals always touch both.
	 */
	private List<Bitmap> list = new ArrayList<Bitmap>();
	private List<String> list_url = new ArrayList<String>();
	Bitmap resultBitmap = null;
	private String order_id;
	/**
	 * Counts the selected photos; onResume disables the add button when it reaches 8.
	 */
	private int size = 0;
	/**
	 * Sent as the review_id parameter; it stays "0" until a successful reply supplies one.
	 */
	private String review_id = "0";//评价id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("订单评价", true);
		setContentView(R.layout.activity_comment);
		ViewUtils.inject(this);
		order_id = getTextFromBundle("order_id");
		//强制隐藏软件盘
		tv_shop_name.requestFocus();
		tv_shop_name.setFocusableInTouchMode(true);
		getdata();
		init();
	}
	/**
	 * 获取当前订单详情
	 */
	private void getdata()
	{
		RequestTask.getInstance().getOrderDetail(this,order_id,new RequestListener());
	}
	/**
	 * 初始化
	 */
	private void init() {
		gvaiadpter = new GridViewAddImageAdapter(this, list);
		grid_photo.setOnItemClickListener(this);
		grid_photo.setAdapter(gvaiadpter);
		gvaiadpter.setList(list);
		// Max progress is set to 5, so the getProgress values read at submit fall between 0 and 5.
		ratingbar_assess_speed.setMax(5);
		ratingbar_assess_quality.setMax(5);
		ratingbar_assess_attitude.setMax(5);
		ratingbar_assess_price.setMax(5);
	}
	
	/**
	 * 点击事件
	 * @param view
	 */
	@OnClick(value = {R.id.image_phone_pic,R.id.btn_sure_assess,R.id.tv_select_gallery,R.id.tv_select_camera,R.id.tv_cancel })
	private void OnClick(View view) {
		switch (view.getId()) {
		//相册选择点击事件
		case R.id.image_phone_pic:
			openDialog();
			break;
		//正式评价，发表评论
		case R.id.btn_sure_assess:
			List<File> fileList = new ArrayList<File>();
			//判断是否有图片，有图片发表评论前传图片
			if(list_url==null||list_url.size()<=0){
				File[] files = {};
				RequestToPostMessage(files, new YBRDataRequestHandler<String>() {
					@Override
					public void OnSuccess(String argT) {
						JsonData jsonData = JsonData.create(argT);
						// Here the code is compared as the string "1", unlike the optInt check in
						// the detail callback. The message toast is shown whether or not the code
						// matched.
						if(jsonData!=null&&jsonData.optString("code").equals("1"))
						{
							review_id = jsonData.optString("review_id");
							Bundle bundle = new Bundle();
							bundle.putString("review_id", review_id);
							bundle.putString("order_id", order_id);
							bundle.putString("picture","0");
							// The rating fields were filled by RequestToPostMessage just before
							// the request started, so they hold the submitted values.
							bundle.putString("rating_velocity", rating_velocity+"");
							bundle.putString("rating_quality", rating_quality+"");
							bundle.putString("rating_attitude", rating_attitude+"");
							bundle.putString("rating_price", rating_price+"");
							bundle.putString("content", edit_content.getText().toString());
							openActivity(ShareActivity.class, bundle);
							finish();
						}
						ToastUtils.show(context, jsonData.optString("message"));
					}

					@Override
					public void OnFailure(String argT) {
						JsonData jsonData = JsonData.create(argT);
						ToastUtils.show(context, jsonData.optString("message"));
					}
				});
			}else{
				//获取输入的图片File File[]
				for (int i = 0; i < list_url.size(); i++) {
					// One File is made per stored path, in the order the photos were chosen.
					File file = new File(list_url.get(i));
					fileList.add(file);
				}
				//向服务器请求图片上传评论
				RequestToPostMessage(fileList.toArray(new File[] {}), new YBRDataRequestHandler<String>() {
					@Override
					public void OnSuccess(String argT) {
						JsonData jsonData = JsonData.create(argT);
						if(jsonData!=null&&jsonData.optString("code").equals("1"))
						{
							review_id = jsonData.optString("review_id");
							Bundle bundle = new Bundle();
							bundle.putString("review_id", review_id);
							bundle.putString("picture","1");
							openActivity(ShareActivity.class, bundle);
							finish();
						}
						ToastUtils.show(context, jsonData.optString("message"));
					}
					@Override
					public void OnFailure(String argT) {
						JsonData jsonData = JsonData.create(argT);
						ToastUtils.show(context, jsonData.optString("message"));
					}
				});
			}
			break;
		case R.id.tv_select_gallery:
			closeDialog();
			FunctionUtils.chooseImageFromGallery(this,REQUEST_CODE_GALLERY);
			break;
		case R.id.tv_select_camera:
			closeDialog();
			// The helper returns the target file path before the capture; it is kept so the camera
			// result can decode it.
			imagePath = FunctionUtils.chooseImageFromCamera(this, REQUEST_CODE_CAMERA,"cameraImage");
			break;
		case R.id.tv_cancel:
			closeDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * 关闭动画
	 */
	private void closeDialog() {
		performDialogAnimation(mDialogRootRelativeLayout,mDialogCotentLinearLayout,false);
	}

	/**
	 * 打开动画
	 */
	private void openDialog() {
		performDialogAnimation(mDialogRootRelativeLayout,mDialogCotentLinearLayout,true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_GALLERY://相册请求码
			imagePath = FunctionUtils.onActivityResultForChooseImageFromGallery(context, requestCode, resultCode, data);
			// A photo is added only when the returned path is non-empty; a cancelled pick leaves
			// both lists and size unchanged.
			if (!StringUtils.isEmpty(imagePath)) {
				resultBitmap = convertFullBitmap(imagePath);
				list.add(resultBitmap);
				list_url.add(imagePath);
				gvaiadpter.setList(list);
				size++;
			}
			break;
		case REQUEST_CODE_CAMERA://相机请求码
			// For the camera, resultCode is checked as well, because imagePath was already set
			// before the capture.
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
	 * Decodes bounds first, without loading pixels, then decodes again with a subsample factor
	 * equal to the image width divided by the screen width. For example, a 3000-pixel-wide image
	 * on a 1080-pixel screen gives 3000/1080 = 2, and any image no wider than the screen gives 1.
	 */
	private Bitmap convertFullBitmap(String ImagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ImagePath, options);
		WindowManager windowManager = getWindowManager();
		Display windowDisplay = windowManager.getDefaultDisplay();
		int windowWidth = windowDisplay.getWidth();
		int scale = 1;
		if (options.outWidth > windowWidth) {
			scale = options.outWidth / windowWidth;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(ImagePath, options);
	}

	//评论星星数目
	int rating_velocity;//速度
	int rating_quality;//质量
	int rating_attitude;//态度
	int rating_price;//价格
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position is removed from both lists to keep them in step. The add button is
		// made clickable again because the count has dropped below the limit.
		list.remove(position);
		list_url.remove(position);
		gvaiadpter.setList(list);
		size--;
		image_phone_pic.setClickable(true);
	}
	//相片等于8张时设置默认图片不可点击
	@Override
	protected void onResume() {
		super.onResume();
		// The limit is checked only here, and onResume runs again when the activity comes back
		// from the gallery or camera.
		if (size == 8) {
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
	 * 网络请求，上传图片数据
	 * @param files   	文件图片
	 * @param argHandler  		数据回调
	 */
	private void RequestToPostMessage(File[] files,
			final YBRDataRequestHandler<String> argHandler) {
		
		// Wraps the caller's handler: on success it passes the response JSON as text; on failure
		// it passes that text if it is non-empty, otherwise null.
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
		// The ratings are stored in fields before the content check so that the success callback
		// can put them in the ShareActivity bundle.
		rating_velocity = ratingbar_assess_speed.getProgress();
		rating_quality = ratingbar_assess_quality.getProgress();
		rating_attitude = ratingbar_assess_attitude.getProgress();
		rating_price = ratingbar_assess_price.getProgress();
		//判断是否输入了评价内容
		String content = edit_content.getText().toString();
		// With empty content, only a toast is shown and no request starts, so neither callback of
		// argHandler runs.
		if(StringUtils.isEmpty(content)){
			ToastUtils.show(context, "请输入评价内容");
		}else{
			pRequest.SetParamValue(order_id, "maintenance_id");
			pRequest.SetParamValue(content, "content");
			pRequest.SetParamValue(rating_velocity+"", "evaluation_velocity");
			pRequest.SetParamValue(rating_attitude+"", "evaluation_attitude");
			pRequest.SetParamValue(rating_quality+"", "evaluation_quality");
			pRequest.SetParamValue(rating_price+"", "evaluation_price");
			pRequest.SetParamValue(review_id, "review_id");
			try {
				//传输图片
				pRequest.AddImageData(files, "image[]");
			} catch (Exception e) {
				e.printStackTrace();
			}
			pRequest.setM_bSilent(true);
			pRequest.StartRequest();
		}
	}
	/**
	 * 订单详情请求回调
	 */
	public class RequestListener extends OnRequestListenerAdapter<Object>
	{
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}
		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
				JsonData jsonData = JsonData.create(response);
				// The detail reply carries the order under "data" and an image path prefix under
				// "path".
				if(jsonData.optInt("code")==1)
				{
					JsonData data = jsonData.optJson("data");
					String path = jsonData.optString("path");
					if(data!=null&&data.length()>=0)
					{
						String store_name = data.optString("store_name");
						String order_sn = data.optString("order_sn");
						String date_added = data.optString("date_added");
						String manufacturer_name = data.optString("manufacturer_name");
						String appliance_name = data.optString("appliance_name");
						String fix_way = data.optString("fix_way");
						String shopurl = data.optString("image");
						// The logo URL is built as IMAGR_ROOT followed by path and the item's
						// image value.
						ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT+path+shopurl, image_shop_logo,0);
						tv_shop_name.setText(store_name);
						tv_order_numbwe.setText("订单号："+order_sn);
						tv_order_time.setText(date_added);
						tv_brand.setText("维修家电:"+appliance_name+" "+"家电品牌:"+manufacturer_name);
						// A fix_way of "0" shows the on-site service text; any other value shows
						// the in-store text.
						if(fix_way.equals("0"))
							tv_service.setText("上门维修");
						else
							tv_service.setText("到店维修");
					}
				}
		}
		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}
	}
}
