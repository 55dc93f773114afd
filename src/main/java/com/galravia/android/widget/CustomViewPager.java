package com.galravia.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the image viewer. A pinch on a zoomable page can leave ViewPager tracking a pointer
 * that has already gone, which makes it throw; such a gesture is simply not intercepted.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // A pinch stays with the page, so the zoom carries on.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False leaves the event with the child page, which keeps handling the gesture.
            return false;
        }
    }
}
