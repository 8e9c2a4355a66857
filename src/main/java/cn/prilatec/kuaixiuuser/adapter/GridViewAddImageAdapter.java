/*
 * Backs a grid of picked images: each cell is an ImageView built once and reused through
 * convertView, and each bind only replaces its bitmap. setList swaps in a new list and asks the
 * grid to redraw.
 */
package cn.prilatec.kuaixiuuser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One centre-cropped image cell, 80dp tall, per picked bitmap (a null entry shows an empty cell).
 */
public class GridViewAddImageAdapter extends BaseAdapter {

	private Context context;
	private List<Bitmap> list;

	public GridViewAddImageAdapter(Context context, List<Bitmap> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<Bitmap> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is either a recycled ImageView made by this adapter or null when a new cell
		// is needed.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// Converts 80dp to pixels; at a density of 2.0 the cell is 160 px tall.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setImageBitmap(list.get(position));
		return imageView;
	}
}
