/*
 * Shows the shops the user has saved as a list. The adapter is created once in onCreate, and every
 * onResume sends a new collection request through RequestTask. The inner listener parses the JSON
 * reply: code 1 replaces the adapter's rows with ShopEntity objects, and code 0 shows a login
 * prompt and opens LoginActivity. Umeng analytics sessions are paired in onResume and onPause.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.ShopEntity;
import cn.prilatec.kuaixiuuser.holder.ShopListviewHolder;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

/**
 * 收藏列表
 *
 */
public class CollectActivity  extends BaseActivity{
	
	@ViewInject(R.id.list_shop)
	private ListView list_shop;
	//店铺列表adapter
	private ListViewDataAdapter<ShopEntity> mshopAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("收藏",false);
		setContentView(R.layout.activity_collect);
		ViewUtils.inject(this);
		initShopListView();
	}
	/**
	 * 请求收藏列表数据
	 */
	private void getdata()
	{
		// Called from onResume, so the list is fetched again each time the activity returns to the
		// foreground, for example after the user comes back from LoginActivity.
		RequestTask.getInstance().getCollectList(this,new OnRequestListener());
	}
	/**
	 * 初始化收藏列表
	 */
	private void initShopListView()
	{
		mshopAdapter = new ListViewDataAdapter<ShopEntity>();
		// The adapter builds each row with ShopListviewHolder, so the list must be attached after
		// the holder class is set.
		mshopAdapter.setViewHolderClass(this,ShopListviewHolder.class);
		list_shop.setAdapter(mshopAdapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		getdata();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 收藏列表请求回调
	 */
	public class OnRequestListener extends OnRequestListenerAdapter<Object>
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
			if(jsonData.optInt("code")==1)
			{
				// Clearing first keeps repeated onResume fetches from stacking duplicate rows; the
				// old rows are dropped only when the reply has code 1.
				mshopAdapter.removeAll();
				JsonData data = jsonData.optJson("data");
				// The image path prefix comes from the top level of the reply and is shared by
				// every item, so each ShopEntity gets the same value.
				String path = jsonData.optString("path");
				if(data!=null&&data.length()>=0)
				{
					for (int i = 0; i < data.length(); i++) {
						JsonData itemData = data.optJson(i);
						String shop_id = itemData.optString("store_id");
						String store_name = itemData.optString("store_name");
						String image_url = itemData.optString("image");
						String order_num = itemData.optString("order_num");
						String score = itemData.optString("grade");
						String level = itemData.optString("level");
						// The constructor takes score before order_num, which is the reverse of
						// the order in which they are read above.
						ShopEntity shopEntity = new ShopEntity(shop_id, store_name, image_url, score, order_num, path,level);
						mshopAdapter.append(shopEntity);
					}
				}
			}else if(jsonData.optInt("code")==0)
			{
				ToastUtils.show(context, "请登录");
				Bundle pBundle = new Bundle();
				// The key "1" is handed to LoginActivity in the bundle.
				pBundle.putString("key", "1");
				openActivity(LoginActivity.class, pBundle);
			}
		}
		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}
	}
}
