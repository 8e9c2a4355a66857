/*
 * Binds an in-progress order row from an OrderEntity into the item_order_one layout shared with
 * the other order holders. createView caches the child views and context, and showData fills the
 * texts and the logo or a default picture. The button is relabelled for complaining about the
 * shop, and a tap hands the position and item to a listener held in a static field, so the screen
 * that sets the listener decides what happens. A tap on the row opens OrderDetailActivity with the
 * most extras of any order holder, and the phone icon dials the shop or shows a toast.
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

import com.lidroid.xutils.util.LogUtils;
import com.veldedor.common.utils.FunctionUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.holder.ViewHolderBase;

/**
 * Row of the 进行中 order list. It uses the same layout as the others, with the button relabelled to
 * complain about the shop.
 */
@SuppressLint("InflateParams")
public class OrderListviewHolderTwo extends ViewHolderBase<OrderEntity> {
	private ImageView image_shop_logo;
	private TextView tv_shop_name;
	private TextView tv_product_name;
	private TextView tv_order_mumber;
	private ImageView image_phone;
	private Button btn_cancle_order;
	private Context context;
	private LinearLayout mLinearLayout;
	/**
	 * Static and shared by every instance; set through setOnListItemSelectListener, and while it
	 * is null the complain button does nothing.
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
		if (itemData.getImage_url() != null && itemData.getImage_url().length() > 0) {
			ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT + itemData.getUrl() + itemData.getImage_url(),
					image_shop_logo, 0);
		} else {
			image_shop_logo.setImageResource(R.drawable.pic_default_shopping);
		}
		tv_shop_name.setText(itemData.getShop_name());
		tv_product_name.setText("维修产品:" + itemData.getAppliance_name() + " " + itemData.getProduct());
		tv_order_mumber.setText("订单号: " + itemData.getOrder_sn());
		// The label is applied on each bind; the complaint action itself is left entirely to the
		// registered listener.
		btn_cancle_order.setText("投诉商家");
		// The listener receives the position and entity captured by this bind, so it must not
		// assume that the list has stayed unchanged since.
		btn_cancle_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onListItemSelectListener!=null){
					onListItemSelectListener.onListItemSelect(position, itemData);
				}
			}
		});
		mLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("order_id", itemData.getOrder_id());
		     	bundle.putString("shop_phone", itemData.getPhone());
		     	// Besides the id and phone, the detail screen gets the favourite state, order
		     	// number, shop id and flag "2", which is more than OrderListviewHolderOne or
		     	// OrderListviewHolderThree pass.
		     	bundle.putString("is_favorite", itemData.getIs_favorite());
		     	bundle.putString("order_sn", itemData.getOrder_sn());
		     	bundle.putString("shop_id", itemData.getShop_id());
		     	// The phone number is logged before the detail screen is launched.
		     	LogUtils.i("手机号："+itemData.getPhone());
		     	bundle.putString("flag", "2");
		     	intent.putExtras(bundle);
				intent.setClass(context, OrderDetailActivity.class);
				context.startActivity(intent);
			}
		});
		image_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A phone stored as the text "null" is handled as absent, and only a toast is
				// shown.
				if(!itemData.getPhone().equals("null")){
					FunctionUtils.jump2PhoneView(context, itemData.getPhone());
				}else{
					ToastUtils.show(context, "号码为空");
				}
			}
		});
	}

	/**
	 * 投诉商家点击事件
	 * @param onListItemSelectListener
	 */
	public static void setOnListItemSelectListener(
			OnListItemSelectListener<OrderEntity> onListItemSelectListener) {
		
		// Replaces the static listener, so the change reaches every row of this class, including
		// rows already on screen.
		OrderListviewHolderTwo.onListItemSelectListener = onListItemSelectListener;
	}
}
