/*
 * A ViewPager that neither intercepts nor consumes touch events. Swipes therefore never change
 * pages, and touches pass on to the pages' children and parents; only setCurrentItem from code
 * moves it.
 */
package com.galdarix.clothes.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动翻页的ViewPager：只能用setCurrentItem切换页面
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return false;
	}
}
