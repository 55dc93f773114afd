/*
 * Draws a pinned group header over an ExpandableListView. The list listens to its own scroll and
 * group clicks, and on each layout or scroll it maps the first visible flat row to a group/child
 * pair. It asks the HeaderAdapter which of three header states applies, then places the header
 * view to match. The header is measured in onMeasure, placed in onLayout and configureHeaderView,
 * and drawn after the rows in dispatchDraw so it covers them. A tap inside the header's measured
 * box collapses the group at the top and selects it, and the adapter given to setAdapter must also
 * implement HeaderAdapter.
 */
package com.galravia.android.widget.expandlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class CustomExpandListview extends ExpandableListView implements
        AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {
    /**
     * Static redirect checked by every PatchProxy.proxy call below; when a call reports
     * isSupported, the proxied result replaces the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Contract the list's adapter must also meet: getHeaderState returns one of the three
     * constants for the group/child at the top, and configureHeader fills the header with that
     * group's content at an alpha from 0 to MAX_ALPHA.
     */
    public interface HeaderAdapter {
        public static final int PINNED_HEADER_GONE = 0;
        public static final int PINNED_HEADER_VISIBLE = 1;
        public static final int PINNED_HEADER_PUSHED_UP = 2;

        int getHeaderState(int groupPosition, int childPosition);

        void configureHeader(View header, int groupPosition, int childPosition,
                             int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    /**
     * Set only by configureHeaderView; it decides both whether dispatchDraw paints the header and
     * whether onTouchEvent intercepts touches.
     */
    private boolean mHeaderViewVisible;

    /**
     * Measured size cached in onMeasure; it serves both as the header's layout box and as the hit
     * area in onTouchEvent.
     */
    private int mHeaderViewWidth;

    private int mHeaderViewHeight;

    private HeaderAdapter mAdapter;
    /**
     * State seen at the last onLayout; -1 matches no state, so the first layout with an adapter
     * and a header always lays the header out.
     */
    private int mOldState = -1;

    // 记录按点下时的坐标
    private float mDownX;
    private float mDownY;

    public CustomExpandListview(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        registerListener();
    }

    public CustomExpandListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    public CustomExpandListview(Context context) {
        super(context);
        registerListener();
    }

    /**
     * Full-width, wrap-content params let measureChild size the header to its content, and
     * requestLayout then runs onMeasure and onLayout to size and place it.
     */
    public void setHeaderView(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2285, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        mHeaderView = view;

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        mHeaderView.setLayoutParams(lp);

        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    private void registerListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2286, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * Collapses the group that owns the first visible row and selects it, so the list returns to
     * that group's row; for example, if child 3 of group 2 is at the top, group 2 collapses.
     */
    private void headerViewClick() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2287, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        long packedPostion = getExpandableListPosition(getFirstVisiblePosition());
        int groupPostion = ExpandableListView.getPackedPositionGroup(packedPostion);
        collapseGroup(groupPostion);
        setSelectedGroup(groupPostion);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ev}, this, changeQuickRedirect, false, 2288, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // HeaderView 可见时,消费落在其区域内的按下与抬起事件
        if (mHeaderViewVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // A press outside the header box falls through to normal list handling; a
                    // press inside is consumed so the row beneath does not start a click or
                    // scroll.
                    if (mDownX > mHeaderViewWidth || mDownY > mHeaderViewHeight) {
                        break;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    float offsetX = Math.abs(x - mDownX);
                    float offsetY = Math.abs(y - mDownY);
                    // The release counts as a header tap only inside the header box and only if
                    // the finger moved no more than the header's width or height from the press
                    // point.
                    if (x > mHeaderViewWidth || y > mHeaderViewHeight
                            || offsetX > mHeaderViewWidth
                            || offsetY > mHeaderViewHeight) {
                        break;
                    }
                    headerViewClick();
                    return true;

                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (PatchProxy.proxy(new Object[]{adapter}, this, changeQuickRedirect, false, 2289, new Class[]{ExpandableListAdapter.class}, Void.TYPE).isSupported) {
            return;
        }
        super.setAdapter(adapter);
        // Throws ClassCastException unless the adapter also implements HeaderAdapter; onLayout and
        // configureHeaderView query this cast reference.
        mAdapter = (HeaderAdapter) adapter;
    }

    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, v, new Integer(groupPosition), new Long(id)}, this, changeQuickRedirect, false, 2290, new Class[]{ExpandableListView.class, View.class, Integer.TYPE, Long.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Toggles the group here and returns true, which marks the click as handled so the list's
        // default expand/collapse does not run as well.
        if (isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, changeQuickRedirect, false, 2291, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // measureChild applies the list's padding and the header's layout params, and the
            // resulting size feeds the cached width and height.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (PatchProxy.proxy(new Object[]{new Byte(changed ? (byte) 1 : (byte) 0), new Integer(l), new Integer(t), new Integer(r), new Integer(b)}, this, changeQuickRedirect, false, 2292, new Class[]{Boolean.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onLayout(changed, l, t, r, b);
        // getPackedPositionChild yields -1 when the top row is a group row rather than a child.
        long flatPostion = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = ExpandableListView.getPackedPositionGroup(flatPostion);
        int childPos = ExpandableListView.getPackedPositionChild(flatPostion);

        if (mAdapter != null) {
            int state = mAdapter.getHeaderState(groupPos, childPos);

            // The header is reset to the top box only when the state changes; configureHeaderView,
            // called next, then moves it if it must be pushed up.
            if (mHeaderView != null && state != mOldState) {
                mOldState = state;
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
        }

        configureHeaderView(groupPos, childPos);
    }

    public void configureHeaderView(int groupPosition, int childPosition) {
        if (PatchProxy.proxy(new Object[]{new Integer(groupPosition), new Integer(childPosition)}, this, changeQuickRedirect, false, 2293, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Nothing to place without a header, an adapter or at least one group; the cast relies on
        // the adapter being an ExpandableListAdapter, which setAdapter ensures.
        if (mHeaderView == null || mAdapter == null
                || ((ExpandableListAdapter) mAdapter).getGroupCount() == 0) {
            return;
        }

        int state = mAdapter.getHeaderState(groupPosition, childPosition);
        switch (state) {
            case HeaderAdapter.PINNED_HEADER_GONE: {
                mHeaderViewVisible = false;
                break;
            }

            // Fully opaque at the top; it is laid out again only if an earlier pushed-up offset
            // moved it.
            case HeaderAdapter.PINNED_HEADER_VISIBLE: {
                mAdapter.configureHeader(mHeaderView, groupPosition,
                        childPosition, MAX_ALPHA);
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            }

            // The group's last child is at the top, so the next group row pushes the header up.
            // Example: header height 60 and first row bottom 20 give y = -40 and alpha = 255*20/60
            // = 85, so the header slides up 40 pixels and fades; a bottom of 60 or more keeps it
            // fixed and opaque.
            case HeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(0);
                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configureHeader(mHeaderView, groupPosition,
                        childPosition, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight
                            + y);
                }
                mHeaderViewVisible = true;
                break;
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2294, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so it covers them, at its last layout position, which is
            // negative while pushed up.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (PatchProxy.proxy(new Object[]{view, new Integer(firstVisibleItem), new Integer(visibleItemCount), new Integer(totalItemCount)}, this, changeQuickRedirect, false, 2295, new Class[]{AbsListView.class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Same mapping as onLayout, so the header follows every scroll step and not only layout
        // passes.
        long flatPos = getExpandableListPosition(firstVisibleItem);
        int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
        int childPosition = ExpandableListView.getPackedPositionChild(flatPos);

        configureHeaderView(groupPosition, childPosition);

    }

    /**
     * Required by OnScrollListener; a change of scroll state needs no header update.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
