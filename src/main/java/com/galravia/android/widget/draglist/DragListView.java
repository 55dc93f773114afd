package com.galravia.android.widget.draglist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView (with an AD_DragBase adapter) whose rows are reordered by a long press and drag: the
 * row's image follows the finger and the row moves to the slot under it. Locked, it does not drag.
 */
public class DragListView extends ListView {

    private boolean lock;
    private int draggerBgColor;
    private Bitmap dragBitmap;
    private int dragPosition = INVALID_POSITION;
    private int dragTop;
    private int touchOffset;
    private int lastY;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (lock) {
                    return false;
                }
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    /**
     * Background drawn behind the dragged row's image.
     */
    public void setDraggerBgColor(int color) {
        draggerBgColor = color;
    }

    private void startDrag(View view, int position) {
        // The image is sized to the row; a row of zero width or height makes createBitmap throw.
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dragBitmap);
        canvas.drawColor(draggerBgColor);
        view.draw(canvas);
        dragTop = view.getTop();
        // lastY is from the last touch event seen, so this is the finger's distance below the
        // row's top and keeps the image from jumping.
        touchOffset = lastY - dragTop;
        dragPosition = position;
        ((AD_DragBase<?>) getAdapter()).setHidePosition(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastY = (int) ev.getY();
        // Outside a drag, events reach the list unchanged.
        if (dragPosition == INVALID_POSITION) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTop = lastY - touchOffset;
                // Probing the horizontal middle lets only the finger's height pick the slot.
                // INVALID_POSITION, as between rows or past the last one, leaves the row where it
                // is.
                int position = pointToPosition(getWidth() / 2, lastY);
                if (position != INVALID_POSITION && position != dragPosition) {
                    ((AD_DragBase<?>) getAdapter()).move(dragPosition, position);
                    dragPosition = position;
                }
                // Near the top or bottom edge the list scrolls so rows off screen can be reached.
                if (lastY < getHeight() / 8) {
                    smoothScrollBy(-getHeight() / 20, 0);
                } else if (lastY > getHeight() * 7 / 8) {
                    smoothScrollBy(getHeight() / 20, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                dragBitmap = null;
                ((AD_DragBase<?>) getAdapter()).setHidePosition(INVALID_POSITION);
                // The list itself still tracks the long press; it is told the gesture ended.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(ev);
                break;
        }
        // During a drag every event is consumed here, so the list neither scrolls nor clicks on
        // its own.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // The left edge is always 0: the image moves only vertically.
            canvas.drawBitmap(dragBitmap, 0, dragTop, null);
        }
    }
}
