/*
 * Fills consultation rows from a list shared with the caller and passes delete taps out through
 * OnPerformSuccessListener. Each bind sets the three texts again and replaces the delete button's
 * click handler, so a recycled row never keeps data from an earlier position.
 */
package cn.prilatec.kuaixiuuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prilatec.kuaixiuuser.R;
import cn.prilatec.kuaixiuuser.entity.ConsultEntity;
import cn.prilatec.kuaixiuuser.interfaces.OnPerformSuccessListener;
import cn.prilatec.kuaixiuuser.widget.SwipeListView.SwipeListView;

import java.util.List;

/**
 * Consultation rows for the SwipeListView: the front view shows content, date and status, the
 * back view holds the delete button, which reports (position, consult id) to the listener. The
 * list is kept by reference, so the activity edits it and calls notifyDataSetChanged.
 */
public class SwipeListViewAdapter extends BaseAdapter {

	private Context context;
	private List<ConsultEntity> mDatas;
	private OnPerformSuccessListener mListener;

	public SwipeListViewAdapter(Context context, List<ConsultEntity> datas,
			SwipeListView swipeListView) {
		this.context = context;
		this.mDatas = datas;
	}

	public void setOnPerformSuccessListener(OnPerformSuccessListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent but not attached, so the list view stays in charge of adding
			// the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_consult, parent, false);
		}
		final ConsultEntity item = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.tv_consult_content)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.tv_consult_date)).setText(item.getDate_added());
		TextView status = (TextView) convertView.findViewById(R.id.tv_consult_status);
		// Comparing with the constant first lets a null status fall through to the empty text
		// instead of throwing; "1" shows 待回复, "2" shows 已回复 and "3" shows nothing.
		if ("1".equals(item.getStatus())) {
			status.setText("待回复");
		} else if ("2".equals(item.getStatus())) {
			status.setText("已回复");
		} else {
			status.setText("");
		}
		// The new anonymous listener captures this bind's final position and item, so a tap
		// reports the row as it is now shown.
		convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no listener has been set, a delete tap does nothing.
				if (mListener != null) {
					mListener.onPerformSuccess(position, item.getId());
				}
			}
		});
		return convertView;
	}
}
