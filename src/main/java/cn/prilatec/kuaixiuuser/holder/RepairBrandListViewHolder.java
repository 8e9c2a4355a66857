/*
 * Lists one brand name per row of item_classify_listview. When a row is tapped, the chosen brand's
 * name and category id are stored in static fields of Constants and RepairBrandActivity is closed
 * through AppManager. The choice therefore survives the list screen as shared static state rather
 * than being returned as a result.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.RepairBrandActivity;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;

import com.veldedor.functions.holder.ViewHolderBase;
import com.veldedor.utils.AppManager;

/**
 * 维修品牌选择界面
 * 
 */
@SuppressLint("InflateParams")
public class RepairBrandListViewHolder extends ViewHolderBase<ClassifyingEntity> {
	private TextView tv_repairBrand;
	private LinearLayout mRepairLinearLayout;
	private Context context;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_classify_listview, null);
		tv_repairBrand = (TextView) view.findViewById(R.id.tv_title);
		mRepairLinearLayout = (LinearLayout) view.findViewById(R.id.ll_second_classifying);
		// Colour and size are fixed once at creation, because every row looks the same;
		// TextView.setTextSize(float) reads 14 as sp.
		tv_repairBrand.setTextColor(Color.BLACK);
		tv_repairBrand.setTextSize(14);
		return view;
	}

	@Override
	public void showData(int position, final ClassifyingEntity itemData) {
		tv_repairBrand.setText(itemData.getName());
		//品牌数据的传递  并finish该品牌的activity
		mRepairLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are written before killActivity, so they are already in place by the
				// time RepairBrandActivity closes; a second tap simply overwrites them.
				Constants.CLASS = itemData.getName();
				Constants.CLASS_ID = itemData.getCategory_id();
				AppManager.getInstance().killActivity(RepairBrandActivity.class);
			}
		});
	}
}
