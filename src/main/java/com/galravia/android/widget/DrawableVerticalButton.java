/*
 * Draws a button with a top (or, if there is none, bottom) compound drawable and its text moved as
 * one block. Before each draw, getTopCanvas measures icon, text and gap heights, sets top padding
 * from them and shifts the canvas, and then the normal button drawing runs on that canvas.
 */
package com.galravia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class DrawableVerticalButton extends AppCompatButton {
    public static ChangeQuickRedirect changeQuickRedirect;

    public DrawableVerticalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // If the proxy reports isSupported, drawing is skipped entirely; otherwise the canvas is
        // adjusted before the superclass draws.
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2016, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        canvas = getTopCanvas(canvas);
        super.onDraw(canvas);
    }

    /**
     * 获取到绘制图像和文本的画布(一直在顶部)
     */
    private Canvas getTopCanvas(Canvas canvas) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2017, new Class[]{Canvas.class}, Canvas.class);
        if (result.isSupported) {
            return (Canvas) result.result;
        }
        Drawable[] drawables = getCompoundDrawables();
        // Index 1 is the top compound drawable and index 3 the bottom, so a top icon is used in
        // preference to a bottom one.
        Drawable drawable = drawables[1];
        if (drawable == null) {
            drawable = drawables[3];
        }
        float textSize = getPaint().getTextSize();
        int intrinsicHeight = drawable.getIntrinsicHeight(); // 获取图片高度
        int drawableAndTextDistance = getCompoundDrawablePadding() * 2;// 图片与文本之间间隙的两倍值
        float contentHeight = intrinsicHeight + textSize + drawableAndTextDistance;// 整个内容的高度(图片+文本+(图片&文本间隙2个))
        int topPadding = (int) (getHeight() - contentHeight); // 顶部padding
        setPadding(0, topPadding, 0, 0); // 设置顶部padding
        // Example: height 100, icon 40, text size 20 and drawable padding 5 give a content height
        // of 70, a top padding of 30 and a dy of -15, which moves the canvas up 15 pixels.
        float dy = (contentHeight - getHeight()) / 2;  // 需要移动的距离
        canvas.translate(0, dy); // 画布位移
        return canvas;
    }
}
