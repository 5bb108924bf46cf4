/*
 * Layout view whose constructor only records the context. It declares fields for a type array, a
 * type adapter, a ListView, a nested ClothLstView, layout parameters and slide animations.
 */
package com.evbelia.productname;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

public class RightView extends LinearLayout  {
	private Context context;
	public View v;
	private ImageView iv;
	private String[] types;
	private TypeImageAdapter type_adapter;
	public ListView lv;
	ClothLstView clothLv;
	RelativeLayout.LayoutParams type_param,right_param;
	Animation right_in_anim,right_out_anim;
	private List<Integer> list;
	public RightView(Context context) {
		super(context);
		this.context = context;
		
	}
	
	

}
