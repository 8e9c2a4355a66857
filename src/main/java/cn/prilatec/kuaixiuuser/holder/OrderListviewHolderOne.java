/*
 * Binds one OrderEntity into each row of an order list using the item_order_one layout. It follows
 * the ViewHolderBase pattern: createView inflates the row once and caches its child views and
 * context, and showData refills them for each position it is given. showData sets the shop logo or
 * a default picture, the shop, product and order-number texts, and then attaches three click
 * handlers. The button reports the row to a listener kept in a static field, the phone icon starts
 * a call, and the row root opens OrderDetailActivity. createView must run before showData, because
 * showData uses the views and context it stores.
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
import cn.prilatec.kuaixiuuser.activity.OrderDetailActivity;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.OrderEntity;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.interfaces.OnListItemSelectListener;

import com.veldedor.common.utils.FunctionUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.holder.ViewHolderBase;

/**
 * Row of the 待处理 order list. It binds an OrderEntity into item_order_one. Inflating with a null
 * parent drops the root's layout params, which is why the lint warning is suppressed.
 */
@SuppressLint("InflateParams")
public class OrderListviewHolderOne extends ViewHolderBase<OrderEntity> {
	private ImageView image_shop_logo;
	private TextView tv_shop_name;
	private TextView tv_product_name;
	private TextView tv_order_mumber;
	private ImageView image_phone;
	private Button btn_cancle_order;
	/**
	 * Taken from the inflater in createView; the click handlers use it to start activities, dial
	 * and show toasts.
	 */
	private Context context;
	private LinearLayout mLinearLayout;
	/**
	 * Static, so one listener is shared by every row of this class and each
	 * setOnListItemSelectListener call replaces it; while it is null, taps on the button do
	 * nothing.
	 */
	private static OnListItemSelectListener<OrderEntity> onListItemSelectListener;
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_order_one, null);
		image_shop_logo = (ImageView) view.findViewById(R.id.image_shop_logo);
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
		tv_order_mumber = (TextView) view.findViewById(R.id.tv_order_mumber);
		btn_cancle_order = (Button) view.findViewById(R.id.btn_cancle_order);
		image_phone = (ImageView) view.findViewById(R.id.image_phone);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		return view;
	}

	@Override
	public void showData(int position, final OrderEntity itemData) {
		// The address is built as image root + entity url + image path. With no image path the
		// default picture is set explicitly, so a reused row does not keep the logo of the order
		// it showed before.
		if (itemData.getImage_url() != null && itemData.getImage_url().length() > 0) {
			ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT + itemData.getUrl() + itemData.getImage_url(),
					image_shop_logo, 0);
		} else {
			image_shop_logo.setImageResource(R.drawable.pic_default_shopping);
		}
		tv_shop_name.setText(itemData.getShop_name());
		tv_product_name.setText("维修产品:" + itemData.getAppliance_name() + " " + itemData.getProduct());
		tv_order_mumber.setText("订单号: " + itemData.getOrder_sn());
		// A fresh listener is attached on each bind and replaces the previous one, so the captured
		// position and itemData belong to the order the row currently shows.
		btn_cancle_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onListItemSelectListener!=null){
					onListItemSelectListener.onListItemSelect(position, itemData);
				}
			}
		});
		image_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A phone stored as the literal text "null" counts as missing, and only a toast is
				// shown.
				if(!itemData.getPhone().equals("null")){
					FunctionUtils.jump2PhoneView(context, itemData.getPhone());
				}else{
					ToastUtils.show(context, "号码为空");
				}
			}
		});
		mLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// OrderDetailActivity gets only the order id and shop phone from this row; no
				// "flag" extra is added, whereas the other two order holders add one.
				bundle.putString("order_id", itemData.getOrder_id());
		     	bundle.putString("shop_phone", itemData.getPhone());
		     	intent.putExtras(bundle);
				intent.setClass(context, OrderDetailActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 取消订单item点击事件
	 * @param onListItemSelectListener
	 */
	public static void setOnListItemSelectListener(
			OnListItemSelectListener<OrderEntity> onListItemSelectListener){
		
		// Writes the static field, so the new listener also takes effect for rows that are already
		// bound.
		OrderListviewHolderOne.onListItemSelectListener = onListItemSelectListener;
	}
}
