package com.galravia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button whose left drawable and text are drawn together as one group in the middle.
 */
public class DrawableHorizontalButton extends AppCompatButton {

    public DrawableHorizontalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Only the left drawable is considered. Without one, the button draws as usual.
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = drawable.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
            // The left padding pushes the group to the right edge; the shift brings it back to the
            // middle.
            setPadding((int) (getWidth() - contentWidth), 0, 0, 0);
            // For example, with width 300 and group width 100, the padding is 200 and the shift is
            // -100, so the group spans 100 to 200.
            canvas.translate((contentWidth - getWidth()) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
