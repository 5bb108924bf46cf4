/*
 * Behaves exactly as WaterfallView under its own class name, so layouts can declare it as a
 * separate type.
 */
package com.galdarix.clothes.widget.waterfall;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 衣物管理用的瀑布流（布局layout_clothes_mmanager），与WaterfallView相同
 */
public class WaterfallView1 extends WaterfallView {

	public WaterfallView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
