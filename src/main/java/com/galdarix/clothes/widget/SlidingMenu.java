/*
 * A horizontal scroll container that sizes its menu and content children from its own measured
 * width. It snaps between two scroll positions: 0, with the menu fully shown, and mMenuWidth, with
 * only the content visible. mMenuWidth is set in onMeasure, so the snaps only mean something after
 * the first measure. isOpen records the last snap so a relayout can restore it, and toggle,
 * closeMenu and the touch release all go through the same two smooth scrolls.
 */
package com.galdarix.clothes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galdarix.clothes.R;

/**
 * 侧滑菜单：横向滚动的容器，第一个子视图为菜单，第二个为内容。
 * 菜单宽度 = 控件宽度（屏幕宽度） - rightPadding，打开时内容露出 rightPadding 的宽度；初始显示内容。
 */
public class SlidingMenu extends HorizontalScrollView {

	/** 控件宽度，即屏幕宽度 */
	private int mScreenWidth;
	/** 菜单打开时内容露出的宽度 */
	private int mMenuRightPadding;
	private int mMenuWidth;
	private boolean isOpen;

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default is 50dp, for example 150 px at density 3; a rightPadding attribute in the
		// layout replaces it.
		mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				context.getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu, defStyle, 0);
		mMenuRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding, mMenuRightPadding);
		a.recycle();
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Children are resized only when the width changes. This requires a single LinearLayout
		// child holding the menu and the content ViewGroups at indices 0 and 1. Example: a width
		// of 1080 with a padding of 150 gives a menu of 930, content of 1080 and a scroll range of
		// 930.
		if (width != mScreenWidth) {
			// 菜单宽度 = 本控件宽度 - rightPadding，内容宽度 = 本控件宽度
			mScreenWidth = width;
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);
			ViewGroup content = (ViewGroup) wrapper.getChildAt(1);
			mMenuWidth = mScreenWidth - mMenuRightPadding;
			menu.getLayoutParams().width = mMenuWidth;
			content.getLayoutParams().width = mScreenWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The snap happens only when the layout changed, which covers the first layout (isOpen
		// false, so the content shows) and later size changes, which restore the last state.
		if (changed) {
			// 菜单隐藏，显示内容
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手时滑过一半则打开，否则关闭
			if (getScrollX() >= mMenuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu() {
		smoothScrollTo(0, 0);
		// isOpen changes at once even though the scroll is still animating, so menuIsShow reports
		// the target state.
		isOpen = true;
	}

	public void closeMenu() {
		smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
	}

	/** 菜单是否显示 */
	public boolean menuIsShow() {
		return isOpen;
	}

	/** 切换菜单 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
}
