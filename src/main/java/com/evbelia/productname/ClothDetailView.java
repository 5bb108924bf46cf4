/*
 * Row view that inflates item_layout and keeps its image and three text views, then fills them
 * from a ClothDetailBean passed to setBean.
 */
package com.evbelia.productname;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ClothDetailView extends LinearLayout {
	private Context context;
	private ClothDetailBean bean;
	ImageView img;
	TextView tvBrand,tvTitle,tvPrice;
	public ClothDetailView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	private void init(){
		// The layout is inflated with no parent and then added as a child, so its root layout
		// attributes are not applied.
		View v = LayoutInflater.from(context).inflate(R.layout.item_layout, null);
		img = (ImageView) v.findViewById(R.id.iv);
		tvBrand = (TextView) v.findViewById(R.id.tv_br);
		tvTitle = (TextView) v.findViewById(R.id.tv_tit);
		tvPrice = (TextView) v.findViewById(R.id.tv_pri);
		this.addView(v);
	}
	public void setBean(ClothDetailBean bean){
		this.bean = bean;
		// The image loads asynchronously through the shared ImageLoader, which UnityApplication
		// initializes at startup.
		ImageLoader.getInstance().displayImage(bean.getRes_pic(), img);
		tvBrand.setText(bean.getBrand_name());
		tvTitle.setText(bean.getTitle());
		tvPrice.setText(bean.getPrice());
	}

}
