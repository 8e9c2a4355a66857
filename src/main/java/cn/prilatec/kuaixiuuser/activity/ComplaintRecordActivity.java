/*
 * Lists the user's complaint records fetched from the server. onCreate injects the views, binds
 * the adapter to the list view and then starts the request. The listener parses the reply and
 * appends one entity per item to the adapter. It also switches between a "has data" layout and a
 * "no data" layout. Tapping back finishes the screen, and the analytics agent follows pause and
 * resume.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.ComplainEntity;
import cn.prilatec.kuaixiuuser.holder.ComplainRecordViewHolder;
import cn.prilatec.kuaixiuuser.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

/**
 * 投诉记录列表
 * 
 */
public class ComplaintRecordActivity extends BaseActivity {

	@ViewInject(R.id.rv_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.lv_record)
	private ListView lv_record;
	@ViewInject(R.id.ll_none)
	private LinearLayout ll_noneLayout;
	@ViewInject(R.id.ll_show)
	private LinearLayout ll_showLayout;

	private ListViewDataAdapter<ComplainEntity> adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_record);
		ViewUtils.inject(this);
		// The adapter is bound before the request starts, since the callback appends rows to it.
		initRecordListView();
		initData();
	}

	private void initRecordListView() {
		adapter = new ListViewDataAdapter<ComplainEntity>();
		adapter.setViewHolderClass(this, ComplainRecordViewHolder.class);
		lv_record.setAdapter(adapter);

	}

	@OnClick({ R.id.rv_back })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.rv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 切换视图显示
	 */
	public void showOrNot() {
		// Both panels are hidden here, and each caller then makes exactly one of them visible, so
		// at most one shows.
		ll_showLayout.setVisibility(View.GONE);
		ll_noneLayout.setVisibility(View.GONE);

	}

	/**
	 * 数据请求
	 */
	public void initData() {
		RequestTask.getInstance().doComplainList(this, new OnRequestListener());
	}

	private class OnRequestListener extends
			OnRequestListenerAdapter<ComplainEntity> {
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
			// Only code 1 is handled. Any other code, or a failed request, leaves both layouts
			// untouched.
			if (jsonData.optInt("code") == 1) {
				// 有数据的视图显示
				showOrNot();
				// The data layout is shown before the item count is known. If the array is missing
				// or empty, the else branch hides it again and shows the empty layout.
				ll_showLayout.setVisibility(View.VISIBLE);
				// 取到data部分的jsondata
				JsonData data = jsonData.optJson("data");
				if (data != null && data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JsonData itemData = data.optJson(i);
						String shopName = itemData.optString("store_name");
						String status = itemData.optString("status");
						String date_added = itemData.optString("date_added");
						String description = itemData.optString("description");
						String type = itemData.optString("type");
						// The constructor takes status first and shop name second, which is not
						// the order the fields are read in.
						ComplainEntity complainEntity = new ComplainEntity(
								status, shopName, date_added, description, type);
						// Rows are appended, not replaced, so a second successful response would
						// add to the rows already shown.
						adapter.append(complainEntity);
					}

				}  else {
					// 没有数据的视图显示
					showOrNot();
					ll_noneLayout.setVisibility(View.VISIBLE);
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
