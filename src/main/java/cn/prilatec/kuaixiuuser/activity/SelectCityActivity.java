/*
 * Lists the cities of one province, taken from the in-memory Constants.cityList rather than from a
 * request. onCreate reads the province id and name from the launch bundle and shows the name as a
 * highlighted label in the header container. It then binds an adapter that uses
 * SelectAreaListViewHolder and fills it by filtering cityList on the province id.
 */
package cn.prilatec.kuaixiuuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.entity.AreaEntity;
import cn.prilatec.kuaixiuuser.holder.SelectAreaListViewHolder;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.veldedor.functions.holder.ListViewDataAdapter;

public class SelectCityActivity extends BaseActivity {
    /**
     * Compared with each city's getRes_province_id(); cities with any other province id are left
     * out.
     */
    private String provinceId;
    private String provinceName;
    private ListViewDataAdapter<AreaEntity> mCityAdapter;
    @ViewInject(R.id.lv_area)
    private ListView mCityListView;
    @ViewInject(R.id.ll_selected_area_container)
    private LinearLayout mSelectedAreaContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("选择城市", true);
        setContentView(R.layout.activity_select_area);
        ViewUtils.inject(this);
        provinceId=getTextFromBundle("provinceId");
        provinceName=getTextFromBundle("provinceName");
        initView();
        initCityListView();
        getData();
    }
    /**
     * Clearing the container first means it holds only the one province label, even if this runs
     * again.
     */
    private void initView() {
        mSelectedAreaContainer.removeAllViews();
        View view=View.inflate(context, R.layout.view_selected_area, null);
        TextView selectedAreaTextView=(TextView) view.findViewById(R.id.tv_selected_area);
        selectedAreaTextView.setText(provinceName);
        selectedAreaTextView.setBackgroundColor(getResources().getColor(R.color.line));
        mSelectedAreaContainer.addView(view);
    }
    private void initCityListView() {
        mCityAdapter = new ListViewDataAdapter<AreaEntity>();
        mCityAdapter.setViewHolderClass(this, SelectAreaListViewHolder.class);
        mCityListView.setAdapter(mCityAdapter);
    }
    /**
     * Walks cityList in order, so the cities keep that order and each becomes an AreaEntity of
     * type CITY. If nothing matches, or the list is empty, the adapter stays empty and no rows are
     * shown.
     */
    private void getData() {
    	for (int i = 0; i < Constants.cityList.size(); i++) {
    	    if(provinceId.equals(Constants.cityList.get(i).getRes_province_id())){
    		String name_city = Constants.cityList.get(i).getName();
    		String id_city = Constants.cityList.get(i).getId();
    		AreaEntity cityEntity = new AreaEntity(id_city,name_city, AreaEntity.AreaType.CITY);
    		mCityAdapter.append(cityEntity);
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
