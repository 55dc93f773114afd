// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout): pull-up to load
// more. When its content (child 0) is scrolled to the end, pulling up moves the content up and shows the
// bottom view; releasing far enough calls onLoadMore, and finishLoadmore() slides everything back and
// calls onFinishLoadMore.
package com.lcodecore.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Only pulling up is handled here: there is no header, and pulling down at the top does nothing.
 * The library, by contrast, refreshes on a pull-down by default.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    /** A release past this many footer heights loads more (where the app's footer asks to release). */
    private static final float LOAD_FRACTION = 1.35f;

    private final int bottomHeight;
    private final int touchSlop;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private ValueAnimator animator;
    private float downY;
    private float pull;
    private boolean pulling;
    private boolean loading;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBottomView(IBottomView bottomView) {
        if (this.bottomView != null) {
            removeView(this.bottomView.getView());
        }
        this.bottomView = bottomView;
        addView(bottomView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
        bottomView.getView().setTranslationY(bottomHeight);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void finishLoadmore() {
        bottomView.onFinish();
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                bottomView.reset();
                loading = false;
                if (listener != null) {
                    listener.onFinishLoadMore();
                }
            }
        });
    }

    private boolean startsPull(MotionEvent ev) {
        return !loading && bottomView != null && downY - ev.getY() > touchSlop && !getChildAt(0).canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling && startsPull(ev)) {
            pulling = true;
            downY = ev.getY();
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && startsPull(ev)) {
                    pulling = true;
                    downY = ev.getY();
                }
                if (pulling) {
                    // The content follows half of the finger's way, up to two footer heights.
                    move(Math.min(2 * bottomHeight, Math.max(0, downY - ev.getY()) / 2));
                    bottomView.onPullingUp(-pull / bottomHeight, 2 * bottomHeight, bottomHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    release();
                }
                break;
        }
        return true;
    }

    private void release() {
        bottomView.onPullReleasing(-pull / bottomHeight, 2 * bottomHeight, bottomHeight);
        if (pull >= LOAD_FRACTION * bottomHeight) {
            loading = true;
            animateTo(bottomHeight, null);
            bottomView.startAnim(2 * bottomHeight, bottomHeight);
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            animateTo(0, new Runnable() {
                @Override
                public void run() {
                    bottomView.reset();
                }
            });
        }
    }

    private void move(float pull) {
        this.pull = pull;
        getChildAt(0).setTranslationY(-pull);
        bottomView.getView().setTranslationY(Math.max(0, bottomHeight - pull));
    }

    private void animateTo(float target, final Runnable endAction) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(pull, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                move((Float) animation.getAnimatedValue());
            }
        });
        if (endAction != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }
            });
        }
        animator.start();
    }
}
