/*
 * Binds one complaint record row from a ComplainEntity: shop name, status text and colour, the
 * first part of the time, the content, and a category title chosen from the type code. createView
 * caches the views that showData fills, so it must run first.
 */
package cn.prilatec.kuaixiuuser.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.ComplainEntity;

import com.veldedor.functions.holder.ViewHolderBase;

public class ComplainRecordViewHolder extends ViewHolderBase<ComplainEntity> {

	private TextView tv_name, tv_content, tv_status, tv_time, tv_title;
	private Context context;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_list_record, null);
		// tv_name is bound to the tv_title id and tv_title to tv_title01, so the shop name lands
		// in tv_title and the category in tv_title01.
		tv_name = (TextView) view.findViewById(R.id.tv_title);
		tv_status = (TextView) view.findViewById(R.id.tv_state);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_title = (TextView) view.findViewById(R.id.tv_title01);
		return view;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void showData(int position, ComplainEntity itemData) {
		// The literal string "null" shows a placeholder name instead.
		if (!itemData.getShopName().equals("null")) {
			tv_name.setText(itemData.getShopName());
		} else {
			tv_name.setText("名称为空");
		}

		// Status "0" shows as pending in red and "1" as handled in grey. Any other value shows no
		// status.
		if (itemData.getStatus().equals("0")) {
			tv_status.setText("待处理");
			tv_status.setTextColor(context.getResources().getColor(
					R.color.text_red));
		} else if (itemData.getStatus().equals("1")) {
			tv_status.setText("已处理");
			tv_status.setTextColor(context.getResources().getColor(
					R.color.text_grey));
		} else {
			tv_status.setText("");
		}

		// Only the text before the first space is shown, so a time "A B" shows "A"; with no space
		// the whole string is shown.
		String[] sourceStrArray = itemData.getTime().split(" ");
		tv_time.setText(sourceStrArray[0]);
		tv_content.setText(itemData.getContent());

		// Type codes "1" to "4" map to complaint categories. Other codes show no title.
		if (itemData.getType().equals("1")) {
			tv_title.setText("服务态度");
		} else if (itemData.getType().equals("2")) {
			tv_title.setText("服务质量");
		} else if (itemData.getType().equals("3")) {
			tv_title.setText("服务速度");
		} else if (itemData.getType().equals("4")) {
			tv_title.setText("技术水平");
		} else {
			tv_title.setText("");
		}
	}
}
