/*
 * Shows a fixed list of four complaint topics in a list view. onCreate sets the title bar,
 * inflates the layout, injects the views, builds the adapter and then fills it. The analytics
 * agent is told of each pause and resume.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;
import cn.prilatec.kuaixiuuser.holder.CompainTitleListViewHolder;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.functions.holder.ListViewDataAdapter;

/**
 * 投诉主题
 */
public class ComplainTitleActivity extends BaseActivity {
	@ViewInject(R.id.list_shop)
	private ListView list_title;
	private ListViewDataAdapter<ClassifyingEntity> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("投诉主题", true);
		setContentView(R.layout.activity_collect);
		ViewUtils.inject(this);
		// The adapter has to exist before getdata runs, because getdata appends to mAdapter, which
		// is null until initShopListView sets it.
		initShopListView();
		getdata();
	}

	private void getdata() {

		String[] titles = new String[] { "技术水平", "服务态度", "服务质量", "服务速度" };
		for (int i = 0; i < titles.length; i++) {
			// Each entity takes its array index as a string id, so "技术水平" gets "0" and "服务速度" gets
			// "3".
			ClassifyingEntity entity = new ClassifyingEntity(i + "", titles[i]);
			mAdapter.append(entity);
		}
	}

	private void initShopListView() {
		mAdapter = new ListViewDataAdapter<ClassifyingEntity>();
		mAdapter.setViewHolderClass(this, CompainTitleListViewHolder.class);
		list_title.setAdapter(mAdapter);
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
