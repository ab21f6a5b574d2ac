/*
 * Base for the cover layouts: the constructor stacks the subclass's top view, tipTV and actionBtn
 * vertically in that order, so a subclass can read its top view back as child 0. Because the class
 * is abstract and never defines onClick, each subclass supplies the handler for actionBtn.
 * Package-private, so only this package extends it.
 */
package com.brarivik.paxz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarivik.paxz.R;

/**
 * Covers a page, centred: a top view, a tip text and a button that calls onClick.
 */
abstract class HaiWaiUCoverLayout extends LinearLayout implements View.OnClickListener {

    protected final TextView tipTV;
    protected final Button actionBtn;

    HaiWaiUCoverLayout(Context context, AttributeSet attrs, View topView, int btnTextRes) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable, the cover takes the touches, so taps do not reach the page underneath.
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundResource(R.color.base_page_bg);
        }
        addView(topView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipTV = new TextView(context);
        tipTV.setGravity(Gravity.CENTER);
        // The padding values are raw pixels, not dp.
        tipTV.setPadding(0, 24, 0, 24);
        addView(tipTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        actionBtn = new Button(context);
        actionBtn.setText(btnTextRes);
        actionBtn.setOnClickListener(this);
        addView(actionBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
