package cn.prilatec.kuaixiuuser.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.holder.base.RecyclerViewHolderBase;

/**
 * Holder for horizontal RecyclerView items. Views are looked up once in the constructor and
 * exposed as public fields for the adapter to fill.
 */
public class MainWeiXiuHorizontalRecyclerViewHolder extends RecyclerViewHolderBase {

	public ImageView img_product;
	
	public RelativeLayout mRootRelativeLayout;


	public MainWeiXiuHorizontalRecyclerViewHolder(View itemView) {
		super(itemView);
		img_product=(ImageView) itemView.findViewById(R.id.img_product);
		mRootRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);
		
	}

}
