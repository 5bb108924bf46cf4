/*
 * Lays out one item view per model alternately into two column layouts inside a scroll view. Each
 * picture is loaded through ImageLoader at half the screen width, and taps are reported by list
 * index. setList rebuilds everything and keeps the models and each item's select mark in parallel
 * lists, which checkVisibility walks. The columns are looked up in onFinishInflate, so the view
 * must come from a layout holding them before setList is called.
 */
package com.galdarix.clothes.widget.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.model.LoadImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流：图片（带名称）依次排在两列中，可上下滚动，点击某项回调它在列表中的位置。
 * 布局里两列的id为first_column、second_column。
 */
public class WaterfallView extends ScrollView {

	public interface OnWaterfallClickListener {
		void onWaterfallClick(int index);
	}

	private LinearLayout firstColumn, secondColumn;

	private OnWaterfallClickListener listener;

	private List<LoadImageModel> list = new ArrayList<LoadImageModel>();

	/** 每项的选中标记，与list同序 */
	private List<ImageView> marks = new ArrayList<ImageView>();

	/** 0 收藏（可选中，显示选中标记），1 衣物 */
	private int type;

	public WaterfallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		firstColumn = (LinearLayout) findViewById(R.id.first_column);
		secondColumn = (LinearLayout) findViewById(R.id.second_column);
	}

	public void setOnWaterfallClickListener(OnWaterfallClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置数据并重新排列
	 * @param list 图片地址（flag为true是网络地址，否则是本地路径）和名称
	 * @param type 0 收藏，1 衣物
	 */
	public void setList(List<LoadImageModel> list, int type) {
		// The caller's list is kept as is, not copied. Later changes to its isChoose flags show
		// after checkVisibility, and the list must keep at least as many items as there are marks.
		this.list = list;
		this.type = type;
		firstColumn.removeAllViews();
		secondColumn.removeAllViews();
		marks.clear();
		// Each column gets half the screen width; for example, 1080 px gives 540, which
		// ImageLoader uses as the downsampling target.
		int columnWidth = getResources().getDisplayMetrics().widthPixels / 2;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < list.size(); i++) {
			// The listener field is read at click time, so it may be set before or after setList.
			final int index = i;
			LoadImageModel model = list.get(i);
			View item = inflater.inflate(R.layout.cloth_manager_item, null);
			ImageView ivItem = (ImageView) item.findViewById(R.id.iv_item);
			TextView tvName = (TextView) item.findViewById(R.id.tv_name);
			marks.add((ImageView) item.findViewById(R.id.iv_select));
			tvName.setText(model.name);
			ImageLoader.getInstance().loadImage(model.url, model.flag, columnWidth, ivItem);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onWaterfallClick(index);
					}
				}
			});
			// Items alternate by index, not by height. Five items put 0, 2 and 4 in the first
			// column and 1 and 3 in the second.
			if (i % 2 == 0) {
				firstColumn.addView(item);
			} else {
				secondColumn.addView(item);
			}
		}
		checkVisibility();
	}

	/**
	 * 按LoadImageModel.isChoose刷新选中标记
	 */
	public void checkVisibility() {
		for (int i = 0; i < marks.size(); i++) {
			// Marks show only in type 0. In any other type every mark stays hidden, whatever
			// isChoose says.
			if (type == 0 && list.get(i).isChoose) {
				marks.get(i).setVisibility(View.VISIBLE);
			} else {
				marks.get(i).setVisibility(View.GONE);
			}
		}
	}
}
