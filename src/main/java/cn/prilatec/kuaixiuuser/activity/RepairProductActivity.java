/*
 * Shows the repair product categories of one shop in a list. onCreate reads the shop id from the
 * launch bundle and binds an adapter that draws each row with RepairPruductListViewHolder. It then
 * asks RequestTask for that shop's categories, and the listener appends one ClassifyingEntity per
 * element of the reply's "data" array. The adapter must exist before the request is sent, because
 * onDone appends to it.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;
import cn.prilatec.kuaixiuuser.holder.RepairPruductListViewHolder;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

public class RepairProductActivity extends BaseActivity {
	@ViewInject(R.id.list_shop)
	private ListView list_repairProduct;
	private ListViewDataAdapter<ClassifyingEntity> mrepairProductAdapter;
	/**
	 * The shop whose categories are requested; it is read from the "shop_id" extra before getdata
	 * runs.
	 */
	String shop_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("维修产品", true);
		setContentView(R.layout.activity_collect);
		ViewUtils.inject(this);
		shop_id = getTextFromBundle("shop_id");
		initShopListView();
		getdata();
	}

	/**
	 * Sends the category request for shop_id; results arrive later in OnRequestListener.onDone
	 * rather than being returned here.
	 */
	private void getdata() {
		RequestTask.getInstance().getClassifyshop(this, shop_id,
				new OnRequestListener());
	}

	private void initShopListView() {
		mrepairProductAdapter = new ListViewDataAdapter<ClassifyingEntity>();
		mrepairProductAdapter.setViewHolderClass(this,
				RepairPruductListViewHolder.class);
		list_repairProduct.setAdapter(mrepairProductAdapter);
	}
	private class OnRequestListener extends OnRequestListenerAdapter<Object>{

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
			// Only a parsed reply whose "code" is "1" fills the list. Any other code, or a body
			// JsonData cannot parse, leaves the list as it was with no message shown.
			if (jsonData != null) {
				String code = jsonData.optString("code");
				if (code.equals("1")) {
					JsonData data = jsonData.optJson("data");
					// The top-level "path" is shared by every item and goes into each entity next
					// to that item's own "image" value.
					String path = jsonData.optString("path");

					for (int i = 0; i < data.length(); i++) {
						JsonData itemData = data.optJson(i);
						String class_id = itemData.optString("id");
						String appliance_name = itemData.optString("appliance_name");
						String image_url = itemData.optString("image");
						ClassifyingEntity classifyingEntity = new ClassifyingEntity(class_id, appliance_name, path,image_url);
						mrepairProductAdapter.append(classifyingEntity);
					}
				}
			}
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
	}
}
