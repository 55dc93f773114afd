// Stand-in for MyDrawer (com.yanxuwen.mydrawer.BaseDragLayout): a layout whose panel (setContentView) slides
// in from the right on open() and out on close(). While open and slideable, dragging the panel to the right
// closes it when released past a third of the width. initView() runs once the XML children are inflated.
package com.yanxuwen.mydrawer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class BaseDragLayout extends FrameLayout {
    private final int touchSlop;
    private View contentView;
    private boolean open;
    private boolean slideable = true;
    private boolean dragging;
    private float downX, downY;
    private OnDragViewStatusListener onDragViewStatusListener;

    public BaseDragLayout(Context context) {
        this(context, null, 0);
    }

    public BaseDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Open (true) or closed (false), told when the panel has come to rest. */
    public abstract void onViewStatus(boolean isOpen);

    /** 0 when closed to 1 when fully open. */
    public abstract void onViewOffset(float offset);

    public abstract void initView();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        open = true;
        slideTo(0);
    }

    public void close() {
        open = false;
        slideTo(getWidth());
    }

    public void setOnDragViewStatusListener(OnDragViewStatusListener listener) {
        onDragViewStatusListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!open && contentView != null) {
            contentView.setTranslationX(getWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!open || !slideable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    downX = ev.getX();
                }
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!open) {
            return false;
        }
        if (dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            contentView.animate().cancel();
            contentView.setTranslationX(Math.max(0, Math.min(getWidth(), ev.getX() - downX)));
            onViewOffset(1 - contentView.getTranslationX() / getWidth());
        } else if (dragging && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            if (contentView.getTranslationX() > getWidth() / 3f) {
                close();
            } else {
                open();
            }
        }
        return true;
    }

    private void slideTo(float translationX) {
        contentView.animate().translationX(translationX).setDuration(250)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        onViewOffset(1 - contentView.getTranslationX() / getWidth());
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        onViewStatus(open);
                        if (onDragViewStatusListener != null) {
                            onDragViewStatusListener.onDragViewStatus(open);
                        }
                    }
                });
    }

    public interface OnDragViewStatusListener {
        /** True while the panel is open, when gestures of the screen below should stay off. */
        void onDragViewStatus(boolean isOpen);
    }
}
