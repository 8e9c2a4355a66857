/*
 * Shows each area entry as a 40dp-tall TextView built in code and drives a two-step
 * province-then-city picker. Tapping a province stores its name in Constants.selectedProvinceName
 * and opens SelectCityActivity with the province id and name. Tapping a city joins that stored
 * province name with the city's name and id, publishes an address-selected event, records
 * Constants.CITY_ID and closes the top two activities. A province tap must therefore come before
 * any city tap, or the event carries whatever province name was stored last. Entries of any other
 * area type do nothing on tap.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.activity.SelectCityActivity;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.entity.AreaEntity;
import cn.prilatec.kuaixiuuser.entity.AreaEntity.AreaType;
import cn.prilatec.kuaixiuuser.event.EventFactory;

import com.veldedor.common.utils.ScreenUtils;
import com.veldedor.common.utils.ViewUtils;
import com.veldedor.functions.holder.ViewHolderBase;
import com.veldedor.utils.AppManager;

import java.util.HashMap;
import java.util.Map;

public class SelectAreaListViewHolder extends ViewHolderBase<AreaEntity> {

    private TextView mAreaTextView;
    private Context context;
    
    @Override
    public View createView(LayoutInflater layoutInflater) {
        context = layoutInflater.getContext();
        mAreaTextView = new TextView(context);
        // AbsListView.LayoutParams is used because this view is returned directly as the list row;
        // 40dp is converted to pixels for the device density.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) ScreenUtils.dpToPx(context, 40));
        mAreaTextView.setLayoutParams(layoutParams);
        mAreaTextView.setGravity(Gravity.CENTER_VERTICAL);
        mAreaTextView.setTextColor(Color.BLACK);
        mAreaTextView.setTextSize(14);
        // Only left padding of 10dp is set, so the text starts slightly in from the row's edge.
        ViewUtils.setPadding(mAreaTextView, (int)ScreenUtils.dpToPx(context, 10), 0, 0, 0);
        return mAreaTextView;
    }

    @Override
    public void showData(int position, final AreaEntity itemData) {
        mAreaTextView.setText(itemData.getAreaName());
        mAreaTextView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The intent and bundle are created on every tap, but only the province branch
            	// uses them.
            	Intent intent = new Intent();
				Bundle bundle = new Bundle();
            	if(AreaType.PROVINCE == itemData.getAreaType()) {
            		// Kept in a static field so the later city tap can put it into the event map
            		// under "province".
            		Constants.selectedProvinceName = itemData.getAreaName();
            		
            		//跳转选择市界面
            		intent.setClass(context, SelectCityActivity.class);
            		bundle.putString("provinceId", itemData.getId());
                    bundle.putString("provinceName", itemData.getAreaName());
            		intent.putExtras(bundle);
            		context.startActivity(intent);  
            		
            	} else if(AreaType.CITY == itemData.getAreaType()) {
            		// Receivers of the event get the keys "province", "city" and "city_id".
            		Map<String, String> map = new HashMap<String, String>();
                    map.put("province", Constants.selectedProvinceName);
                    map.put("city", itemData.getAreaName());
                    map.put("city_id", itemData.getId());
                    // Holds the same id that is sent under "city_id" in the map.
                    Constants.CITY_ID = itemData.getId();
                    //发布通知事件
                    EventFactory.sendAddressSelectFinishedEvent(map);
                    //finish选择市
                    AppManager.getInstance().killTopActivity();
                    //finish选择省
                    AppManager.getInstance().killTopActivity();
            	}
            }
        });
    }
}
