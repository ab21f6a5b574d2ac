// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), a renderer outside this code: own code,
// a plain View that keeps its data, axes, limit lines and legend settings, shows its no-data text without data and
// draws each data set as plain lines in its colour over the left axis' limit lines, with the x labels its x axis'
// ValueFormatter gives. The other settings (grid, borders, legend, description, animation, touch) are ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Unlike MPAndroidChart, where LineChart descends from a Chart class built on ViewGroup, this stub
 * extends a plain View and draws no axis value labels on the y axis.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void animateX(int durationMillis) {
    }

    public void animateY(int durationMillis) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setDescription(String description) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    private boolean hasEntries() {
        if (data == null || data.getDataSets() == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        if (!hasEntries()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // The y range is exactly the data's minimum to maximum, and no axis minimum, maximum or
        // spacing is read. MPAndroidChart's YAxis pads the range by default and honours bounds set
        // on it, so here a limit line outside the data's range falls off the plot.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        xMax = Math.max(xMax, xMin + 1);
        yMax = Math.max(yMax, yMin + 1);
        float left = 16 * dp, right = getWidth() - 16 * dp, top = 8 * dp, bottom = getHeight() - 24 * dp;
        // x labels at every whole step, spaced out so at most labelCount of them show
        float step = (float) Math.max(1, Math.ceil((xMax - xMin) / Math.max(xAxis.getLabelCount() - 1, 1)));
        for (float v = xMin; v <= xMax; v += step) {
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v), toX(v, xMin, xMax, left, right), bottom + 16 * dp, paint);
        }
        // Only the line is drawn. MPAndroidChart also draws each limit line's label.
        for (LimitLine line : axisLeft.getLimitLines()) {
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            float y = toY(line.getLimit(), yMin, yMax, top, bottom);
            canvas.drawLine(left, y, right, y, paint);
        }
        paint.setStrokeWidth(2 * dp);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry p = set.getEntryForIndex(i - 1), e = set.getEntryForIndex(i);
                canvas.drawLine(toX(p.getX(), xMin, xMax, left, right), toY(p.getY(), yMin, yMax, top, bottom),
                        toX(e.getX(), xMin, xMax, left, right), toY(e.getY(), yMin, yMax, top, bottom), paint);
            }
        }
        paint.setStrokeWidth(0);
    }

    private static float toX(float v, float min, float max, float left, float right) {
        return left + (v - min) / (max - min) * (right - left);
    }

    private static float toY(float v, float min, float max, float top, float bottom) {
        return bottom - (v - min) / (max - min) * (bottom - top);
    }
}
