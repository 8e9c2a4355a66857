/*
 * Lists the user's consultations in a swipe list, where a row's delete action goes through the
 * adapter. onCreate builds a custom title bar with back and new-consultation buttons, injects the
 * views, records the screen width and sets the swipe options. onResume fetches the list each time,
 * so returning from the form or the detail screen refreshes it. Each successful response refills
 * mDatas and creates a fresh adapter over it. The adapter calls onPerformSuccess with a row
 * position and id; that sends a delete request, and its callback removes the row's entity on
 * success.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.adapter.SwipeListViewAdapter;
import cn.prilatec.kuaixiuuser.entity.ConsultEntity;
import cn.prilatec.kuaixiuuser.interfaces.OnPerformSuccessListener;
import cn.prilatec.kuaixiuuser.request.RequestTask;
import cn.prilatec.kuaixiuuser.widget.SwipeListView.BaseSwipeListViewListener;
import cn.prilatec.kuaixiuuser.widget.SwipeListView.SwipeListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快修咨询列表
 * 
 */
public class ConsultListActivity extends BaseActivity implements
		OnPerformSuccessListener {
	@ViewInject(R.id.list_consult)
	private SwipeListView list_consult;
	private SwipeListViewAdapter mAdapter;
	/**
	 * Shared by the adapter, the row click listener and the delete callbacks. The adapter is given
	 * this list, so every change here is followed by notifyDataSetChanged.
	 */
	private List<ConsultEntity> mDatas = new ArrayList<ConsultEntity>();
	/**
	 * Public and static, set in onCreate before reload reads it.
	 */
	public static int deviceWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		View titleBarView = initTitleBar();
		this.setTitleView(titleBarView);
		setContentView(R.layout.activity_consult_list);
		ViewUtils.inject(this);
		// Must be set before reload, because the swipe offset is computed from it.
		deviceWidth = getDeviceWidth();
		reload();// 初始化列表

	}

	private void getdata() {
		RequestTask.getInstance().getConsultList(this, new OnRequestListener());

	}

	/**
	 * 获取设备的宽度
	 * 
	 */
	private int getDeviceWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		return dm.widthPixels;
	}

	/**
	 * 设置列表的滑动属性
	 * 
	 */
	private void reload() {
		list_consult.setSwipeMode(3);
		list_consult.setSwipeActionLeft(0);
		// Integer math multiplies first: on a 1080-pixel-wide screen, 1080 * 2 = 2160 and 2160 / 3
		// = 720.
		list_consult.setOffsetLeft(deviceWidth * 2 / 3);
		list_consult.setAnimationTime(0);
		// A long press does not open a row.
		list_consult.setSwipeOpenOnLongPress(false);
	}

	// 为列表添加数据
	private void initview() {

		// This runs on every successful load, so a new adapter and a new swipe listener replace
		// the old ones each time.
		mAdapter = new SwipeListViewAdapter(this, mDatas, list_consult);
		mAdapter.setOnPerformSuccessListener(this);
		list_consult.setAdapter(mAdapter);
		list_consult.setSwipeListViewListener(new ConsultSwipeListViewListener());

	}

	/**
	 * 列表连接事件的属性和方法
	 * 
	 */
	class ConsultSwipeListViewListener extends BaseSwipeListViewListener {
		/**
		 * 子目录的点击的跳转
		 */
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Bundle bundle = new Bundle();
			// The position indexes mDatas directly, and the detail screen reads "id" from this
			// bundle.
			bundle.putString("id", mDatas.get(position).getId());

			openActivity(ConsultDetailActivity.class, bundle);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {

		}
	}

	/**
	 * 头部的显示的方法和内容
	 * 
	 */
	private View initTitleBar() {
		// The title bar is inflated with no parent and handed to setTitleView before
		// setContentView runs.
		View titleBarView = View.inflate(context, R.layout.view_consult_titlebar, null);
		RelativeLayout rl_back = (RelativeLayout) titleBarView
				.findViewById(R.id.rl_back);
		RelativeLayout rl_consult = (RelativeLayout) titleBarView
				.findViewById(R.id.rl_consult);
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_consult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(ConsultActivity.class);
			}
		});
		return titleBarView;

	}

	@Override
	protected void onResume() {

		super.onResume();
		// This also runs right after onCreate, so the first load happens here.
		getdata();
	}

	/**
	 * 按钮的接口实现
	 */
	@Override
	public void onPerformSuccess(int position, String id) {

		// The row's item goes with its own delete callback, so a second delete or a reload before
		// the reply cannot make it remove another row.
		Map<String, Object> map = new HashMap<String, Object>();
		// The id comes from the adapter, while the entity is looked up by position at the moment
		// the delete starts.
		map.put("id", id);
		RequestTask.getInstance().doDeleteConsult(this, map,
				new OnDeleteRequestListener(mDatas.get(position)));
	}

	/**
	 * 默认服务器的返回值
	 * 
	 */
	public class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			// The list is cleared as soon as any response arrives, before the code is checked, and
			// the list view shown on it is told.
			mDatas.clear();
			// mAdapter stays null until the first successful response creates it.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			JsonData jsonData = JsonData.create(response);

			if (jsonData.optInt("code") == 1) {

				// 取到data部分的jsondata
				JsonData data = jsonData.optJson("data");
				// Each element of the data array becomes one ConsultEntity, kept in server order.
				if (data != null && data.length() >= 0) {
					for (int i = 0; i < data.length(); i++) {
						JsonData itemData = data.optJson(i);

						String id = itemData.optString("id");
						String date_added = itemData.optString("date_added");
						String content = itemData.optString("content");
						String status = itemData.optString("status");
						ConsultEntity consultEntity = new ConsultEntity(id,
								date_added, content, status);
						mDatas.add(consultEntity);

					}

				}

				initview();
			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}
	}

	/**
	 * 删除的服务器回调
	 * 
	 */
	public class OnDeleteRequestListener extends
			OnRequestListenerAdapter<Object> {
		private ConsultEntity item;

		OnDeleteRequestListener(ConsultEntity item) {
			this.item = item;
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			if (jsonData.optInt("code") == 1) {
				// The entity captured when the delete started is removed, not whatever now sits at
				// the old position. The swiped-open row is then closed.
				mDatas.remove(item);
				mAdapter.notifyDataSetChanged();
				list_consult.closeOpenedItems();
			}else {
				// For any code other than 1, the server's message is shown and the list is left as
				// it was.
				ToastUtils.show(context, jsonData.optString("message"));
			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}
	}
}
