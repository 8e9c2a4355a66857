/*
 * Offers two fixed service modes, in-shop service and on-site repair, as a list. onCreate binds an
 * adapter that uses RepairServiceListViewHolder. getdata then appends one ClassifyingEntity for
 * each mode from a local array, so no network call is made.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;
import cn.prilatec.kuaixiuuser.holder.RepairServiceListViewHolder;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.functions.holder.ListViewDataAdapter;

public class ServiceActivity extends BaseActivity {
	@ViewInject(R.id.list_shop)
	private ListView list_repairService;
	/**
	 * After onCreate it holds exactly the two entries from getdata's array, in array order.
	 */
	private ListViewDataAdapter<ClassifyingEntity> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("服务方式", true);
		setContentView(R.layout.activity_collect);
		ViewUtils.inject(this);
		initShopListView();
		getdata();
	}

	/**
	 * Has to run after initShopListView, because it appends to mAdapter, which is null until that
	 * method creates it.
	 */
	private void getdata() {
		String modes[] = { "到店服务", "上门维修" };
		for (int i = 0; i < modes.length; i++) {
			// The id is the array index as a string, so the first mode gets "0" and the second
			// "1"; reordering modes changes which id each mode carries.
			ClassifyingEntity entity = new ClassifyingEntity(i + "", modes[i]);
			mAdapter.append(entity);
		}

	}

	private void initShopListView() {
		mAdapter = new ListViewDataAdapter<ClassifyingEntity>();
		mAdapter.setViewHolderClass(this, RepairServiceListViewHolder.class);
		list_repairService.setAdapter(mAdapter);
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
