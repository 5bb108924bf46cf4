/*
 * Feeds a list of drawable resource ids to a list view, one plain ImageView per entry. Each item
 * is the Integer id, and each item id is the position.
 */
package com.evbelia.productname;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 衣物类型图片列表（RightView），每项一张图片资源
 */
public class TypeImageAdapter extends BaseAdapter {
	private Context context;
	private List<Integer> list;

	public TypeImageAdapter(Context context, List<Integer> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		// A recycled view is always an ImageView made here, so the cast holds; only its image is
		// replaced.
		ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
		iv.setImageResource(list.get(position));
		return iv;
	}
}
