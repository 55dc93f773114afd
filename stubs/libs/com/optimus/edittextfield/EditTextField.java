// Stand-in for EditTextField (com.optimus.edittextfield.EditTextField): an EditText with a clear button at its
// right end, shown per ClearButtonMode; tapping it empties the field.
package com.optimus.edittextfield;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextField extends EditText {
    private ClearButtonMode clearButtonMode;
    private Drawable clearDrawable;

    public EditTextField(Context context) {
        this(context, null);
    }

    public EditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClearButtonMode(ClearButtonMode clearButtonMode) {
        this.clearButtonMode = clearButtonMode;
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        updateClearButton();
    }

    private void updateClearButton() {
        // Also reached from the EditText constructor, before any mode is set.
        if (clearButtonMode == null) {
            return;
        }
        boolean show = clearButtonMode == ClearButtonMode.WHILEEDITING && hasFocus() && length() > 0;
        int size = (int) getTextSize();
        clearDrawable.setBounds(0, 0, size, size);
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && clearDrawable != null && getCompoundDrawables()[2] == clearDrawable
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    public enum ClearButtonMode {
        WHILEEDITING
    }
}
