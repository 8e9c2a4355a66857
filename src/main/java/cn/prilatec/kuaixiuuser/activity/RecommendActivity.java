/*
 * Lists recommended shops for the city held in Constants.CITY_ID. onCreate binds a
 * ListViewDataAdapter drawn by ShopListviewHolder but loads nothing itself. onResume sends the
 * request every time the screen comes to the front. OnRequestListener clears the adapter and
 * appends one ShopEntity for each returned item.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.entity.ShopEntity;
import cn.prilatec.kuaixiuuser.holder.ShopListviewHolder;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

public class RecommendActivity extends BaseActivity {
	@ViewInject(R.id.list_shop)
	private ListView list_shop;
	private ListViewDataAdapter<ShopEntity> mshopAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setTitleView("推荐", false);
		setContentView(R.layout.activity_repair);
		ViewUtils.inject(this);
		
		initShopListView();
		
	}
	
	private void getdata(){
		Map<String, Object> map = new HashMap<String, Object>();
		// The city id is the only request parameter, so the list follows whatever city is stored
		// in Constants when the screen resumes.
		map.put("city_id", Constants.CITY_ID);
		LogUtils.i("城市id"+Constants.CITY_ID);
		RequestTask.getInstance().getRecommend(this, map, new OnRequestListener());

	}
	
	private void initShopListView(){
		mshopAdapter = new ListViewDataAdapter<ShopEntity>();
		mshopAdapter.setViewHolderClass(this, ShopListviewHolder.class);
		list_shop.setAdapter(mshopAdapter);
 	}
	
	
	
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			// Only a code of "1" clears and refills the list, so any other response keeps the rows
			// already shown; clearing first stops repeated resumes from duplicating rows.
			if (jsonData != null && jsonData.optString("code").equals("1")) {
				mshopAdapter.removeAll();
				JsonData data = jsonData.optJson("data");
				String path =jsonData.optString("path");
				// Every element becomes one ShopEntity, and each one carries the same
				// response-level path.
				for(int i=0;i<data.length();i++){
					JsonData itemData = data.optJson(i);
					String shop_id = itemData.optString("id");
					String store_name =itemData.optString("store_name");
					String level = itemData.optString("level");
					String image_url =itemData.optString("image");
					String order_num = itemData.optString("order_num");
					String score = itemData.optString("grade");					
					ShopEntity shopEntity = new ShopEntity(shop_id, store_name, image_url, score, order_num, path, level);
					mshopAdapter.append(shopEntity);
				}
				
			} 
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}
		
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
		// Fetching here instead of in onCreate covers the first display and also refreshes the
		// list after returning from another screen.
		getdata();
	}
	
}
