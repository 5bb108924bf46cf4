/*
 * Lists clothes due for care in a full-width dialog whose one button dismisses it. The dialog owns
 * its list; updata refills it, and the inner adapter reads that same list to show each row's
 * picture, name and care method. The adapter exists only once onCreate has run, so items passed to
 * updata earlier appear when the list is built.
 */
package com.galdarix.clothes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.value.HostSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 保养提醒 Dialog：列出到了保养时间的衣物
 */
public class SaveTimeDialog extends Dialog implements View.OnClickListener {

	private Context mContext;

	private List<ClothesInfo> list = new ArrayList<ClothesInfo>();

	private SaveTimeAdapter adapter;

	public SaveTimeDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_save_time);
		// Set after setContentView so the window spans the screen width and wraps its height.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) findViewById(R.id.list_view);
		Button btnKnow = (Button) findViewById(R.id.btn_know);
		btnKnow.setOnClickListener(this);
		adapter = new SaveTimeAdapter();
		listView.setAdapter(adapter);
	}

	/** 显示需要保养的衣物 */
	public void updata(List<ClothesInfo> temp) {
		// The caller's list is copied entry by entry rather than kept; a null temp throws from
		// addAll.
		list.clear();
		list.addAll(temp);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	private class SaveTimeAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.save_time_item, parent, false);
			}
			ImageView ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
			ClothesInfo info = list.get(position);
			String type = "";
			// The care method is the property at level 6. If several match, the last one wins; if
			// none match, the text is 保养方式： alone.
			for (SysClothesProperty scp : info.getSysClothesPropertieList()) {
				// The null check comes before the unboxing compare, which would otherwise throw
				// for a missing level.
				if (scp.getClothesPropertyLevel() != null && scp.getClothesPropertyLevel() == 6) {
					type = scp.getClothesPropertyName();
				}
			}
			tvName.setText(info.getName() == null ? "未知" : info.getName());
			tvType.setText("保养方式：" + type);
			if (info.isFlag()) {// 网络数据
				HttpHelper.setImage(ivImg, HostSettings.CLOTHES_MANAGER + info.getClothesInfoImageUrl(), mContext);
			} else {// 本地数据
				// A local path that fails to decode gives a null bitmap, which clears the image.
				ivImg.setImageBitmap(BitmapFactory.decodeFile(info.getClothesInfoImageUrl()));
			}
			return convertView;
		}
	}
}
