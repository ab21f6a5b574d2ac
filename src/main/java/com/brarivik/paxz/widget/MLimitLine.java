/*
 * A chart limit line whose setLineWidth takes dp: the width is multiplied by the screen density
 * read at construction before it reaches LimitLine's own setter.
 */
package com.brarivik.paxz.widget;

import android.content.Context;

import com.github.mikephil.charting.components.LimitLine;

/**
 * 图表限制线：线宽以dp计，按屏幕密度换算为像素，宽线可作为数值区间的色带
 */
public class MLimitLine extends LimitLine {

    private final float density;

    public MLimitLine(float limit, Context context) {
        super(limit);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setLineWidth(float width) {
        super.setLineWidth(width * density);
    }
}
