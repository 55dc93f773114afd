/*
 * Gesture listener whose fling and single-tap-up overrides return the SimpleOnGestureListener
 * results unchanged, so these gestures behave as in the base class.
 */
package com.galravia.android.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final int FLING_MIN_DISTANCE = 100;
    private final int FLING_MIN_VELOCITY = 100;
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }
}
