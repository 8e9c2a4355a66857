/*
 * Lists every province from the in-memory Constants.provinceList. onCreate binds an adapter that
 * draws rows with SelectAreaListViewHolder. It then copies each province into the adapter as an
 * AreaEntity of type PROVINCE, with no request and no filtering.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.entity.AreaEntity;
import cn.prilatec.kuaixiuuser.holder.SelectAreaListViewHolder;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.functions.holder.ListViewDataAdapter;

public class SelectProvinceActivity extends BaseActivity {
    private ListViewDataAdapter<AreaEntity> mProvinceAdapter;
    @ViewInject(R.id.lv_area)
    private ListView mProvinceListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("选择省份", true);
        setContentView(R.layout.activity_select_area);
        ViewUtils.inject(this);
        initProvinceListView();
        getData();
    }
   
    private void initProvinceListView() {
        mProvinceAdapter = new ListViewDataAdapter<AreaEntity>();
        mProvinceAdapter.setViewHolderClass(this, SelectAreaListViewHolder.class);
        mProvinceListView.setAdapter(mProvinceAdapter);
    }
    
    /**
     * Keeps the order of provinceList and passes each id and name through unchanged; an empty list
     * gives an empty screen.
     */
    private void getData() {
    	for (int i = 0; i < Constants.provinceList.size(); i++) {
		    String name = Constants.provinceList.get(i).getName();
		    String id = Constants.provinceList.get(i).getId();
		   AreaEntity provinceEntity= new AreaEntity(id,name, AreaEntity.AreaType.PROVINCE);
		   mProvinceAdapter.append(provinceEntity);
    	}
    }
    /**
     * Pause and resume are forwarded to the analytics agent so it can track when this screen is on
     * display.
     */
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
