/*
 * Loads the reviews for one shop, identified by the shop_id passed in the launching bundle, and
 * shows them in a list. onCreate injects the views, attaches the adapter and sends a single
 * request. The response handler turns each review into an AssessEntity and splits its
 * comma-separated image field into a list of image strings.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.AssessEntity;
import cn.prilatec.kuaixiuuser.holder.AssessListviewHolder;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AssessActivity extends BaseActivity {

	@ViewInject(R.id.list_shop)
	private ListView list_shop;

	private ListViewDataAdapter<AssessEntity> massessAdapter;
	/**
	 * Read from the bundle before getdata runs, because the review request is built from it.
	 */
	private String shop_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("评价", true);
		setContentView(R.layout.activity_repair);
		ViewUtils.inject(this);
		shop_id = getTextFromBundle("shop_id");
		initAssessListView();
		// The request is sent once here and not on resume, so the handler appends without clearing
		// the adapter first.
		getdata();
	}

	private void getdata() {
		RequestTask.getInstance().getReview(this, shop_id,
				new OnRequestListener());
	}

	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);

			JsonData jsonData = JsonData.create(response);
			// A response that does not parse, or a code other than "1", leaves the list empty and
			// shows no message.
			if (jsonData == null) {
			} else if (jsonData.optString("code").equals("1")) {
				JsonData data = jsonData.optJson("review");
				// Both base paths come from the response root and are passed unchanged to every
				// entity.
				String path_order = jsonData.optString("path_order");
				String path_avatar = jsonData.optString("path_avatar");
				for (int i = 0; i < data.length(); i++) {
					JsonData itemData = data.optJson(i);
					String user_image = itemData.optString("avatar");
					String phone = itemData.optString("phone");
					String order_score = itemData.optString("evaluation");
					String date_added = itemData.optString("date_added");
					String content = itemData.optString("content");
					String images = itemData.optString("image");
					List<String> strings = new ArrayList<String>();
					// An empty image field gives an empty list. "a.jpg,b.jpg" gives two entries,
					// and "a.jpg," gives one, because split drops trailing empty strings.
					if (images != null && images.length() > 0) {
						String[] imagesarray = images.split(",");
						for (int j = 0; j < imagesarray.length; j++) {
							String imageUrl = imagesarray[j];
							strings.add(imageUrl);
						}
					}
					AssessEntity assessEntity = new AssessEntity(user_image,
							phone, order_score, date_added, content,
							path_avatar, path_order, strings);
					massessAdapter.append(assessEntity);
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

	private void initAssessListView() {
		massessAdapter = new ListViewDataAdapter<AssessEntity>();
		massessAdapter.setViewHolderClass(this, AssessListviewHolder.class);
		list_shop.setAdapter(massessAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
