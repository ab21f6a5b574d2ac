/*
 * A horizontally scrolling container that adds no behaviour of its own; the one-argument
 * constructor passes null attributes to the two-argument one.
 */
package com.brarivik.paxz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * ViewPager 的标签条（单导心电页只声明了它，未创建）
 */
public class HaiWaiUPagerSlidingTabStrip extends HorizontalScrollView {

    public HaiWaiUPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public HaiWaiUPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
