/*
 * A ListView that applies one fixed scroll bar style value, 8, from whichever of its three
 * constructors runs, so lists built in code and from XML look the same.
 */
package com.galdarix.clothes.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 最新消息 列表
 */
public class TheNewsView extends ListView {

    public TheNewsView(Context context) {
        super(context);
        initView();
    }

    public TheNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TheNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setScrollBarStyle(8);
    }
}
