/*
 * An ImageView whose height always equals its own measured width, so it shows as a square in a
 * grid or column.
 */
package com.galdarix.clothes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形的ImageView：高度等于宽度
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super measures first so the width follows the parent's spec. The height spec is then
		// ignored; for example, a 360-px-wide cell becomes 360×360.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
