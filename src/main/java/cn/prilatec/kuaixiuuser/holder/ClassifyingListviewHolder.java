/*
 * Binds one row of a category list and tracks the selected row through the static
 * Constants.SELECTE_POSITION01. showData highlights the row whose position equals that value and
 * shows the name and an optional icon. It also sets a click handler that stores the clicked
 * position and forwards the entity to one listener shared by every instance. createView must run
 * first, since showData uses the views and context it caches.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;
import cn.prilatec.kuaixiuuser.interfaces.OnListItemClickListener;

import com.veldedor.functions.holder.ViewHolderBase;

@SuppressLint("InflateParams")
public class ClassifyingListviewHolder extends
		ViewHolderBase<ClassifyingEntity> {
	private TextView mFirstClassifyingTextView;
	private LinearLayout mRootLinearLayout;
	private ImageView mImage;
	/**
	 * Static, so the one listener set through setOnItemClickListener serves every holder of this
	 * class; while it is null, clicks only update the selection.
	 */
	private static OnListItemClickListener<ClassifyingEntity> onFirstClassifyingItemClickListener;

	private Context context;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater
				.inflate(R.layout.item_classify_listview, null);
		mFirstClassifyingTextView = (TextView) view.findViewById(R.id.tv_title);
		mRootLinearLayout = (LinearLayout) view
				.findViewById(R.id.ll_second_classifying);
		mImage = (ImageView) view.findViewById(R.id.image);
		mFirstClassifyingTextView.setTextColor(Color.BLACK);
		mFirstClassifyingTextView.setTextSize(14f);
		return view;
	}

	@Override
	public void showData(final int position, final ClassifyingEntity itemData) {

		// The selected row gets a #F2F2F2 background and orange text and every other row white
		// with black text, which also resets recycled views.
		if (position == Constants.SELECTE_POSITION01) {
			mRootLinearLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
			mFirstClassifyingTextView.setTextColor(context.getResources()
					.getColor(R.color.sujiamart_orange));
		} else {
			mRootLinearLayout.setBackgroundColor(Color.WHITE);
			mFirstClassifyingTextView.setTextColor(context.getResources()
					.getColor(R.color.black));

		}
		mFirstClassifyingTextView.setText(itemData.getName());

		// The icon URL joins IMAGR_ROOT, the entity's url path and its image_url; a null or empty
		// path hides the icon.
		if (itemData.getUrl() != null && itemData.getUrl().length() > 0) {
			mImage.setVisibility(View.VISIBLE);
			ImageDisplayer.getInstance().displayImageWithRadius(
					Url.IMAGR_ROOT + itemData.getUrl()
							+ itemData.getImage_url(), mImage,0);
		} else {
			mImage.setVisibility(View.GONE);
		}
		mRootLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the shared position changes here; the highlight moves once rows are bound
				// again through showData.
				Constants.SELECTE_POSITION01 = position;
				if (onFirstClassifyingItemClickListener != null) {
					onFirstClassifyingItemClickListener.onListItemClick(itemData);
				}
			}
		});
	}
	public static void setOnItemClickListener(
			OnListItemClickListener<ClassifyingEntity> onFirstClassifyingItemClickListener) {
		ClassifyingListviewHolder.onFirstClassifyingItemClickListener = onFirstClassifyingItemClickListener;
	}
}
