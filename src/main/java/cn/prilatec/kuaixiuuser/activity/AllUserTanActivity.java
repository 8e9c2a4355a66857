/*
 * Shows a list of user posts fetched from the server and lets the user upvote each one. onCreate
 * attaches the adapter to the injected list, and every onResume sends a new request. The response
 * handler clears the adapter and appends one UserTanEntity per returned item. Upvotes go through a
 * listener registered on TanListviewHolder, which sends a separate request for the tapped item.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.UserTanEntity;
import cn.prilatec.kuaixiuuser.holder.TanListviewHolder;
import cn.prilatec.kuaixiuuser.interfaces.OnListItemUpdatvClickListener;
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

public class AllUserTanActivity extends BaseActivity {

	@ViewInject(R.id.list_shop)
	private ListView list_shop;

	private ListViewDataAdapter<UserTanEntity> mtanAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("用户晒单", true);
		setContentView(R.layout.activity_collect);
		// Injection has to happen after setContentView and before inittanListView, because
		// list_shop is null until injected and inittanListView calls setAdapter on it.
		ViewUtils.inject(this);
		inittanListView();
	}

	private void getdata() {
		RequestTask.getInstance().getTan(this, new OnRequestListener());
	}

	/**
	 * Because the request is sent again on every resume, onDone empties the adapter before
	 * appending, so entries are not duplicated. If the response does not parse or its code is not
	 * "1", the list is left empty.
	 */
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			mtanAdapter.removeAll();
			JsonData jsonData = JsonData.create(response);
			if (jsonData == null) {
			} else if (jsonData.optString("code").equals("1")) {
				JsonData data = jsonData.optJson("show");
				// The path comes from the response root, so every entity built from one response
				// receives the same path string.
				String path = jsonData.optString("path");
				for (int i = 0; i < data.length(); i++) {
					JsonData itemData = data.optJson(i);
					String tan_id = itemData.optString("id");
					String store_name = itemData.optString("store_name");
					String content = itemData.optString("content");
					String date_added = itemData.optString("date_added");
					String image_url = itemData.optString("image");
					String is_upvote = itemData.optString("is_upvote");
					UserTanEntity tanEntity = new UserTanEntity(image_url,
							store_name, content, date_added, tan_id, path,
							is_upvote);
					mtanAdapter.append(tanEntity);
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

	private void inittanListView() {
		mtanAdapter = new ListViewDataAdapter<UserTanEntity>();
		mtanAdapter.setViewHolderClass(this, TanListviewHolder.class);
		// setOnclick is called on the holder class itself, so one listener serves every row. The
		// vote handler reuses OnRequestListener but overrides onDone without calling super or
		// clearing the adapter, so the list is not reloaded after a vote.
		TanListviewHolder
				.setOnclick(new OnListItemUpdatvClickListener<UserTanEntity>() {
					@Override
					public void onListItemClick(int position,
							final ImageView image, UserTanEntity itemData) {
						RequestTask.getInstance().doUpvote(context,
								itemData.getId(), new OnRequestListener(){
									@Override
									public void onDone(
											VeldeDorRequest<?> request,
											String response, DataType dataType) {
										JsonData jsonData=JsonData.create(response);
										if (jsonData == null) {
											return;
										}
										if (jsonData
												.optString("code")
												.equals("1")) {
											// Only code "1" changes the row's image. Codes "0" and
											// "2" just show the server message, and any other code
											// shows nothing.
											image.setImageResource(R.drawable.button_goodred);
											ToastUtils.show(context, jsonData
													.optString("message"));
										} else if (jsonData.optString("code")
												.equals("0")) {
											ToastUtils.show(context, jsonData
													.optString("message"));
										} else if (jsonData.optString("code")
												.equals("2")) {
											ToastUtils.show(context, jsonData
													.optString("message"));
										}
									}
								});
					}
				});
		list_shop.setAdapter(mtanAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Requesting here rather than in onCreate refreshes the list each time the screen returns
		// to the foreground.
		getdata();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
