// Stand-in for luckychart's ECGChartView (a renderer not served by any registry): a plain View that draws
// the points as a line, a window of VISIBLE_POINTS at a time, moved by setProgress or a drag.
// Own code, only the members this project calls.
package com.seeker.luckychart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seeker.luckychart.model.Coordinateport;
import com.seeker.luckychart.model.ECGPointValue;
import com.seeker.luckychart.model.chartdata.ECGChartData;

public class ECGChartView extends View {
    /** Points in the visible window (10 s at 100 points a second). */
    public static final int VISIBLE_POINTS = 1000;

    public interface OnVisibleCoorPortChangedListener {
        void onChanged(Coordinateport visibleCoorPort, Coordinateport borderPort);
    }

    private ECGChartData chartData;
    private ECGPointValue[] points = new ECGPointValue[0];
    private final Coordinateport visible = new Coordinateport(), border = new Coordinateport();
    private OnVisibleCoorPortChangedListener listener;
    private double frameRate;
    private boolean touchable;
    private float lastX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ECGChartView(Context context) {
        this(context, null);
    }

    public ECGChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        setBackgroundColor(Color.WHITE);
    }

    /** Redraws per second on its own; 0 redraws only on applyRenderUpdate. */
    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** One render mode here: the visible points as a line. */
    public void setRenderMode(int renderMode) {
    }

    public void setChartData(ECGChartData chartData) {
        this.chartData = chartData;
    }

    public ECGChartData getChartData() {
        return chartData;
    }

    public void setOnVisibleCoorPortChangedListener(OnVisibleCoorPortChangedListener listener) {
        this.listener = listener;
    }

    /** Takes the data set last, bounds it and shows its start. */
    public void applyRenderUpdate() {
        points = chartData == null || chartData.getContainer() == null
                ? new ECGPointValue[0] : chartData.getContainer().getValues();
        float min = 0, max = 0;
        for (int i = 0; i < points.length; i++) {
            float y = points[i].getCoorY();
            if (i == 0 || y < min) min = y;
            if (i == 0 || y > max) max = y;
        }
        border.set(0, max, points.length, min);
        moveTo(0);
    }

    /** @param progress 0 shows the start, 1 the end. */
    public void setProgress(float progress) {
        float w = Math.min(VISIBLE_POINTS, border.width());
        moveTo(Math.max(0f, Math.min(1f, progress)) * (border.width() - w));
    }

    private void moveTo(float left) {
        float w = Math.min(VISIBLE_POINTS, border.width());
        left = Math.max(0f, Math.min(left, border.width() - w));
        visible.set(left, border.top, left + w, border.bottom);
        if (listener != null) listener.onChanged(visible, border);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_MOVE && getWidth() > 0) {
            // Dragging right shows earlier points.
            moveTo(visible.left - (event.getX() - lastX) * visible.width() / getWidth());
        }
        lastX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int from = (int) visible.left, to = Math.min(points.length, (int) visible.right);
        float h = border.height() == 0 ? 1 : border.height();
        if (to - from > 1) {
            float dx = getWidth() / (float) (to - from - 1);
            path.reset();
            for (int i = from; i < to; i++) {
                float x = (i - from) * dx, y = (border.top - points[i].getCoorY()) / h * getHeight();
                if (i == from) path.moveTo(x, y); else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
        if (frameRate > 0) postInvalidateDelayed((long) (1000 / frameRate));
    }
}
