package com.brarivik.paxz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarivik.paxz.R;

/**
 * Shown over a list that has no data: an image, a tip and a button whose callback receives this
 * layout.
 */
public class HaiWaiUEmptyLayout extends LinearLayout implements View.OnClickListener {

    private ImageView tipIV;
    private TextView tipTV;
    private OnSeeOtherListener onSeeOtherListener = null;

    public HaiWaiUEmptyLayout(Context context) {
        this(context, null);
    }

    public HaiWaiUEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundResource(R.color.base_page_bg);
        }
        tipIV = new ImageView(context);
        addView(tipIV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipTV = new TextView(context);
        tipTV.setGravity(Gravity.CENTER);
        tipTV.setPadding(0, 24, 0, 24);
        addView(tipTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Button seeOtherBtn = new Button(context);
        seeOtherBtn.setText(R.string.widget_see_other);
        seeOtherBtn.setOnClickListener(this);
        addView(seeOtherBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTipImageRes(int resId) {
        tipIV.setImageResource(resId);
    }

    public void setTipContent(String content) {
        tipTV.setText(content);
    }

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
        if (onSeeOtherListener != null) {
            onSeeOtherListener.onSeeOther(this);
        }
    }

    public interface OnSeeOtherListener {
        void onSeeOther(View v);
    }
}
