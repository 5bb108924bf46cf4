/*
 * Lists home-page modules, each cell showing the model's drawable pic and name. A tap on a cell's
 * plate layout goes to the handler as message 1001 with the position in arg1.
 */
package com.galdarix.clothes.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.model.HomePlateModel;

import java.util.List;

/**
 * 首页模块列表。点击一项时向 handler 发送 what=1001，arg1=位置。
 */
public class HomePlateAdapter extends BaseAdapter {

	private List<HomePlateModel> list;
	private Context context;
	private Handler handler;

	public HomePlateAdapter(List<HomePlateModel> list, Context context, Handler handler) {
		this.list = list;
		this.context = context;
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching lets the cell keep its root layout
			// parameters; recycled cells skip this step.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_plate, parent, false);
		}
		LinearLayout linearPlate = (LinearLayout) convertView.findViewById(R.id.linear_plate);
		ImageView imagePlate = (ImageView) convertView.findViewById(R.id.image_plate);
		TextView txtPlate = (TextView) convertView.findViewById(R.id.txt_plate);
		HomePlateModel model = list.get(position);
		imagePlate.setImageResource(model.pic);
		txtPlate.setText(model.name);
		// The listener is replaced on every bind, so a recycled cell reports its current position,
		// not the one it was built for.
		linearPlate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage reuses a pooled Message that is already targeted at this handler.
				Message msg = handler.obtainMessage(1001);
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
