/*
 * Binds one shop row from a MinJianListEntity: name, star level, grade and order count. Both click
 * handlers pass the entity id as the "shop_id" extra. The order button opens WriteOrderActivity,
 * and a tap on the row root opens ShopDetailsActivity. The context comes from the inflater in
 * createView, which must run before showData.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.ShopDetailsActivity;
import cn.prilatec.kuaixiuuser.activity.WriteOrderActivity;
import cn.prilatec.kuaixiuuser.entity.MinJianListEntity;

import com.veldedor.functions.holder.ViewHolderBase;

public class MinJianDetialViewHolder extends ViewHolderBase<MinJianListEntity> {

	private Context context;

	private TextView tv_name, tv_star, tv_favour, tv_times;
	private Button btn_order;
	private RelativeLayout rl_root;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_minjian, null);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_star = (TextView) view.findViewById(R.id.tv_star);
		tv_favour = (TextView) view.findViewById(R.id.tv_favour);
		tv_times = (TextView) view.findViewById(R.id.tv_total);
		btn_order = (Button) view.findViewById(R.id.bt_order);
		rl_root = (RelativeLayout) view.findViewById(R.id.rl_itme);
		return view;
	}

	@Override
	public void showData(int position, final MinJianListEntity itemData) {
		// The literal string "null" shows a placeholder shop name.
		if (!itemData.getName().equals("null")) {
			tv_name.setText(itemData.getName());
		} else {
			tv_name.setText("店铺名称为空");
		}
		tv_star.setText(itemData.getLevel() + "星" );
		tv_favour.setText(itemData.getGrade() );
		tv_times.setText(itemData.getOrder_num());

		// Handlers are replaced on every bind, so a recycled view opens the shop of the item it
		// currently shows.
		btn_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("shop_id", itemData.getId() );
				intent.putExtras(bundle);
				intent.setClass(context, WriteOrderActivity.class);
				context.startActivity(intent);
			}
		});
		rl_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(context, ShopDetailsActivity.class);
				bundle.putString("shop_id", itemData.getId() );
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
	}
}
