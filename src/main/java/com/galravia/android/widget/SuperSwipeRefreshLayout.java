package com.galravia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galravia.android.utils.SystemConfiguration;

/**
 * Wraps one scrolling view (its first child in the layout). Pulling down at the top shows the
 * header and asks for a refresh, pushing up at the bottom shows the footer and asks for more. A
 * gesture is reported as "enabled" once it has gone past the header/footer height; releasing
 * then calls onRefresh / onLoadMore, and the content springs back at once.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    private View target;
    private View headerView;
    private View footerView;
    private OnPullRefreshListener onPullRefreshListener;
    private OnPushLoadMoreListener onPushLoadMoreListener;
    // While true (set by the page, e.g. nothing left to load) pushing up does nothing.
    private boolean loadMore;
    private final int touchSlop;
    private final int viewHeight;
    private float downY;
    // Positive while pulling down, negative while pushing up, 0 at rest.
    private int offset;
    private boolean dragging;
    // Direction chosen when the drag starts: true = pulling down, false = pushing up.
    private boolean pulling;
    // Last state reported to the listener; null until the first report of a drag.
    private Boolean overLimit;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 50 dp is both the header/footer height and the distance a drag must cover to be enabled.
        viewHeight = SystemConfiguration.dip2px(context, 50);
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        // Header and footer are ordinary children. getTarget skips them, so they never become the
        // scrolling content.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, viewHeight));
    }

    public void setFooterView(View view) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, viewHeight));
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        onPullRefreshListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        onPushLoadMoreListener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    private View getTarget() {
        // The first child that is neither header nor footer is cached on the first lookup and kept
        // from then on.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content gets the full height. Header and footer get viewHeight.
            int childHeight = child == getTarget() ? height : viewHeight;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getTarget() != null) {
            // Header sits just above the content and footer just below, so at offset 0 both are
            // outside the bounds. E.g. with viewHeight 150 and offset 120, the header spans -30 to
            // 120 and the content starts at 120.
            target.layout(0, offset, width, offset + height);
        }
        if (headerView != null) {
            headerView.layout(0, offset - viewHeight, width, offset);
        }
        if (footerView != null) {
            footerView.layout(0, height + offset, width, height + offset + viewHeight);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A WebView asks this for its own scrolling; the edges must still reach this layout.
    }

    private boolean canPull() {
        // The content cannot scroll further up, i.e. it is at its top.
        return onPullRefreshListener != null && headerView != null && !getTarget().canScrollVertically(-1);
    }

    private boolean canPush() {
        // The content cannot scroll further down, i.e. it is at its bottom.
        return onPushLoadMoreListener != null && footerView != null && !loadMore
                && !getTarget().canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The sign of dy picks the direction, and only a direction that is currently
                // allowed starts a drag.
                if ((dy > touchSlop && canPull()) || (dy < -touchSlop && canPush())) {
                    dragging = true;
                    pulling = dy > 0;
                    // Cleared so the first move of every drag reports its state.
                    overLimit = null;
                    // Restarts from here so the offset begins at 0 instead of at the slop
                    // distance.
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger distance, and never past the rest position in the other
                // direction.
                int move = (int) ((ev.getY() - downY) / 2);
                // E.g. a finger 240 px below the start gives an offset of 120. With viewHeight 150
                // it becomes enabled at 300 px.
                offset = pulling ? Math.max(move, 0) : Math.min(move, 0);
                boolean nowOver = Math.abs(offset) >= viewHeight;
                // The listener is told only when the state flips, not on every move.
                if (overLimit == null || overLimit != nowOver) {
                    overLimit = nowOver;
                    if (pulling) {
                        onPullRefreshListener.onPullEnable(nowOver);
                    } else {
                        onPushLoadMoreListener.onPushEnable(nowOver);
                    }
                }
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before offset is reset. Only ACTION_UP in the enabled state fires the
                // callback, so a cancel never refreshes or loads.
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && Boolean.TRUE.equals(overLimit);
                dragging = false;
                // The content is back at rest before onRefresh/onLoadMore runs.
                offset = 0;
                requestLayout();
                if (release) {
                    if (pulling) {
                        onPullRefreshListener.onRefresh();
                    } else {
                        onPushLoadMoreListener.onLoadMore();
                    }
                }
                break;
        }
        return true;
    }

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushEnable(boolean enable);
    }
}
