/*
 * Lists repair product types in item_classify_listview rows, each with an icon and a name.
 * showData makes the icon visible and loads it from the image root plus the entity's url and image
 * path, or falls back to a built-in icon. A tap stores the product's name and category id in
 * static fields of Constants and closes RepairProductActivity through AppManager, so the selection
 * is passed on as shared static state.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.RepairProductActivity;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;

import com.veldedor.functions.holder.ViewHolderBase;
import com.veldedor.utils.AppManager;

/**
 * 报修选择产品类型
 * 
 */
@SuppressLint("InflateParams")
public class RepairPruductListViewHolder extends ViewHolderBase<ClassifyingEntity> {
	private TextView tv_repairProduct;
	private LinearLayout mRepairLinearLayout;
	/**
	 * Present in the shared layout; showData sets it visible on every bind before loading the
	 * picture.
	 */
	private ImageView mRepairImage;
	private Context context;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_classify_listview, null);
		mRepairImage = (ImageView) view.findViewById(R.id.image);
		tv_repairProduct = (TextView) view.findViewById(R.id.tv_title);
		mRepairLinearLayout = (LinearLayout) view.findViewById(R.id.ll_second_classifying);
		tv_repairProduct.setTextColor(Color.BLACK);
		// Styling is set once per created view, since every row of this list uses the same text
		// look.
		tv_repairProduct.setTextSize(14);
		return view;
	}

	@Override
	public void showData(int position, final ClassifyingEntity itemData) {
		// 产品图标的传值
		mRepairImage.setVisibility(View.VISIBLE);
		// Both the entity url and the image path are joined into the address: root + url + image
		// path. Without either (or with the text "null" for a missing image), the air-conditioner
		// icon is shown, so a rebound row does not keep an old picture.
		if (itemData.getUrl() != null && itemData.getUrl().length() > 0 && itemData.getImage_url() != null
				&& itemData.getImage_url().length() > 0 && !itemData.getImage_url().equals("null")) {
			ImageDisplayer.getInstance().displayImageWithRadius(
					Url.IMAGR_ROOT  + itemData.getUrl() + itemData.getImage_url(), mRepairImage, 0);
		} else {
			mRepairImage.setImageResource(R.drawable.icon_air_condition);
		}
		tv_repairProduct.setText(itemData.getName());
		//产品数据的传递  并finish该产品类型的activity
		mRepairLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name and id are stored together before the product screen is closed, so both
				// describe the same tapped row.
				Constants.PRODUCT = itemData.getName();
				Constants.PRODUCT_ID = itemData.getCategory_id();
				AppManager.getInstance().killActivity(RepairProductActivity.class);
			}
		});
	}

}
