/*
 * Builds the home screen's five plate entries, each with a picture selector, a display name taken
 * from string resources and the activity it opens, or null. The list order is what the home click
 * handling indexes by, so inserting or reordering entries changes which branch a tap reaches.
 */
package com.galdarix.clothes.utl;

import android.content.Context;

import com.galdarix.clothes.R;
import com.galdarix.clothes.model.HomePlateModel;
import com.galdarix.clothes.ui.ClothesManagerActivity;
import com.galdarix.clothes.ui.MyCollectionActivity;
import com.galdarix.clothes.ui.MyWardrobeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 静态数据
 */
public class StaticData {

	/**
	 * 首页模块，顺序与 IndexFragment.itemClick 对应：
	 * 0 我的衣橱，1 衣物管理，2 我的收藏，3 设备管理（洗衣机应用），4 论坛。
	 * 3、4 没有入口界面，由 itemClick 单独处理。
	 */
	public static List<HomePlateModel> getHomeBlockList(Context context) {
		List<HomePlateModel> list = new ArrayList<HomePlateModel>();
		list.add(createPlate(context, R.drawable.image_clothes_selector, R.string.my_wardrobe, MyWardrobeActivity.class));
		list.add(createPlate(context, R.drawable.image_cloth_manager_selector, R.string.cloth_manager, ClothesManagerActivity.class));
		list.add(createPlate(context, R.drawable.image_test_cloth_selector, R.string.my_collection, MyCollectionActivity.class));
		// These last two entries have no activity, so code that opens enteranceActivity directly
		// must handle them before doing so.
		list.add(createPlate(context, R.drawable.image_device_manager_selector, R.string.equipment_management, null));
		list.add(createPlate(context, R.drawable.image_forum_selector, R.string.forum, null));
		return list;
	}

	private static HomePlateModel createPlate(Context context, int pic, int name, Class<?> enteranceActivity) {
		HomePlateModel model = new HomePlateModel();
		model.pic = pic;
		// The name is resolved once with the given context, so the list holds fixed strings in the
		// language that is current when it is built.
		model.name = context.getString(name);
		model.enteranceActivity = enteranceActivity;
		return model;
	}
}
