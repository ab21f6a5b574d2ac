/*
 * Draws a faint full ring with centred text and one of two arcs. One is a quarter arc turned by a
 * repeating animator; the other is a progress arc from the top, sized by a value clamped to 0–100.
 * The animator field decides which arc is drawn, so a value set while animating shows only after
 * stopAnim clears it. stopAnim runs before each start and on detach, so at most one animator of
 * this view updates startAngle.
 */
package com.brarivik.paxz.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring with a text in its centre. The ring shows the current value (0-100) as an arc; while the
 * loading animation runs, a quarter arc turns around it.
 */
public class HaiWaiURoundLoadingProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private String text = "";
    private int currentValue = 0;
    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 is twelve o'clock.
     */
    private float startAngle = -90;
    private ValueAnimator animator = null;

    public HaiWaiURoundLoadingProgressBar(Context context) {
        this(context, null);
    }

    public HaiWaiURoundLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and multiplied by density, e.g. 8 dp is 24 px at density 3.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(Color.argb(80, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40 * density);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    /** The centre text; it is also the view's content description, so it can be read out. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        setContentDescription(this.text);
        invalidate();
    }

    public void setCurrentValue(int value) {
        // For example, 150 draws as 100, and -5 as 0, which draws no arc.
        currentValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void startAnim() {
        stopAnim();
        // One linear turn every 1500 ms, repeated forever, which is 240 degrees per second.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                startAngle = (float) a.getAnimatedValue() - 90;
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if(animator != null) {
            animator.cancel();
            animator = null;
        }
        startAngle = -90;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animator, whose listener would otherwise keep invalidating a view
        // no longer in a window.
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // The stroke straddles the oval edge, so the square shrinks by one stroke width to stay
        // inside. For example, a 200x300 px view with a 24 px stroke gives a 176 px square at left
        // 12, top 62.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        if(animator != null) {
            canvas.drawArc(oval, startAngle, 90, false, progressPaint);
        }
        else if(currentValue > 0) {
            // Each percent is 3.6 degrees, e.g. 25 sweeps 90 degrees clockwise from the top.
            canvas.drawArc(oval, -90, currentValue * 3.6f, false, progressPaint);
        }
        // ascent is negative and descent positive, so subtracting their mean from the centre puts
        // the text's middle on the centre line.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
