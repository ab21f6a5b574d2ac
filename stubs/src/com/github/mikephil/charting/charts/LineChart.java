// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), a renderer outside this code: own code,
// a plain View that keeps its data, axes, limit lines and legend settings, shows its no-data text without data and
// draws each data set as straight segments, with the x labels its x axis' ValueFormatter gives. No animation or
// touch handling: those settings are ignored.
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

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    private String description;
    private boolean drawGridBackground = true;
    private boolean drawBorders;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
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

    /** A null description draws none. */
    public void setDescription(String description) {
        this.description = description;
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
        paint.setStyle(Paint.Style.FILL);
        if (!hasEntries()) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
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
        xMin = xAxis.getAxisMinimum(xMin);
        xMax = Math.max(xAxis.getAxisMaximum(xMax), xMin + 1);
        yMin = axisLeft.getAxisMinimum(yMin);
        yMax = Math.max(axisLeft.getAxisMaximum(yMax), yMin + 1);
        float left = axisLeft.isEnabled() ? 36 * dp : 8 * dp, right = getWidth() - 16 * dp;
        float top = legend.getTextSize() * dp + 12 * dp, bottom = getHeight() - 48 * dp;
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, left, right, top, bottom, yMin, yMax);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        int yCount = Math.max(axisLeft.getLabelCount(), 2);
        for (int i = 0; axisLeft.isEnabled() && i < yCount; i++) {
            float v = yMin + i * (yMax - yMin) / (yCount - 1), y = toY(v, yMin, yMax, top, bottom);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(v), left - 4 * dp, y + 4 * dp, paint);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        // x labels every granularity step, spaced out so at most labelCount of them show
        float step = Math.max(xAxis.getGranularity(), (xMax - xMin) / Math.max(xAxis.getLabelCount() - 1, 1));
        if (xAxis.getGranularity() > 0) {
            step = (float) Math.ceil(step / xAxis.getGranularity()) * xAxis.getGranularity();
        }
        paint.setTextAlign(xAxis.getLabelRotationAngle() < 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
        for (float v = xMin; v <= xMax + 1e-3f; v += step) {
            float x = toX(v, xMin, xMax, left, right);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.save();
            canvas.rotate(-xAxis.getLabelRotationAngle(), x, bottom + 12 * dp);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v), x, bottom + 12 * dp, paint);
            canvas.restore();
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.DKGRAY);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setStrokeWidth(set.getLineWidth() * dp);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = toX(e.getX(), xMin, xMax, left, right), y = toY(e.getY(), yMin, yMax, top, bottom);
                paint.setColor(set.getColor());
                if (i > 0) {
                    Entry p = set.getEntryForIndex(i - 1);
                    canvas.drawLine(toX(p.getX(), xMin, xMax, left, right), toY(p.getY(), yMin, yMax, top, bottom), x, y, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(e.getY()), x, y - 6 * dp, paint);
                }
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, 3 * dp, paint);
                }
            }
        }
        paint.setStrokeWidth(0);
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, left, right, top, bottom, yMin, yMax);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        // legend: one row at the top right, a square in the set's colour before its label
        paint.setTextSize(legend.getTextSize() * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float lx = right, size = legend.getTextSize() * dp;
        for (int i = data.getDataSets().size() - 1; i >= 0; i--) {
            ILineDataSet set = data.getDataSets().get(i);
            String label = set.getLabel() == null ? "" : set.getLabel();
            lx -= paint.measureText(label);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, lx, size + 2 * dp, paint);
            lx -= size + 4 * dp;
            paint.setColor(set.getColor());
            canvas.drawRect(lx, 4 * dp, lx + size, size + 4 * dp, paint);
            lx -= 12 * dp;
        }
        if (description != null) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, getHeight() - 4 * dp, paint);
        }
    }

    private void drawLimitLines(Canvas canvas, float left, float right, float top, float bottom, float yMin, float yMax) {
        for (LimitLine line : axisLeft.getLimitLines()) {
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            float y = toY(line.getLimit(), yMin, yMax, top, bottom);
            canvas.drawLine(left, y, right, y, paint);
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
