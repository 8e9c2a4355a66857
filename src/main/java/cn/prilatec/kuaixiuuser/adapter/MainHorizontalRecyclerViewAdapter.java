/*
 * Binds each review entry to a row of a horizontal list and opens its detail screen on tap.
 * createView inflates the row and records the parent's Context, createViewHolder wraps the row in
 * a MainHorizontalRecyclerViewHolder, and showData fills that holder from the entry at the given
 * position. The click handler reads the recorded Context, so a row must have been created through
 * createView before its click can start an activity.
 */
package cn.prilatec.kuaixiuuser.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.TanDetailActivity;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.UserTanEntity;
import cn.prilatec.kuaixiuuser.holder.MainHorizontalRecyclerViewHolder;
import cn.prilatec.kuaixiuuser.holder.base.RecyclerViewHolderBase;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;

import java.util.List;

public class MainHorizontalRecyclerViewAdapter extends HorizontalRecyclerViewBaseAdapter<UserTanEntity> {

	/**
	 * Taken from the parent in createView and later used by the click handlers to start
	 * activities; it is null until a view has been created.
	 */
	private Context context;

	@Override
	public void showData(RecyclerViewHolderBase viewHolder,final int position, final List<UserTanEntity> itemDataList) {
		MainHorizontalRecyclerViewHolder mainRecyclerViewHolder = (MainHorizontalRecyclerViewHolder) viewHolder;
		// A picture path that is null or empty falls back to the bundled placeholder; otherwise
		// the image URL is the root plus the entry's url and pic_url joined with no separator.
		if (itemDataList.get(position).getPic_url() != null
				&& itemDataList.get(position).getPic_url().length() > 0) {
			ImageDisplayer.getInstance().displayImageWithRadius(
					Url.IMAGR_ROOT + itemDataList.get(position).getUrl()
							+ itemDataList.get(position).getPic_url(), mainRecyclerViewHolder.img_product);
		} else {
			mainRecyclerViewHolder.img_product.setImageResource(R.drawable.pic_show);
		}
		// Names over 16 characters are cut to 16 plus an ellipsis, so a 20-character name shows as
		// 19 characters; the review text below is cut the same way at 7.
		if(itemDataList.get(position).getShop_name().length()>16){
			mainRecyclerViewHolder.tv_title.setText(itemDataList.get(position).getShop_name().substring(0,16) + "...");
		}else{
			mainRecyclerViewHolder.tv_title.setText(itemDataList.get(position).getShop_name());
		}
		if(itemDataList.get(position).getAssess_content().length()>7){
			mainRecyclerViewHolder.tv_content.setText(itemDataList.get(position).getAssess_content().substring(0,7) + "...");
		}else{
			mainRecyclerViewHolder.tv_content.setText(itemDataList.get(position).getAssess_content());
		}
		mainRecyclerViewHolder.mRootRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entry is read from the list again at click time, using the position captured
				// when the row was bound.
				Intent intent = new Intent(context, TanDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tan_id", itemDataList.get(position).getId());
				bundle.putString("is_upvote", itemDataList.get(position).getIs_upvote());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
	}

	// 获取根View
	@Override
	public View createView(ViewGroup viewGroup, int viewType) {
		context = viewGroup.getContext();
		return View.inflate(context, R.layout.item_main_horizontal_listview,
				null);
	}

	@Override
	public RecyclerViewHolderBase createViewHolder(View view) {
		return new MainHorizontalRecyclerViewHolder(view);
	}

}
