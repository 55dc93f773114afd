/*
 * Turns raw touches on a RecyclerView into item-level taps and long presses. Each event is fed to
 * a GestureDetectorCompat from onInterceptTouchEvent, which then returns false, so the
 * RecyclerView keeps scrolling normally while the detector watches. When the detector sees a tap
 * or long press, the inner listener finds the item view under the touch point. It then passes that
 * item's ViewHolder to onItemClick or onLongClick.
 */
package com.galravia.android.widget.custom_recyclerview;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class OnTouchListener implements RecyclerView.OnItemTouchListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    private GestureDetectorCompat mGestureDetector;
    private RecyclerView recyclerView;

    public OnTouchListener(RecyclerView view) {
        recyclerView = view;
        // The detector keeps gesture state across events, so each instance serves one
        // RecyclerView.
        mGestureDetector = new GestureDetectorCompat(view.getContext(), new ItemTouchHelperGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Stays false unless a patch supplies a value, so the touch is never taken away from the
        // RecyclerView.
        boolean result = false;
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{rv, e}, this, changeQuickRedirect, false, 2268, new Class[]{RecyclerView.class, MotionEvent.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            result = (Boolean) proxyResult.result;
        } else {
            // Events are fed here because RecyclerView calls onTouchEvent only after an intercept
            // returns true, which the normal path never does.
            mGestureDetector.onTouchEvent(e);
        }
        return result;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (PatchProxy.proxy(new Object[]{rv, e}, this, changeQuickRedirect, false, 2269, new Class[]{RecyclerView.class, MotionEvent.class}, Void.TYPE).isSupported) {
            return;
        }
        //点击或者长点击事件
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Empty here; a subclass overrides it to act on a long press over the given item.
     */
    public void onLongClick(RecyclerView.ViewHolder vh) {
    }

    /**
     * Empty here; a subclass overrides it to act on a tap over the given item.
     */
    public void onItemClick(RecyclerView.ViewHolder vh) {
    }

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {
        public static ChangeQuickRedirect changeQuickRedirect;

        // 单击事件，调用onItemClick方法
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 2270, new Class[]{MotionEvent.class}, Boolean.TYPE);
            if (proxyResult.isSupported) {
                return (Boolean) proxyResult.result;
            }
            // The coordinates are relative to the RecyclerView; a tap in a gap between items finds
            // no child and is ignored.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onItemClick(vh);
            }
            // The tap counts as handled even when no item was hit.
            return true;
        }

        // 长点击事件
        @Override
        public void onLongPress(MotionEvent e) {
            if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 2271, new Class[]{MotionEvent.class}, Void.TYPE).isSupported) {
                return;
            }
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onLongClick(vh);
            }
        }
    }
}
