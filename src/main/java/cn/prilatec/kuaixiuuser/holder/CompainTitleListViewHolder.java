/*
 * Binds one row of complaint titles. showData shows the entity's name and, on click, writes that
 * name to the static Constants.TITLE, then passes ComplainTitleActivity to AppManager's
 * killActivity. The chosen name reaches other code only through that shared field, so it is set
 * before killActivity is called.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.activity.ComplainTitleActivity;
import cn.prilatec.kuaixiuuser.contants.Constants;
import cn.prilatec.kuaixiuuser.entity.ClassifyingEntity;

import com.veldedor.functions.holder.ViewHolderBase;
import com.veldedor.utils.AppManager;

@SuppressLint("InflateParams")
public class CompainTitleListViewHolder extends
		ViewHolderBase<ClassifyingEntity> {
	private LinearLayout mRootLinearLayout;
	private TextView tv_title;
	private Context context;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater
				.inflate(R.layout.item_classify_listview, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		mRootLinearLayout = (LinearLayout) view
				.findViewById(R.id.ll_second_classifying);
		// Base text style is set once at inflation; showData changes only the text.
		tv_title.setTextColor(Color.BLACK);
		tv_title.setTextSize(14f);
		return view;
	}

	@Override
	public void showData(int position, final ClassifyingEntity itemData) {

		tv_title.setText(itemData.getName());

		mRootLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Constants.TITLE = itemData.getName();
				AppManager.getInstance().killActivity(ComplainTitleActivity.class);
			}
		});
	}
}
