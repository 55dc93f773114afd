package com.galravia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.galravia.android.utils.SystemConfiguration;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap toggles it and reports the
 * change to the OnCheckedChangeListener; the *NoEvent setters change the state without reporting.
 */
public class SwitchButton extends CompoundButton {

    /**
     * Kept so setCheckedNoEvent can put the listener back after detaching it.
     */
    private OnCheckedChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so CompoundButton's own click handling toggles the state.
        setClickable(true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedNoEvent(boolean checked) {
        // The listener is detached for the setChecked call and then restored, so only this change
        // goes unreported.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }

    /**
     * The switch has no animation, so this is the same as setCheckedNoEvent.
     */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        setCheckedNoEvent(checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48 x 28 dp unless the layout fixes the size.
        int width = resolveSize(SystemConfiguration.dip2px(getContext(), 48), widthMeasureSpec);
        int height = resolveSize(SystemConfiguration.dip2px(getContext(), 28), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. a height of 84 px gives pad 8.4, a track 67.2 tall, radius 33.6 and a thumb radius
        // of 29.4.
        float pad = getHeight() / 10f;
        mRect.set(pad, pad, getWidth() - pad, getHeight() - pad);
        float radius = mRect.height() / 2;
        mPaint.setColor(isChecked() ? Color.rgb(59, 201, 255) : Color.rgb(204, 204, 204));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The thumb sits at the right end when checked and the left end when not.
        float cx = isChecked() ? mRect.right - radius : mRect.left + radius;
        canvas.drawCircle(cx, mRect.centerY(), radius - pad / 2, mPaint);
    }
}
