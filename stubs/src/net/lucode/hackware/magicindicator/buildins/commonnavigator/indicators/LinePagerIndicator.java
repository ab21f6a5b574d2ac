// Stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator): own code, a View drawing a
// line at the bottom under the selected title, of the title's width or (MODE_EXACTLY) of the set width.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_EXACTLY = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Rect> titleBounds = new ArrayList<>();
    private int mode = MODE_MATCH_EDGE;
    private int[] colors = {0xFF000000};
    private float lineWidth;
    private float lineHeight;
    private int selected;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        this.titleBounds = titleBounds;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selected < 0 || selected >= titleBounds.size() || colors.length == 0) {
            return;
        }
        Rect r = titleBounds.get(selected);
        float width = mode == MODE_EXACTLY ? lineWidth : r.width();
        paint.setColor(colors[selected % colors.length]);
        // The line jumps straight to the selected title; the library's indicator slides between
        // titles as the pager scrolls, which this stub does not follow.
        canvas.drawRect(r.centerX() - width / 2, getHeight() - lineHeight, r.centerX() + width / 2, getHeight(), paint);
    }
}
