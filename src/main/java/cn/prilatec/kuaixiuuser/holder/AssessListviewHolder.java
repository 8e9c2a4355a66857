/*
 * Binds one review row in a list from an AssessEntity. createView inflates item_assess and caches
 * its child views in fields, and showData later fills those cached views, so createView must run
 * before showData. showData sets the reviewer photo, name, star rating, time and text. It also
 * shows or hides the follow-up review and rebuilds a strip of thumbnails from the entity's image
 * list.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.contants.Url;
import cn.prilatec.kuaixiuuser.entity.AssessEntity;
import cn.prilatec.kuaixiuuser.image.ImageDisplayer;

import com.veldedor.common.utils.StringUtils;
import com.veldedor.functions.holder.ViewHolderBase;

import java.util.List;

@SuppressLint("InflateParams")
public class AssessListviewHolder extends ViewHolderBase<AssessEntity> {
	private ImageView image_user_photo;
	private TextView tv_user_name, tv_assess_time, tv_assess_content,
			tv_additional_evaluation;
	private RatingBar ratingbar_assess;
	private LinearLayout ll_additional_evaluation;
	private LinearLayout mPicLinearLayout;
	/**
	 * Taken from the inflater so showData can build thumbnail views at run time.
	 */
	private Context context;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_assess, null);
		image_user_photo = (ImageView) view
				.findViewById(R.id.image_user_photo);
		ratingbar_assess = (RatingBar) view.findViewById(R.id.ratingbar_assess);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_assess_time = (TextView) view.findViewById(R.id.tv_assess_time);
		tv_assess_content = (TextView) view
				.findViewById(R.id.tv_assess_content);
		mPicLinearLayout = (LinearLayout) view.findViewById(R.id.ll_pic);
		ll_additional_evaluation = (LinearLayout) view
				.findViewById(R.id.ll_additional_evaluation);
		tv_additional_evaluation = (TextView) view
				.findViewById(R.id.tv_additional_evaluation);
		return view;
	}

	@Override
	public void showData(int position, AssessEntity itemData) {
		// The holder's view is reused for other rows, so thumbnails added for an earlier item are
		// cleared before new ones are built.
		mPicLinearLayout.removeAllViews();
		// The literal string "null" counts as a missing photo. The full URL is IMAGR_ROOT, then
		// the user path, then the file name, drawn with radius 360 and the default head image as
		// fallback.
		if (itemData.getPhoto_url() != null
				&& !itemData.getPhoto_url().equals("null")
				&& itemData.getPhoto_url().length() > 0) {
			ImageDisplayer.getInstance().displayImageWithRadius(
					Url.IMAGR_ROOT + itemData.getUser_path()
							+ itemData.getPhoto_url(), image_user_photo, 360,
					R.drawable.button_default_head_img);
		} else {
			image_user_photo
					.setImageResource(R.drawable.button_default_head_img);
		}
		tv_user_name.setText(itemData.getUser_phone());
		ratingbar_assess.setMax(5);
		String ratingbarassess = itemData.getGrade_ratingbar();
		// An empty, "null" or "0.00" rating leaves zero progress. Otherwise the text is parsed,
		// passed through StringUtils.conver and rounded up with ceil, so a converted 3.2 gives
		// progress 4 of 5.
		if (!ratingbarassess.equals("null") && ratingbarassess.length() > 0
				&& !ratingbarassess.equals("0.00")) {
			double grade = StringUtils.conver(Double
					.parseDouble(ratingbarassess));
			ratingbar_assess.setProgress((int) Math.ceil(grade));
		} else {
			ratingbar_assess.setProgress(0);
		}

		tv_assess_time.setText(itemData.getTime());
		tv_assess_content.setText(itemData.getContent());

		if (itemData.getAdditional_evaluation() != null
				&& itemData.getAdditional_evaluation().length() > 0) {
			ll_additional_evaluation.setVisibility(View.VISIBLE);
			tv_additional_evaluation.setText(itemData
					.getAdditional_evaluation());
		} else {
			ll_additional_evaluation.setVisibility(View.GONE);
		}

		List<String> imageURLEntity = itemData.getImageURLEntities();
		// Only a non-empty list sets the strip visible; a null or empty list leaves its visibility
		// as it was.
		if (imageURLEntity != null && imageURLEntity.size() > 0) {
			mPicLinearLayout.setVisibility(View.VISIBLE);

			for (int i = 0; i < imageURLEntity.size(); i++) {
				// Each image gets its own wrapper layout and a 100 by 100 view with margins of 10
				// on every side. It is loaded from IMAGR_ROOT plus the entity's tan path plus the
				// list entry.
				LinearLayout ll = new LinearLayout(context);
				final ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100,
						100);
				lp.setMargins(10, 10, 10, 10);
				imageView.setLayoutParams(lp);
				ImageDisplayer.getInstance().displayImageWithRadius(
						Url.IMAGR_ROOT + itemData.getTan_url()
								+ imageURLEntity.get(i), imageView, 0);
				ll.addView(imageView);
				mPicLinearLayout.addView(ll);
			}
		}
	}
}
