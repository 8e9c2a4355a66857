/*
 * Fills a completed-order row from an OrderEntity, reusing the item_order_one layout. createView
 * caches the child views and context, and showData binds them for each position. The action button
 * is relabelled for evaluating the order and opens CommentActivity with the order id. The row
 * itself opens OrderDetailActivity with flag "3", and the phone icon dials the shop or shows a
 * toast. This holder has no selection listener, so it handles every action itself.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.CommentActivity;
import cn.prilatec.kuaixiuuser.activity.OrderDetailActivity;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.OrderEntity;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;

import com.veldedor.common.utils.FunctionUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.holder.ViewHolderBase;

/**
 * Row of the 已完成 order list. It reuses item_order_one and turns the cancel button into an
 * evaluate-order button.
 */
@SuppressLint("InflateParams")
public class OrderListviewHolderThree extends ViewHolderBase<OrderEntity> {
	private ImageView image_shop_logo;
	private TextView tv_shop_name;
	private TextView tv_product_name;
	private TextView tv_order_mumber;
	private ImageView image_phone;
	/**
	 * Same view id as the cancel button in the shared layout; in this holder showData relabels it
	 * and points it at the evaluation screen.
	 */
	private Button btn_cancle_order;
	private Context context;
	private LinearLayout mLinearLayout;
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_order_one, null);
		image_shop_logo = (ImageView) view.findViewById(R.id.image_shop_logo);
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
		tv_order_mumber = (TextView) view.findViewById(R.id.tv_order_mumber);
		btn_cancle_order = (Button) view.findViewById(R.id.btn_cancle_order);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		image_phone = (ImageView) view.findViewById(R.id.image_phone);
		return view;
	}

	@Override
	public void showData(int position, final OrderEntity itemData) {
		if (itemData.getImage_url() != null && itemData.getImage_url().length() > 0) {
			ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT + itemData.getUrl() + itemData.getImage_url(),
					image_shop_logo, 0);
		} else {
			image_shop_logo.setImageResource(R.drawable.pic_default_shopping);
		}
		tv_shop_name.setText(itemData.getShop_name());
		tv_product_name.setText("维修产品:" + itemData.getAppliance_name() + "  " + itemData.getProduct());
		tv_order_mumber.setText("订单号: " + itemData.getOrder_sn());
		// The label is set on every bind rather than once in createView; the result is the same,
		// since every row of this holder shows this text.
		btn_cancle_order.setText("订单评价");
		btn_cancle_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("order_id", itemData.getOrder_id());
				intent.putExtras(bundle);
				// The evaluation screen receives only the order id, with no phone or flag.
				intent.setClass(context, CommentActivity.class);
				context.startActivity(intent);
			}
		});
		mLinearLayout.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("order_id", itemData.getOrder_id());
		     	bundle.putString("shop_phone", itemData.getPhone());
		     	// Flag "3" separates this detail request from OrderListviewHolderTwo, which sends
		     	// "2", and OrderListviewHolderOne, which sends no flag.
		     	bundle.putString("flag", "3");
		     	intent.putExtras(bundle);
				intent.setClass(context, OrderDetailActivity.class);
				context.startActivity(intent);
			}
		});
		image_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The literal text "null" is treated as no number, so a toast is shown instead of
				// opening the dialer.
				if(!itemData.getPhone().equals("null")){
					FunctionUtils.jump2PhoneView(context, itemData.getPhone());
				}else{
					ToastUtils.show(context, "号码为空");
				}
			}
		});
	}
}
