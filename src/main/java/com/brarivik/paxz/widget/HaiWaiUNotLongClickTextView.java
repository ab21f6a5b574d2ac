package com.brarivik.paxz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ignores long clicks (no selection or copy menu); plain clicks work as usual.
 */
public class HaiWaiUNotLongClickTextView extends TextView {

    public HaiWaiUNotLongClickTextView(Context context) {
        this(context, null);
    }

    public HaiWaiUNotLongClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(false);
    }

    @Override
    public boolean performLongClick() {
        return true;
    }
}
