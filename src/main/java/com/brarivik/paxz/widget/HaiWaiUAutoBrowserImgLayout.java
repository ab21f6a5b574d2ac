/*
 * A FrameLayout with no behaviour of its own: both constructors only reach FrameLayout's, so its
 * children and size come from the XML or the caller.
 */
package com.brarivik.paxz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 功能：文档图片展示区域（记录详情页中占位，页面只取用它的类型和位置）。
 * */
public class HaiWaiUAutoBrowserImgLayout extends FrameLayout {

	public HaiWaiUAutoBrowserImgLayout(Context context) {
		this(context, null);
	}

	public HaiWaiUAutoBrowserImgLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
