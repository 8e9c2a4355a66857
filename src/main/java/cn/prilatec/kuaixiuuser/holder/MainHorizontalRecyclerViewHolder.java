/*
 * Gives an adapter's showData direct fields for one item's image, title, content and root; each id
 * must exist in the item layout or the matching field stays null.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.holder.base.RecyclerViewHolderBase;

/**
 * Holder for horizontal RecyclerView items. Views are looked up once in the constructor and
 * exposed as public fields for the adapter to fill.
 */
public class MainHorizontalRecyclerViewHolder extends RecyclerViewHolderBase {

	public ImageView img_product;

	public TextView tv_title, tv_content;
	
	/**
	 * Cast to RelativeLayout, so rl_root must be a RelativeLayout in the item layout or the
	 * constructor throws ClassCastException.
	 */
	public RelativeLayout mRootRelativeLayout;


	public MainHorizontalRecyclerViewHolder(View itemView) {
		super(itemView);
		img_product=(ImageView) itemView.findViewById(R.id.img_product);
		tv_title = (TextView) itemView.findViewById(R.id.tv_title);
		tv_content = (TextView) itemView.findViewById(R.id.tv_content);
		mRootRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);
		
	}

}
