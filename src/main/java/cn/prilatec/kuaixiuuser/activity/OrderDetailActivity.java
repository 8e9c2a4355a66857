/*
 * Shows one order's details loaded from the server, with a back button, a call-the-shop dialog and
 * one action button whose job depends on its label. onCreate reads order_id, shop_phone and flag
 * from the launching bundle, sets the button label from flag, then requests the order detail.
 * RequestListener fills the views and stores order_sn, shop_id, order_id and is_favorite for the
 * button to use later. OnClick picks its action by comparing the button's current text, so the
 * label decides whether it opens the comment screen, sends a cancel request or opens the complaint
 * screen.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.FunctionUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

public class OrderDetailActivity extends BaseActivity{
	/**
	 * Comes from the launching bundle, then is replaced by the server's "id" once the detail
	 * response arrives; the cancel, comment and complaint actions all send it.
	 */
	private String order_id;
	private String shop_phone;
	private String flag;
	/**
	 * order_sn and shop_id stay null until the detail response is parsed, so a complaint opened
	 * before then carries nulls.
	 */
	private String order_sn;
	private String shop_id;
	/**
	 * Set from the response key "is_favorties" before the code check, so any parsed response
	 * overwrites it, even one whose code is not 1.
	 */
	private String is_favorite;

	@ViewInject(R.id.image_shop_logo)
	private ImageView mShopLogo;
	@ViewInject(R.id.tv_shop_name)
	private TextView  mShopName;
	@ViewInject(R.id.tv_shop_grade)
	private TextView mShopLevel;
	@ViewInject(R.id.tv_order_count)
	private TextView mOrderCount;
	@ViewInject(R.id.tv_order_number)
	private TextView mOrderNum;
	@ViewInject(R.id.tv_order_time)
	private TextView mOrderTime;
	
	@ViewInject(R.id.tv_brand)
	private TextView mBrand;
	
	@ViewInject(R.id.tv_product)
	private TextView mProduct;
	@ViewInject(R.id.tv_service)
	private TextView mService;
	@ViewInject(R.id.tv_person_name)
	private TextView mPersonName;
	@ViewInject(R.id.tv_person_phone)
	private TextView mPhone;
	@ViewInject(R.id.btn_order_assess)
	private Button mBtnOrderAssess;
	@ViewInject(R.id.call_phone)
	private ImageView iv_call;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);
		order_id= getTextFromBundle("order_id");
		shop_phone= getTextFromBundle("shop_phone");
		flag= getTextFromBundle("flag");
		
		// A flag of "3" gives the comment label and "2" the complaint label; any other value, null
		// included, keeps the label from the layout.
		if(flag!=null&&flag.length()>0&&flag.equals("3")){
			mBtnOrderAssess.setText("订单评价");
		}else if(flag!=null&&flag.length()>0&&flag.equals("2")){
			mBtnOrderAssess.setText("投诉商家");
		}
		getdata();
	}
 private  void getdata(){
	 RequestTask.getInstance().getOrderDetail(this, order_id, new RequestListener());
 }
 
 
 @OnClick({R.id.rl_order_back,R.id.call_phone,R.id.btn_order_assess})
	private void OnClick(View v){
		switch(v.getId()){
		case R.id.rl_order_back:{
			this.finish();
			break;
		}
		case R.id.call_phone:{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			LogUtils.i("手机号"+shop_phone);
			// The text "null" counts as no number: the dialog then shows "空号" and its dial button
			// only shows a toast instead of opening the dialer.
			if(!shop_phone.equals("null")){
			  builder.setMessage(shop_phone)
				  .setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("拨打",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FunctionUtils.jump2PhoneView(context,shop_phone);
							}
						});	
			}else{
				 builder.setMessage("空号")
				 .setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("拨打",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ToastUtils.show(context,"号码为空");
						}
					});	
			}
			AlertDialog alert = builder.create();
            alert.show();
			break;
		}

      case R.id.btn_order_assess:{
    	  // The button is dispatched on its visible text, so these strings must match the ones set
    	  // in onCreate exactly or a tap does nothing.
    	  if(mBtnOrderAssess.getText().toString().trim().equals("订单评价")){
    		  Bundle pBundle = new Bundle();
    			pBundle.putString("order_id", order_id);
    			openActivity(CommentActivity.class, pBundle);
    	  }else if(mBtnOrderAssess.getText().toString().trim().equals("取消订单")){
    		 // On success OnCancleOrderRequestListener closes this screen.
    		 RequestTask.getInstance().getCancleOrder(this, order_id, new OnCancleOrderRequestListener());
    	  }else if(mBtnOrderAssess.getText().toString().trim().equals("投诉商家")){
    		  Intent intent = new Intent();
    		  Bundle bundle = new Bundle();
    		  bundle.putString("order_sn", order_sn);
    		  bundle.putString("shop_id", shop_id);
    		  bundle.putString("order_id", order_id);
    		  bundle.putString("phone", shop_phone);
    		  bundle.putString("is_favorite", is_favorite);
    		  intent.putExtras(bundle);
    		  intent.setClass(this, ComplainActivity.class);
    		  startActivity(intent);
    	  }
    	  break;
      }
		}
   }


	/**
	 * Parses the order-detail response and fills the views only when code is 1 and a data object
	 * is present.
	 */
	public class RequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			 is_favorite = jsonData.optString("is_favorties");
			if(jsonData.optInt("code")==1){
				JsonData data = jsonData.optJson("data");
				String path =jsonData.optString("path");
				// The length test is always true, so only a null data object stops the views from
				// being filled; an empty one still reaches the setters.
				if (data!=null && data.length() >= 0) {   
					   String store_name = data.optString("store_name");   
					   String level = data.optString("level");   
					   order_sn= data.optString("order_sn");   
					    shop_id= data.optString("store_id");   
					    order_id= data.optString("id");  
					    String phone =data.optString("user_phone");
					    String date_added =data.optString("date_added");
					    String manufacturer_name = data.optString("manufacturer_name");
					    String appliance_name = data.optString("appliance_name");
					    String fix_way = data.optString("fix_way");
					    String total_order_num = data.optString("order_num");
					    String link_man= data.optString("name");
					    String shopurl = data.optString("image");
						if(shopurl!=null&&shopurl.length()>0){
							// The logo URL is built from the image root, the response-level path
							// and the item's image name, in that order.
							ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT+path+shopurl, mShopLogo, 0);
						}else{
							mShopLogo.setImageResource(R.drawable.pic_default_shopping);
						}
					  
					    mShopName.setText(store_name);
					    mShopLevel.setText("店铺等级: "+ level +"  级");
					    mOrderCount.setText("累计预约次数: "+total_order_num+"  次");
					    mOrderNum.setText(order_sn);
					    mOrderTime.setText(date_added);
					    mBrand.setText(manufacturer_name);
					    mProduct.setText(appliance_name);
					    // A fix_way of "0" shows on-site repair (上门维修); any other value, empty
					    // included, shows in-store repair (到店维修).
					    if(fix_way.equals("0")){
					    	 mService.setText("上门维修");
					    }else{
					    	mService.setText("到店维修");
					    }
					    mPersonName.setText(link_man);
					    mPhone.setText(phone);
					    
				}
			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

	  }
	
	/**
	 * Shows the server's message either way, but closes the screen only when code is 1, so a
	 * failed cancel leaves the user on the detail view.
	 */
	public class OnCancleOrderRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			if(jsonData.optInt("code")==1){
				ToastUtils.show(context, jsonData.optString("message"));
				finish();
			}else{
				ToastUtils.show(context, jsonData.optString("message"));
			}

		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics needs onPause and onResume called in pairs for its session timing.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	    
	    
}
