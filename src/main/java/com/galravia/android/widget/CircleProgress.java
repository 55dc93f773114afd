/*
 * Draws a circular progress gauge: a grey 240-degree background arc with an orange arc over it
 * whose length follows a progress fraction. The constructor sets sizes through dip2px and builds
 * the three paints once. setProgress stores a fraction capped at 1 and schedules a redraw, and
 * onDraw reads that fraction. Nothing is drawn while progress is zero or below.
 */
package com.galravia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galravia.android.utils.SystemConfiguration;

public class CircleProgress extends View {

    private float mRadius;
    private float mRingRadius;
    private float mStrokeWidth;
    private float mProgress = 0.0f;
    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint mRingPaintBg;

    public CircleProgress(Context context,AttributeSet attrs) {
        super(context,attrs);

        mRadius = SystemConfiguration.dip2px(context, 19);
        mStrokeWidth = SystemConfiguration.dip2px(context,4);
        // The ring path sits half a stroke outside mRadius: radius 19 and stroke 4 give a ring
        // radius of 21, so the stroke covers 19 to 23, just outside the filled circle.
        mRingRadius = mRadius + mStrokeWidth/2;

        initVariable();
    }

    private void initVariable(){
        //绘制指示圆
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.TRANSPARENT);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaintBg = new Paint();
        mRingPaintBg.setAntiAlias(true);
        mRingPaintBg.setColor(Color.rgb(221, 221, 221));
        mRingPaintBg.setStyle(Paint.Style.STROKE);
        mRingPaintBg.setStrokeWidth(mStrokeWidth);
        mRingPaintBg.setStrokeCap(Paint.Cap.ROUND);

        //绘制圆环
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(Color.rgb(254, 118, 47));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {

        if(mProgress > 0.0f) {
            int mXCenter = getWidth() / 2;
            int mYCenter = getHeight() / 2;
            canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

            //圆环背景
            RectF oval_bg=new RectF();
            oval_bg.left=mXCenter-mRingRadius;
            oval_bg.top=mYCenter-mRingRadius;
            oval_bg.right=mXCenter-mRingRadius+ mRingRadius*2;
            oval_bg.bottom=mYCenter-mRingRadius+ mRingRadius*2;

            // Canvas angles run clockwise from three o'clock, so the arc starts 30 degrees above
            // that point and a full sweep ends at 210 degrees.
            float startAngle = -30.0f;
            float maxAngle = 240.0f;
            canvas.drawArc(oval_bg, startAngle, maxAngle, false, mRingPaintBg);

            //绘制圆环
            RectF oval=new RectF();
            oval.left=mXCenter-mRingRadius;
            oval.top=mYCenter-mRingRadius;
            oval.right=mXCenter-mRingRadius+ mRingRadius*2;
            oval.bottom=mYCenter-mRingRadius+ mRingRadius*2;
            // Progress scales the whole 240-degree span, so 0.5 sweeps 120 degrees from the same
            // start angle.
            float sweepAngle=mProgress*maxAngle;
            canvas.drawArc(oval, startAngle, sweepAngle, false, mRingPaint);
        }
    }

    public void setProgress(float progress){
        //progress最大为1
        float temProgress=(float)Math.min(progress, 1.0);
        mProgress = temProgress;
        postInvalidate();
    }


}
