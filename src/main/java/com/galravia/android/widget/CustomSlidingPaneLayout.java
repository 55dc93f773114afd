/*
 * SlidingPaneLayout that lets a drag move the pane only when the touch stays near the left edge
 * and sliding is not forbidden. divideX, taken from dip2px(context, 40), bounds that edge zone,
 * and setForbidSlide switches dragging off completely.
 */
package com.galravia.android.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galravia.android.utils.SystemConfiguration;

public class CustomSlidingPaneLayout extends SlidingPaneLayout {

    private boolean forbidSlide;

    private float divideX;


    public CustomSlidingPaneLayout(Context context) {
        super(context);
        initView(context);
    }

    public CustomSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        forbidSlide=false;
        divideX= SystemConfiguration.dip2px(context,40);
    }

    public void setForbidSlide(boolean forbidSlide) {
        this.forbidSlide=forbidSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent  event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                //禁止滑动或触点超出左侧边缘区域时，以取消事件交给父类处理
                if(forbidSlide||divideX<event.getX()){
                    // The move is replaced by a copy turned into ACTION_CANCEL, so the base class
                    // drops the drag. If divideX is 120, a move at x = 200 is cancelled, while one
                    // at x = 80 is passed on.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    return super.onInterceptTouchEvent(cancel);
                }
            }

            // Moves inside the edge zone fall through to here from the case above, as do all other
            // actions.
            default: {
                return super.onInterceptTouchEvent(event);
            }
        }
    }
}
