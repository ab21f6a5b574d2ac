/*
 * Driven by three calls, loadingBegin, loadingSuccess and loadingFail. The action button's
 * visibility doubles as the record of being in the failed state, and setNoNetText reads it.
 * noNetText starts from a string resource and is written into the tip on each failure, so a text
 * changed by setNoNetText also shows on later failures.
 */
package com.brarivik.paxz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.brarivik.paxz.R;

/**
 * Covers a page while its data loads: a progress bar while loading, the no-network text and a
 * reload button after a failure, hidden after success. The reload callback receives this layout.
 */
public class HaiWaiULoadFailLayout extends HaiWaiUCoverLayout {

    private final ProgressBar loadingPB;
    private String noNetText;
    private OnReloadListener onReloadListener = null;

    public HaiWaiULoadFailLayout(Context context) {
        this(context, null);
    }

    public HaiWaiULoadFailLayout(Context context, AttributeSet attrs) {
        super(context, attrs, new ProgressBar(context), R.string.widget_reload);
        // Child 0 is the ProgressBar handed to the base constructor.
        loadingPB = (ProgressBar) getChildAt(0);
        noNetText = context.getString(R.string.widget_load_fail);
    }

    public void loadingBegin() {
        setVisibility(View.VISIBLE);
        loadingPB.setVisibility(View.VISIBLE);
        tipTV.setText(R.string.widget_loading);
        // The reload button is hidden while loading, so it cannot be tapped mid-load.
        actionBtn.setVisibility(View.GONE);
    }

    public void loadingSuccess() {
        // Only the cover hides; its children keep the state they had, and the next loadingBegin or
        // loadingFail resets them.
        setVisibility(View.GONE);
    }

    public void loadingFail() {
        setVisibility(View.VISIBLE);
        loadingPB.setVisibility(View.GONE);
        tipTV.setText(noNetText);
        actionBtn.setVisibility(View.VISIBLE);
    }

    public void setNoNetText(String text) {
        noNetText = text;
        // The button is also visible before any state call, since it starts visible, so the new
        // text shows at once in that case too.
        if (actionBtn.getVisibility() == View.VISIBLE) {
            tipTV.setText(text);
        }
    }

    public void setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Reload changes no state itself; the listener is expected to call loadingBegin when it
        // starts the request again.
        if (onReloadListener != null) {
            onReloadListener.onReload(this);
        }
    }

    public interface OnReloadListener {
        void onReload(View v);
    }
}
