package com.brarivik.paxz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarivik.paxz.R;

/**
 * Covers a page while its data loads: a progress bar while loading, the no-network text and a
 * reload button after a failure, hidden after success. The reload callback receives this layout.
 */
public class HaiWaiULoadFailLayout extends LinearLayout implements View.OnClickListener {

    private ProgressBar loadingPB;
    private TextView tipTV;
    private Button reloadBtn;
    private String noNetText;
    private OnReloadListener onReloadListener = null;

    public HaiWaiULoadFailLayout(Context context) {
        this(context, null);
    }

    public HaiWaiULoadFailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundResource(R.color.base_page_bg);
        }
        noNetText = context.getString(R.string.widget_load_fail);
        loadingPB = new ProgressBar(context);
        addView(loadingPB, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipTV = new TextView(context);
        tipTV.setGravity(Gravity.CENTER);
        tipTV.setPadding(0, 24, 0, 24);
        addView(tipTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reloadBtn = new Button(context);
        reloadBtn.setText(R.string.widget_reload);
        reloadBtn.setOnClickListener(this);
        addView(reloadBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void loadingBegin() {
        setVisibility(View.VISIBLE);
        loadingPB.setVisibility(View.VISIBLE);
        tipTV.setText(R.string.widget_loading);
        reloadBtn.setVisibility(View.GONE);
    }

    public void loadingSuccess() {
        setVisibility(View.GONE);
    }

    public void loadingFail() {
        setVisibility(View.VISIBLE);
        loadingPB.setVisibility(View.GONE);
        tipTV.setText(noNetText);
        reloadBtn.setVisibility(View.VISIBLE);
    }

    public void setNoNetText(String text) {
        noNetText = text;
        if (reloadBtn.getVisibility() == View.VISIBLE) {
            tipTV.setText(text);
        }
    }

    public void setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (onReloadListener != null) {
            onReloadListener.onReload(this);
        }
    }

    public interface OnReloadListener {
        void onReload(View v);
    }
}
