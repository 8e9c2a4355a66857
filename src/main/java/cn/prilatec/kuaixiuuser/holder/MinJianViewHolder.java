package cn.prilatec.kuaixiuuser.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.ShopDetailsActivity;
import cn.prilatec.kuaixiuuser.entity.MinJianEntity;

import com.veldedor.functions.holder.ViewHolderBase;

/**
 * Binds one grid tile from a MinJianEntity. It shows the name, colours the tile by its position,
 * and opens ShopDetailsActivity with the entity id as "shop_id" when tapped. createView must run
 * first, since showData uses the context and views it caches.
 */
public class MinJianViewHolder extends ViewHolderBase<MinJianEntity> {

	private Context context;
	private LinearLayout ll_item;
	private TextView tv_name;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_grid_minjian, null);
		ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		return view;
	}

	@Override
	public void showData(int position, final MinJianEntity itemData) {
		// The literal string "null" shows a placeholder name.
		if (!itemData.getName().equals("null")) {
			tv_name.setText(itemData.getName());
		} else {
			tv_name.setText("名称为空");
		}
		// Positions 0 to 5 each get their own main colour. From 6 up no colour is set, so the tile
		// keeps whatever background it already had.
		if (position == 0) {
			tv_name.setBackgroundColor(context.getResources().getColor(
					R.color.main_one));
		} else if (position == 1) {
			tv_name.setBackgroundColor(context.getResources().getColor(
					R.color.main_two));
		} else if (position == 2) {
			tv_name.setBackgroundColor(context.getResources().getColor(
					R.color.main_three));
		} else if (position == 3) {
			tv_name.setBackgroundColor(context.getResources().getColor(
					R.color.main_four));
		} else if (position == 4) {
			tv_name.setBackgroundColor(context.getResources().getColor(
					R.color.main_fife));
		} else if (position == 5) {
			tv_name.setBackgroundColor(context.getResources().getColor(
					R.color.main_six));
		}
		// Set on every bind, so a recycled tile opens the shop it now shows.
		ll_item.setOnClickListener(new View.OnClickListener() {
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
