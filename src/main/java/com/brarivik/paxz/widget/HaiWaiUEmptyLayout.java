/*
 * Passes a fresh ImageView to the cover base as its top view and keeps it as tipIV by reading
 * child 0, which works because the base constructor adds the top view first. show and hide toggle
 * the whole layout. The button tap goes to OnSeeOtherListener, with this layout as the argument.
 */
package com.brarivik.paxz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brarivik.paxz.R;

/**
 * Shown over a list that has no data: an image, a tip and a button whose callback receives this
 * layout.
 */
public class HaiWaiUEmptyLayout extends HaiWaiUCoverLayout {

    private final ImageView tipIV;
    private OnSeeOtherListener onSeeOtherListener = null;

    public HaiWaiUEmptyLayout(Context context) {
        this(context, null);
    }

    public HaiWaiUEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs, new ImageView(context), R.string.widget_see_other);
        // Child 0 is the ImageView that was handed to the base constructor just above.
        tipIV = (ImageView) getChildAt(0);
    }

    public void setTipImageRes(int resId) {
        tipIV.setImageResource(resId);
    }

    public void setTipContent(String content) {
        tipTV.setText(content);
    }

    /**
     * Only visibility changes; the image and tip text stay as last set.
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setOnSeeOtherListener(OnSeeOtherListener listener) {
        onSeeOtherListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the button does nothing.
        if (onSeeOtherListener != null) {
            onSeeOtherListener.onSeeOther(this);
        }
    }

    public interface OnSeeOtherListener {
        void onSeeOther(View v);
    }
}
