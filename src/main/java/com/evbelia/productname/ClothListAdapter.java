package com.evbelia.productname;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 3D 衣物列表（ClothLstView）
 */
public class ClothListAdapter extends BaseAdapter {
	private Context context;
	private List<ClothBean> list;

	public ClothListAdapter(Context context, List<ClothBean> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_griid_cloth, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		ClothBean bean = list.get(position);
		ImageLoader.getInstance().displayImage(bean.getMod_pic(), iv);
		tv.setText(bean.getType_name());
		return convertView;
	}
}
