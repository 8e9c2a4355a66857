/*
 * Binds a shop to a list row showing its logo, name, star level, grade and completed-order count,
 * and opens ShopDetailsActivity for that shop when the row is tapped. The logo address joins
 * Url.IMAGR_ROOT, the entity's url and its image name, falling back to a bundled picture when
 * there is no image name. A missing level is shown as one star.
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
import cn.prilatec.kuaixiuuser.activity.ShopDetailsActivity;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.ShopEntity;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;

import com.veldedor.functions.holder.ViewHolderBase;

@SuppressLint("InflateParams")
public class ShopListviewHolder extends ViewHolderBase<ShopEntity> {

	private Context context;
	private ImageView image_shop_logo;
	private TextView tv_shop_name,tv_shop_grade,tv_order_number,tv_bar;
	private LinearLayout mRootLinearLayout;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		// Inflated with a null parent, so the root's layout_ attributes from the XML are not
		// applied.
		View view = layoutInflater.inflate(R.layout.item_repair, null);
		image_shop_logo = (ImageView) view.findViewById(R.id.image_shop_logo);
		tv_bar = (TextView) view.findViewById(R.id.tv_shop_bar);
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		tv_shop_grade = (TextView) view.findViewById(R.id.tv_shop_grade);
		tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
		mRootLinearLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		return view;
	}

	@Override
	public void showData(int position, final ShopEntity itemData) {
		// The else branch resets the picture, so a reused row with no image does not keep the
		// previous shop's logo.
		if (itemData.getImage() != null && itemData.getImage().length() > 0) {
			ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT + itemData.getUrl() + itemData.getImage(), image_shop_logo, 0);
		} else {
			image_shop_logo.setImageResource(R.drawable.pic_default_shopping);
		}
		tv_shop_name.setText(itemData.getName());
		// A level of "3" is shown as "3星"; a null or empty level falls back to "1星".
		if (itemData.getLevel() != null && itemData.getLevel().length() > 0) {
			tv_bar.setText(itemData.getLevel() + "星");
		} else {
			tv_bar.setText("1星");
		}
		// The grade string is shown exactly as received.
		tv_shop_grade.setText(itemData.getAssess_grade());
		// The count is appended to a fixed label by string concatenation; an order number of 12
		// shows "累计完成订单数12".
		tv_order_number.setText("累计完成订单数" + itemData.getOrder_number());
		// The listener is rebound on each call, so a tap always opens the shop currently shown,
		// passing only its id under "shop_id".
		mRootLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(context, ShopDetailsActivity.class);
				bundle.putString("shop_id", itemData.getShop_id());
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
	}
}
