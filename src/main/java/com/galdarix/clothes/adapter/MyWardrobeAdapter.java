/*
 * Fills the wardrobe grid. Each cell's color layout and progress drawables are picked by position
 * modulo 4, the text shows used over total capacity, and a ProgressBar draws the same ratio. flag
 * decides whether delete marks are shown. setFlag and setList only change fields, so the caller
 * has to notify the adapter before the grid redraws.
 */
package com.galdarix.clothes.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.service.model.SysWardrobe;

import java.util.List;

/**
 * 我的衣橱网格：每个衣橱一块，颜色按位置轮换（蓝、绿、红、黄），显示名称和已用容量。
 * 编辑状态下每块显示删除标记，点击发送 what 10015、arg1 为位置。
 */
public class MyWardrobeAdapter extends BaseAdapter {

	private static final int[] LAYOUTS = { R.layout.wardrobe_item_b, R.layout.wardrobe_item_g,
			R.layout.wardrobe_item_r, R.layout.wardrobe_item_y };
	private static final int[] PRO = { R.drawable.wardrobe_pro_blue, R.drawable.wardrobe_pro_green,
			R.drawable.wardrobe_pro_red, R.drawable.wardrobe_pro_yello };
	private static final int[] PRO_DEFAULT = { R.drawable.wardrobe_pro_blue_default,
			R.drawable.wardrobe_pro_green_default, R.drawable.wardrobe_pro_red_default,
			R.drawable.wardrobe_pro_yello_default };

	private Context context;
	private List<SysWardrobe> list;
	private boolean flag;
	private Handler handler;

	/**
	 * @param flag 是否编辑状态
	 * @param mode 0 全部衣橱；1 打开来编辑的（离线本地）衣橱，一开始就是编辑状态
	 */
	public MyWardrobeAdapter(Context context, List<SysWardrobe> list, boolean flag, Handler handler, int mode) {
		this.context = context;
		this.list = list;
		// mode 1 forces edit state and is not kept otherwise, so flag false with mode 1 still
		// starts with delete marks.
		this.flag = flag || mode == 1;
		this.handler = handler;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setList(List<SysWardrobe> list) {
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
	public int getViewTypeCount() {
		return LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		// There is one view type per color, so a recycled convertView always comes from the layout
		// of the same color; position 6 gives 6 % 4 = 2, the red layout.
		return position % LAYOUTS.length;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int color = position % LAYOUTS.length;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(LAYOUTS[color], null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvCount = (TextView) convertView.findViewById(R.id.tv_count);
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
		ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
		SysWardrobe model = list.get(position);
		tvName.setText(model.getSysWardrobeName());
		// For example, 3 used of 10 shows 3/10件.
		tvCount.setText(model.getSysWardrobeCurrentCapacity() + "/" + model.getSysWardrobeCapacity() + "件");
		// 已用容量条：底色加按比例裁剪的颜色条
		Resources res = context.getResources();
		// A new clip layer is built on each bind because the color changes with position; the ids
		// set below let the ProgressBar find the background and the layer it clips.
		ClipDrawable clip = new ClipDrawable(res.getDrawable(PRO[color]), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		LayerDrawable layer = new LayerDrawable(new Drawable[] { res.getDrawable(PRO_DEFAULT[color]), clip });
		layer.setId(0, android.R.id.background);
		layer.setId(1, android.R.id.progress);
		progress.setProgressDrawable(layer);
		progress.setMax(model.getSysWardrobeCapacity());
		// With max 10 and progress 3, the colored layer is clipped to 30% of the width, starting
		// from the left.
		progress.setProgress(model.getSysWardrobeCurrentCapacity());
		if (flag) {
			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Message 10015 carries the position in arg1 and 0 in arg2.
					handler.obtainMessage(10015, position, 0).sendToTarget();
				}
			});
		} else {
			ivDelete.setVisibility(View.GONE);
		}
		return convertView;
	}
}
