/*
 * Shows the user's repair history as a list. onCreate binds a ListViewDataAdapter drawn by
 * RecordHolder and requests the order list once, with the arguments "2" and "1". OnRequestListener
 * appends one OrderEntity per returned order and picks which store number the entity gets. Unlike
 * the recommend screen, it does not refetch on resume or clear the adapter before appending.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.OrderEntity;
import cn.prilatec.kuaixiuuser.holder.RecordHolder;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

public class RecordActivity extends BaseActivity {
	@ViewInject(R.id.list_shop)
	private ListView list_shop;
	private ListViewDataAdapter<OrderEntity> morderAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setTitleView("维修记录", true);
		setContentView(R.layout.activity_collect);
		ViewUtils.inject(this);		
		initShopListView();
		// The list loads only when the activity is created, so returning to it later shows the
		// rows from the first load.
		getdata();
		
	}
	
	private void getdata(){
		 RequestTask.getInstance().getOrderLIst(this, "2", "1", new OnRequestListener());
	}
	
	private void initShopListView(){
		morderAdapter = new ListViewDataAdapter<OrderEntity>();
		morderAdapter.setViewHolderClass(this, RecordHolder.class);
		list_shop.setAdapter(morderAdapter);
 	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	/**
	 * Parses the order-list response and appends entries only when code is 1 and a data array is
	 * present.
	 */
	public class OnRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			if(jsonData.optInt("code")==1){
				JsonData data = jsonData.optJson("data");
				String path =jsonData.optString("path");
				// The length test is always true, so only a null data array skips the loop; an
				// empty one simply appends nothing.
				if (data!=null && data.length() >= 0) {   
					   // Rows are appended after any already in the adapter, since nothing clears
					   // it first.
					   for(int i=0;i<data.length();i++){   
						  JsonData itemData = data.optJson(i);    
						   String order_sn= itemData.optString("order_sn");   
						   String order_id = itemData.optString("id");
						   String store_name =itemData.optString("store_name");   
						   String shop_id = itemData.optString("store_id");    
						   String manufacturer_name= itemData.optString("manufacturer_name");   
						   String appliance_name= itemData.optString("appliance_name");   
						   String image_url =itemData.optString("image");
						   String store_phone = itemData.optString("phone");
						   String is_favorites = itemData.optString("is_favorites");
						   String store_tel = itemData.optString("store_tel");					   
					       // Prefer the store's landline; fall back to its phone
					       if(store_tel!=null &&!store_tel.equals("null") &&store_tel.length()>0){
					    	    // Each entity carries the response-level path shared by all
					    	    // orders, along with this order's own fields.
					    	    OrderEntity orderEntity = new OrderEntity(order_id, order_sn, image_url, store_name, manufacturer_name, store_tel, shop_id, path, appliance_name, is_favorites);
								morderAdapter.append(orderEntity);
					       }else{
					    	    // Reached when store_tel is null, empty or the text "null";
					    	    // store_phone is then used as it is, even if it is empty too.
					    	    OrderEntity orderEntity = new OrderEntity(order_id, order_sn, image_url, store_name, manufacturer_name, store_phone, shop_id, path, appliance_name, is_favorites);
								morderAdapter.append(orderEntity);
					       }
					     
					    
					   }
				}
			}
		}

		@Override
		public void onRequestFailed(String error) {
			// On failure the list is left as it was, with no message shown.
			super.onRequestFailed(error);
		}

	}
	
	
}
