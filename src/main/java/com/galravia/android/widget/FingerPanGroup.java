package com.galravia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container of one image page: a one-finger vertical drag moves the image up or down and reports
 * the offset and a matching alpha (1 at rest, 0 at half the height) to the listener; on release
 * the image returns to rest (offset 0).
 */
public class FingerPanGroup extends FrameLayout {

    private onAlphaChangedListener mListener;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public FingerPanGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnAlphaChangeListener(onAlphaChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single finger moving mostly vertically; pinches and horizontal swipes
                // stay with the image and the pager.
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (ev.getPointerCount() == 1 && dy > touchSlop && dy > dx * 2) {
                    dragging = true;
                    // Restarts the drag from the point where it was recognised, so the image does
                    // not jump by the slop distance on the first move.
                    downY = ev.getY();
                }
                break;
        }
        // Once true, this and later events of the gesture go to onTouchEvent instead of the
        // children, until the next ACTION_DOWN resets it.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging || getChildCount() == 0) {
            return super.onTouchEvent(ev);
        }
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveChild(child, ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Returns to rest and reports alpha 1 and offset 0 on release or cancel.
                moveChild(child, 0);
                break;
        }
        return true;
    }

    private void moveChild(View child, float translationY) {
        child.setTranslationY(translationY);
        // E.g. height 1000 and offset 250 gives 1 - 0.5 = 0.5, and 500 or more gives 0. The max of
        // 1 keeps a zero height before layout from dividing by zero.
        float alpha = 1 - Math.min(1f, Math.abs(translationY) * 2 / Math.max(getHeight(), 1));
        if (mListener != null) {
            mListener.onAlphaChanged(alpha);
            mListener.onTranslationYChanged(translationY);
        }
    }

    public interface onAlphaChangedListener {
        void onAlphaChanged(float alpha);

        void onTranslationYChanged(float translationY);
    }
}
