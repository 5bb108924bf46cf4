/*
 * Adds nothing to ClothGridAdapter: the 3D cloth list uses the same item layout, image loading and
 * name binding.
 */
package com.evbelia.productname;

import android.content.Context;

import com.galdarix.clothes.adapter.ClothGridAdapter;

import java.util.List;

/**
 * 3D 衣物列表（ClothLstView）：与试衣间的衣物网格同样的条目
 */
public class ClothListAdapter extends ClothGridAdapter {

	public ClothListAdapter(Context context, List<ClothBean> list) {
		super(context, list);
	}
}
