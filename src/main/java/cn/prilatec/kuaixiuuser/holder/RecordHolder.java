/*
 * Shows one repair-record row from an OrderEntity using the item_order layout, which has a call
 * icon and a complain text rather than the order holders' button. showData sets the logo or a
 * default picture, the shop name with a fallback text, and the product and order number. It then
 * wires three handlers: the row opens RecordDetailActivity, the call icon dials the shop, and the
 * complain text opens ComplainActivity. createView must run first, because showData and the
 * handlers use the views and context it stores.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.ComplainActivity;
import cn.prilatec.kuaixiuuser.activity.RecordDetailActivity;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.OrderEntity;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;

import com.veldedor.common.utils.FunctionUtils;
import com.veldedor.common.utils.ToastUtils;
import com.veldedor.functions.holder.ViewHolderBase;

/**
 * 维修记录
 * Uses item_order, a different layout from the order holders, with a call icon and a complain
 * text instead of a button.
* @ClassName: RecordHolder 
*
 */
@SuppressLint("InflateParams")
public class RecordHolder extends ViewHolderBase<OrderEntity> {
	private ImageView image_shop_logo;
	private TextView tv_shop_name;
	private TextView tv_product_name;
	private TextView tv_order_mumber;
	/**
	 * Call icon in item_order; it takes the place of the phone image used by the order holders.
	 */
	private ImageView img_call;
	private TextView tv_complain;
	private LinearLayout mLinearLayout;
	private Context context;
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_order, null);
		
		image_shop_logo = (ImageView) view.findViewById(R.id.image_shop_logo);
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
		tv_order_mumber = (TextView) view.findViewById(R.id.tv_order_mumber);
		img_call = (ImageView) view.findViewById(R.id.img_call);
		// The complain text has the id tv_complain_record in item_order.
		tv_complain = (TextView) view.findViewById(R.id.tv_complain_record);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		return view;
	}

	@Override
	public void showData(int position,final OrderEntity itemData) {
		if (itemData.getImage_url() != null && itemData.getImage_url().length() > 0) {
			ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT + itemData.getUrl() + itemData.getImage_url(),
					image_shop_logo, 0);
		} else {
			image_shop_logo.setImageResource(R.drawable.pic_default_shopping);
		}
		// A shop name sent as the literal text "null" is replaced with a placeholder text, so the
		// row never shows the word null.
		if(!itemData.getShop_name().equals("null")){
			tv_shop_name.setText(itemData.getShop_name());
		}else{
			tv_shop_name.setText("店铺名称为空");
		}
		tv_product_name.setText("维修产品:" + itemData.getAppliance_name() + "  " + itemData.getProduct());
		tv_order_mumber.setText("订单号: " + itemData.getOrder_sn());
		
		mLinearLayout.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// RecordDetailActivity reads the phone under the key "phone", not the "shop_phone"
				// key the order holders use for OrderDetailActivity.
				bundle.putString("order_id", itemData.getOrder_id());
		     	bundle.putString("shop_id", itemData.getShop_id());
		     	bundle.putString("phone", itemData.getPhone());
		     	intent.putExtras(bundle);
				intent.setClass(context, RecordDetailActivity.class);
				context.startActivity(intent);
			}
		});
		//打电话
		img_call.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The literal text "null" counts as no number, so a toast is shown in place of the
				// dialer.
				if(!itemData.getPhone().equals("null")){
					FunctionUtils.jump2PhoneView(context, itemData.getPhone());
				}else{
					ToastUtils.show(context, "号码为空");
				}
			}
		});
		//维修记录中投诉
		tv_complain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// ComplainActivity receives the order number, shop id, order id, phone and
				// favourite state, all taken from the same bound entity.
				bundle.putString("order_sn", itemData.getOrder_sn());
		     	bundle.putString("shop_id", itemData.getShop_id());
		     	bundle.putString("order_id", itemData.getOrder_id());
		     	bundle.putString("phone", itemData.getPhone());
		     	bundle.putString("is_favorite", itemData.getIs_favorite());
		     	intent.putExtras(bundle);
				intent.setClass(context, ComplainActivity.class);
				context.startActivity(intent);
			}
		});
	}
}
