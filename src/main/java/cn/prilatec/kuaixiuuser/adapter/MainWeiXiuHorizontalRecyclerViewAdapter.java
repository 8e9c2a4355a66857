/*
 * Supplies rows for a horizontal shop list on the main screen. Every row shows the bundled
 * placeholder picture whatever the shop data, and a tap opens ShopDetailsActivity with no extras,
 * so the detail screen receives no shop identity from here. The Context used for that is recorded
 * when createView inflates a row.
 */
package cn.prilatec.kuaixiuuser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.ShopDetailsActivity;
import cn.prilatec.kuaixiuuser.entity.ShopEntity;
import cn.prilatec.kuaixiuuser.holder.MainHorizontalRecyclerViewHolder;
import cn.prilatec.kuaixiuuser.holder.base.RecyclerViewHolderBase;

import java.util.List;

public class MainWeiXiuHorizontalRecyclerViewAdapter extends HorizontalRecyclerViewBaseAdapter<ShopEntity> {

	private Context context;

	@Override
	public void showData(RecyclerViewHolderBase viewHolder,final int position, final List<ShopEntity> itemDataList) {
		MainHorizontalRecyclerViewHolder mainRecyclerViewHolder = (MainHorizontalRecyclerViewHolder) viewHolder;
			// No field of the ShopEntity at this position is read.
			mainRecyclerViewHolder.img_product.setImageResource(R.drawable.pic_show);
		
		mainRecyclerViewHolder.mRootRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopDetailsActivity.class);
				context.startActivity(intent);
			}
		});
	}

	// 获取根View
	@Override
	public View createView(ViewGroup viewGroup, int viewType) {
		// Recorded for the click handler in showData, which has no other access to a Context.
		context = viewGroup.getContext();
		return View.inflate(context, R.layout.item_main_weixiu_horizontal_listview,
				null);
	}

	@Override
	public RecyclerViewHolderBase createViewHolder(View view) {
		return new MainHorizontalRecyclerViewHolder(view);
	}

}
