/*
 * Binds a user post to a list row showing a picture, shop name, time, shortened content and a like
 * icon. Tapping the row opens TanDetailActivity with the post id and its like state. Tapping the
 * like icon passes the position, the icon view and the entity to one listener held in a static
 * field that all instances share, set through setOnclick.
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
import cn.prilatec.kuaixiuuser.activity.TanDetailActivity;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.UserTanEntity;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.interfaces.OnListItemUpdatvClickListener;

import com.veldedor.functions.holder.ViewHolderBase;

@SuppressLint("InflateParams")
public class TanListviewHolder extends ViewHolderBase<UserTanEntity> {

	private Context context;
	/**
	 * checkbox_good is an ImageView, not a CheckBox; its image reflects the entity's is_upvote
	 * value.
	 */
	private ImageView image_shop_logo,checkbox_good;

	private TextView tv_assess_content, tv_shop_name, tv_time;
	private LinearLayout mRootLinearLayout;
	/**
	 * Static, so every row reports to the last listener set; it stays set after the screen that
	 * registered it is gone.
	 */
	private static OnListItemUpdatvClickListener<UserTanEntity> onclick;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_tan, null);
		image_shop_logo = (ImageView) view.findViewById(R.id.image_shop_logo);
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_assess_content = (TextView) view
				.findViewById(R.id.tv_assess_content);
		mRootLinearLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		checkbox_good = (ImageView) view.findViewById(R.id.checkbox_good);
		return view;
	}

	@Override
	public void showData(final int position, final UserTanEntity itemData) {
		// With no picture name, the bundled pic_show image is shown instead. This also resets
		// reused rows.
		if (itemData.getPic_url() != null
				&& itemData.getPic_url().length() > 0) {
			ImageDisplayer.getInstance().displayImageWithRadius(Url.IMAGR_ROOT + itemData.getUrl()+ itemData.getPic_url(), image_shop_logo, 0);
		} else {
			image_shop_logo.setImageResource(R.drawable.pic_show);
		}
		tv_shop_name.setText(itemData.getShop_name());
		tv_time.setText(itemData.getTime());
		// Text of 25 characters shows its first 20 followed by "...". Shorter text equal to the
		// literal "null" is shown as empty.
		if (itemData.getAssess_content().length() > 20) {
			tv_assess_content.setText(itemData.getAssess_content().substring(0,
					20)
					+ "...");
		} else {
			if (itemData.getAssess_content().equals("null")) {
				tv_assess_content.setText("");
			} else {
				tv_assess_content.setText(itemData.getAssess_content());
			}
		}

		// "0" shows the grey icon and "1" shows the red one; any other value leaves the image from
		// the row's previous bind.
		if (itemData.getIs_upvote().equals("0")) {
			checkbox_good.setImageResource(R.drawable.button_good_grey);
		} else if (itemData.getIs_upvote().equals("1")) {
			// The background is cleared only in the liked state.
			checkbox_good.setBackgroundDrawable(null);
			checkbox_good.setImageResource(R.drawable.button_goodred);
		}
		mRootLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TanDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tan_id", itemData.getId());
				// The like state is passed along so the detail screen receives it without another
				// lookup.
				bundle.putString("is_upvote", itemData.getIs_upvote());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		checkbox_good.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onclick != null) {
					// The icon view is passed so the listener can change its image after handling
					// the tap.
					onclick.onListItemClick(position, checkbox_good, itemData);
				}
			}
		});
	}

	/**
	 * Replaces the shared listener for all rows; only taps made after this call reach it.
	 */
	public static void setOnclick(
			OnListItemUpdatvClickListener<UserTanEntity> onclick) {
		TanListviewHolder.onclick = onclick;
	}
}
