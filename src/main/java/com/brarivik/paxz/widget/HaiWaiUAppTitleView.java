/*
 * Builds the whole bar in code, with no layout file: the RelativeLayout pins two TextViews to its
 * left and right edges, centres a horizontal LinearLayout holding the title text and image, and
 * lays a line along the bottom. Only the two side texts get click listeners, and onClick routes
 * both to the single OnTitleViewClick, passing this title view rather than the tapped child. The
 * setters and getters reach the same child views after construction, so callers can restyle them
 * directly.
 */
package com.brarivik.paxz.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.tools.DisplayUtil;

/**
 * Title bar: left back button, title text with an optional image, right text button, bottom line.
 * Its click callbacks receive the title view itself.
 */
public class HaiWaiUAppTitleView extends RelativeLayout implements View.OnClickListener {

    private TextView leftBtn, titleTV, rightBtn;
    private ImageView titleIV;
    private View bottomLineV;
    private OnTitleViewClick onTitleViewClick = null;

    public HaiWaiUAppTitleView(Context context) {
        this(context, null);
    }

    public HaiWaiUAppTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background given through XML attributes is kept; the default colour applies only when
        // none was set.
        if (getBackground() == null) {
            setBackgroundResource(R.color.base_title_bg);
        }
        leftBtn = newTextView(context.getString(R.string.base_back), 15);
        addView(leftBtn, newParams(ALIGN_PARENT_LEFT));
        // The right button starts empty but keeps its horizontal padding, so it still occupies a
        // tappable strip at the right edge.
        rightBtn = newTextView("", 15);
        addView(rightBtn, newParams(ALIGN_PARENT_RIGHT));

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleTV = newTextView("", 18);
        // Full-height text inside a vertically centred LinearLayout lines the title up with the
        // side buttons.
        titleLayout.addView(titleTV, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleIV = new ImageView(context);
        titleLayout.addView(titleIV);
        // Centred on the whole bar, independent of how wide the side buttons are.
        addView(titleLayout, newParams(CENTER_IN_PARENT));

        bottomLineV = new View(context);
        bottomLineV.setBackgroundResource(R.color.base_title_line);
        // Height 1 is in pixels, not dp, so the line stays one physical pixel thick on every
        // screen.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomLineV, lineParams);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    private TextView newTextView(String text, int sizeSp) {
        TextView tv = new TextView(getContext());
        // 12 dp of padding on each side, converted to pixels for this screen's density.
        int padding = DisplayUtil.dip2px(getContext(), 12);
        tv.setPadding(padding, 0, padding, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        // The int overload of setTextSize treats the value as sp, so 15 and 18 scale with the
        // user's font setting.
        tv.setTextSize(sizeSp);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.base_title_text));
        tv.setText(text);
        return tv;
    }

    private LayoutParams newParams(int rule) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        return params;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps on both buttons are ignored.
        if (onTitleViewClick == null) {
            return;
        }
        if (v == leftBtn) {
            // The callback receives the title view itself; a listener shared by several bars can
            // tell them apart by that argument.
            onTitleViewClick.onLeftBtnClick(this);
        } else if (v == rightBtn) {
            onTitleViewClick.onRightBtnClick(this);
        }
    }

    public void setTitleText(String text) {
        titleTV.setText(text);
    }

    public void setRightBtnText(String text) {
        rightBtn.setText(text);
    }

    public void hideTitleImage() {
        titleIV.setVisibility(View.GONE);
    }

    public void hideBottomLineV() {
        bottomLineV.setVisibility(View.GONE);
    }

    public void setBackgroundRes(int resId) {
        setBackgroundResource(resId);
    }

    public TextView getLeftBtn() {
        return leftBtn;
    }

    public TextView getRightBtn() {
        return rightBtn;
    }

    public TextView getTitleTV() {
        return titleTV;
    }

    public void setOnTitleViewClick(OnTitleViewClick listener) {
        onTitleViewClick = listener;
    }

    public interface OnTitleViewClick {
        void onLeftBtnClick(View view);

        void onRightBtnClick(View view);
    }
}
