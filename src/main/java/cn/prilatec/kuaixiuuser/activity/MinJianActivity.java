/*
 * Shows a list of shops for one city, loaded by RequestTask.getMianJian with the city id, an order
 * field, a sort direction and the search text. onCreate builds the search title bar before the
 * content view, registers on the EventBus, labels the city, and then calls initView and initData
 * in that order. Toggling either filter header, running a search, or receiving a SELECTED_ADDRESS
 * event changes the query state, empties the adapter and requests again. The response listener
 * only appends rows, so every reload depends on the adapter having been emptied first.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.MinJianListEntity;
import cn.prilatec.kuaixiuuser.event.Event;
import cn.prilatec.kuaixiuuser.event.EventType;
import cn.prilatec.kuaixiuuser.holder.MinJianDetialViewHolder;
import cn.prilatec.kuaixiuuser.request.RequestTask;
import cn.prilatec.kuaixiuuser.widget.SearchEditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.common.utils.StringUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.eventbus.EventBus;
import com.veldedor.functions.holder.ListViewDataAdapter;
import com.veldedor.functions.request.JsonData;
import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.impl.OnRequestListenerAdapter;

import java.net.URLEncoder;
import java.util.Map;

public class MinJianActivity extends BaseActivity implements SearchEditText.OnSearchClickListener {
	
	@ViewInject(R.id.linearLayout1)
	private LinearLayout mFilterBar;
	@ViewInject(R.id.tv_search_title01)
	private TextView tv_title01;
	@ViewInject(R.id.tv_search_title02)
	private TextView tv_title02;
	@ViewInject(R.id.tv_search_title03)
	private TextView tv_title03;
	@ViewInject(R.id.rl_search_title01)
	private RelativeLayout rl_order;
	@ViewInject(R.id.rl_search_title02)
	private RelativeLayout rl_sort;
	@ViewInject(R.id.image_down01)
	private ImageView image_title01;
	@ViewInject(R.id.image_down02)
	private ImageView image_title02;

	private String city;
	private String city_id;
	/**
	 * order and sort are sent with every request. type_order and type_sort record which half of
	 * each toggle is active as "0" or "1", and that choice also decides the arrow drawable.
	 */
	private String order = "level";
	private String sort = "ASC";
	private String type_order = "0";
	private String type_sort = "0";
	@ViewInject(R.id.list_shop)
	private ListView list_shop;

	/**
	 * Filled only by OnMianJianRequestListener.onDone appending rows. Every caller of initData
	 * runs removeAll first.
	 */
	private ListViewDataAdapter<MinJianListEntity> mshopAdapter;
	private SearchEditText mSearchEditText;
	private TextView mLocationTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTitleBar must run first: it assigns mSearchEditText and mLocationTextView, which are
		// not @ViewInject fields and are needed by the label code below and by initData.
		View titleBarView = initTitleBar();
		setTitleView(titleBarView);
		setContentView(R.layout.activtiy_minjian);
		ViewUtils.inject(this);
		// Registration is paired with unregister in onDestroy. Until then, onEventMainThread
		// receives posted events even while the screen is paused.
		EventBus.getDefault().register(this);

		city = getTextFromBundle("city");
		// city only feeds the label; city_id is the value initData sends.
		city_id = getTextFromBundle("city_id");
		// Label rule: remove every "市". Otherwise a name longer than 3 characters becomes its
		// first 2 characters plus "...", so a 5-character name shows 2 characters and "...". The
		// home screen passes no city before a location has named one.
		if (city != null && city.contains("市")) {
			mLocationTextView.setText(city.replace("市", ""));
		} else {
			if (city != null && city.length() > 3) {
				mLocationTextView.setText(city.substring(0, 2) + "...");
			} else {
				mLocationTextView.setText(city);
			}
		}
		mFilterBar.setVisibility(View.VISIBLE);
		// initView must come before initData, because the response listener appends into
		// mshopAdapter and would find it null otherwise.
		initView();
		initData();
	}

	private View initTitleBar() {
		View titleBarView = View.inflate(context, R.layout.view_search_titlebar_one, null);
		mSearchEditText = (SearchEditText) titleBarView.findViewById(R.id.search_et);
		mSearchEditText.setOnSearchClickListener(this);

		LinearLayout locationLayout = (LinearLayout) titleBarView.findViewById(R.id.ll_location);
		RelativeLayout rl_back = (RelativeLayout) titleBarView.findViewById(R.id.rl_back);
		locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Tapping the city label opens province selection; a SELECTED_ADDRESS event later updates
		// this label.
		mLocationTextView = (TextView) titleBarView.findViewById(R.id.tv_location);
		mLocationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(SelectProvinceActivity.class);
			}
		});

		return titleBarView;
	}

	@OnClick({ R.id.rl_search_title01, R.id.rl_search_title02 })
	public void onClick(View v) {
		// Each header flips between two states. Title 01 alternates level (down arrow) and grade
		// (up arrow); title 02 alternates ASC (down) and DESC (up). For example, two taps on title
		// 01 go level to grade and back to level. The current search text is kept across toggles.
		switch (v.getId()) {

		case R.id.rl_search_title01:
			if (type_order.equals("0")) {
				type_order = "1";
				order = "grade";
				image_title01.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_up));
				// The list is cleared before refetching, because onDone appends; without this the
				// new results would follow the old ones.
				mshopAdapter.removeAll();
				initData();
			} else if (type_order.equals("1")) {
				type_order = "0";
				order = "level";
				image_title01.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_down));
				mshopAdapter.removeAll();
				initData();
			}
			break;
		case R.id.rl_search_title02:
			if (type_sort.equals("0")) {
				type_sort = "1";
				sort = "DESC";
				image_title02.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_up));
				mshopAdapter.removeAll();
				initData();
			} else if (type_sort.equals("1")) {
				type_sort = "0";
				sort = "ASC";
				image_title02.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_down));
				mshopAdapter.removeAll();
				initData();
			}
			break;
		}
	}

	public void initView() {
		mshopAdapter = new ListViewDataAdapter<MinJianListEntity>();
		mshopAdapter.setViewHolderClass(this, MinJianDetialViewHolder.class);
		list_shop.setAdapter(mshopAdapter);
	}

	public void initData() {
		// The search text is trimmed and URL-encoded. An empty box, as on the first load, sends an
		// empty keyword string.
		RequestTask.getInstance().getMianJian(this, city_id, order, sort, URLEncoder.encode(mSearchEditText.getText().toString().trim()),
				new OnMianJianRequestListener());
	}

	private class OnMianJianRequestListener extends OnRequestListenerAdapter<MinJianListEntity> {
		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
		}

		@Override
		public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);

			// Only code 1 is handled. Any other code or a failed request leaves the list as it
			// was, which after removeAll means empty.
			JsonData jsonData = JsonData.create(response);
			int code = jsonData.optInt("code");
			if (code == 1) {
				JsonData data = jsonData.optJson("data");
				if (data != null && data.length() >= 0) {
					// Each element of the data array becomes one entity from its id, store_name,
					// level, grade and order_num strings, appended in server order; an empty array
					// adds nothing.
					for (int i = 0; i < data.length(); i++) {
						JsonData itemData = data.optJson(i);
						String id = itemData.optString("id");
						String shopName = itemData.optString("store_name");
						String level = itemData.optString("level");
						String grade = itemData.optString("grade");
						String order_num = itemData.optString("order_num");
						MinJianListEntity minJianListEntity = new MinJianListEntity( id,  shopName,  level,  grade,  order_num);
						mshopAdapter.append(minJianListEntity);
					}
				}
			}
		}
	}

	@Override
	public void onSearchClick(String searchText) {
		// With an empty box only a toast is shown; no request is made and the current list stays.
		if (StringUtils.isEmpty(mSearchEditText.getText())) {
			ToastUtils.show(context, "请输入搜索关键字!");
		} else {
			mshopAdapter.removeAll();
			// A search starts again from the default level/ASC ordering and its down arrows.
			order = "level";
			sort = "ASC";
			type_order = "0";
			type_sort = "0";
			image_title01.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_down));
			image_title02.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_down));
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(Event<Map<String, String>> event) {
		// Only SELECTED_ADDRESS is acted on. city and city_id are replaced, the label follows the
		// same rule as in onCreate, and the list reloads with the current order, sort and search
		// text, which, unlike a search, are not reset.
		if (event.getEventType() == EventType.SELECTED_ADDRESS) {
			Map<String, String> areaMap = event.getExtraData();
			city = areaMap.get("city");
			city_id = areaMap.get("city_id");
			if (city.contains("市")) {
				mLocationTextView.setText(city.replace("市", ""));
			} else {
				if (city != null && city.length() > 3) {
					mLocationTextView.setText(city.substring(0, 2) + "...");
				} else {
					mLocationTextView.setText(city);
				}
			}
			mshopAdapter.removeAll();
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so the analytics session covers the
		// visible period.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
