/*
 * Handles the pull in onTouchEvent with a four-state machine (idle, pull, release, refreshing) and
 * a downY that stays -1 unless the touch began with the list at its very top. setPullHeight turns
 * the pull distance into top padding, and dispatchDraw writes the state's text centred in that
 * padding. The footer refresh is independent: the scroll listener fires it when scrolling stops
 * with the last item visible. The listener must end each header refresh with
 * headerRefreshComplete, or the header stays open and new pulls are refused.
 */
package com.brarivik.paxz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.tools.DisplayUtil;

/**
 * ListView with a pull-down header refresh. The header is drawn in the top padding (it is no list
 * item, so positions stay those of the adapter): pulled past its height and released, it calls
 * onHeaderRefresh and stays until headerRefreshComplete(). Scrolling to the end of a list longer
 * than the screen calls onFooterRefresh.
 */
public class HaiWaiULoadingListView extends ListView {

    /**
     * A release needs a pull of at least headerHeight; refreshing lasts until
     * headerRefreshComplete.
     */
    private static final int STATE_IDLE = 0, STATE_PULL = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3;
    private final int headerHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_IDLE;
    /**
     * -1 means this touch is not tracked as a pull.
     */
    private float downY = -1;
    private OnRefreshListener onRefreshListener = null;

    public HaiWaiULoadingListView(Context context) {
        this(context, null);
    }

    public HaiWaiULoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = DisplayUtil.dip2px(context, 56);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(DisplayUtil.dip2px(context, 14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // canScrollVertically(-1) requires the list to be scrolled away from its top, so a
                // list whose items all fit on screen never fires the footer. Example: three items
                // fully visible give no footer call.
                if (scrollState == SCROLL_STATE_IDLE && onRefreshListener != null && getCount() > 0
                        && getLastVisiblePosition() == getCount() - 1 && canScrollVertically(-1)) {
                    onRefreshListener.onFooterRefresh(HaiWaiULoadingListView.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first item must sit at or below the top padding; an empty list also counts
                // as at the top.
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                // While refreshing, downY stays -1, so a new touch cannot start another pull.
                downY = state != STATE_REFRESHING && atTop ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves upward from the start point fall through to the normal list handling.
                if (downY >= 0 && ev.getY() > downY) {
                    if (state == STATE_IDLE) {
                        // The list stops tracking this touch, so neither a scroll nor a tap follows.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // The padding grows by half the finger distance. Example: with headerHeight
                    // 112 px, a 224 px drag gives a pull of 112 and switches to release; a 200 px
                    // drag gives 100 and stays in pull.
                    int pull = (int) ((ev.getY() - downY) / 2);
                    state = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
                    setPullHeight(pull);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    // The header snaps to exactly its own height for the whole refresh, whatever
                    // the drag distance.
                    setPullHeight(headerHeight);
                    if (onRefreshListener != null) {
                        onRefreshListener.onHeaderRefresh(this);
                    }
                    return true;
                } else if (state == STATE_PULL) {
                    // Released too early: the header closes with no callback.
                    headerRefreshComplete();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void headerRefreshComplete() {
        state = STATE_IDLE;
        // Resets the state and removes the header padding, so new pulls are accepted again.
        setPullHeight(0);
    }

    private void setPullHeight(int height) {
        // Changing the padding re-lays out the list, so the items shift down by the pull height.
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int pullHeight = getPaddingTop();
        if (pullHeight > 0) {
            // Picks the label for the current state: refreshing, release to refresh, or pull to
            // refresh.
            int text = state == STATE_REFRESHING ? R.string.widget_refreshing
                    : state == STATE_RELEASE ? R.string.widget_release_refresh : R.string.widget_pull_refresh;
            // The text is drawn from its baseline, so adding a third of the text size to the
            // header's midpoint puts it roughly in the vertical centre.
            canvas.drawText(getContext().getString(text), getWidth() / 2f,
                    pullHeight / 2f + textPaint.getTextSize() / 3, textPaint);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public interface OnRefreshListener {
        void onHeaderRefresh(HaiWaiULoadingListView listView);

        void onFooterRefresh(HaiWaiULoadingListView listView);
    }
}
