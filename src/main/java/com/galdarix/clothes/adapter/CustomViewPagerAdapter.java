/*
 * Pages a fixed list of prebuilt views. Each page's key object is the view itself, which is why
 * isViewFromObject compares identity.
 */
package com.galdarix.clothes.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * ViewPager适配器：每页是列表中的一个View
 */
public class CustomViewPagerAdapter extends PagerAdapter {

	/**
	 * Page order and count come from this list, which is kept as given and not copied.
	 */
	private List<View> list;

	public CustomViewPagerAdapter(Context context, List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// 同一组View会先后交给两个适配器，先从旧的父控件上取下
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached and stays in the list, so instantiateItem can add it again
		// when the page comes back.
		container.removeView((View) object);
	}
}
