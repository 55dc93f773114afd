/*
 * Shows tags as tiles in a 4-column GridView built in code and lets a long press drag a tile to a
 * new slot. The long-click listener set in TipAdapter.getView calls startDrag, which enters
 * editing status, snapshots the tile into a bitmap and records where the finger sits inside it.
 * While dragPosition is set, dispatchTouchEvent takes the touches: a move reorders tips and shifts
 * selectedPosition, and up or cancel ends the drag. dispatchDraw paints the snapshot over the grid
 * at the finger. The adapter reads tips, editing, selectedPosition and dragPosition, so the
 * methods that change them call notifyDataSetChanged.
 */
package com.galravia.android.widget.easytagdragview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.easytagdragview.adapter.AbsTipAdapter;
import com.galravia.android.widget.easytagdragview.bean.Tip;
import com.galravia.android.widget.easytagdragview.widget.TipItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Board tags as tiles in a 4-column grid. A tap on a tile goes to the listener; a long press
 * enters editing status (delete buttons shown) and drags the tile, which moves to the slot under
 * the finger. The tile at the given position is highlighted.
 */
public class EasyTipDragView extends FrameLayout {

    private GridView gridView;
    private TipAdapter adapter = new TipAdapter();
    private List<Tip> tips = new ArrayList<>();
    /**
     * Index in tips of the highlighted tile, or -1 once that tile has been removed.
     */
    private int selectedPosition;
    private ImageButton editBtn;
    private boolean editing;
    private TipItemView.TipItemViewListener tipItemViewListener;
    private Bitmap dragBitmap;
    /**
     * Index of the tile being dragged, or INVALID_POSITION when no drag is running; getItem
     * answers BLANK_ENTRY for this slot.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    /**
     * lastX and lastY are written by dispatchTouchEvent on every event, before the long press
     * fires, so startDrag can read the finger's place; offsetX and offsetY keep the finger's spot
     * inside the tile.
     */
    private int dragLeft, dragTop, offsetX, offsetY, lastX, lastY;

    public EasyTipDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int space = SystemConfiguration.dip2px(context, 10);
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setHorizontalSpacing(space);
        gridView.setVerticalSpacing(space);
        gridView.setPadding(space, space, space, space);
        gridView.setSelector(android.R.color.transparent);
        gridView.setAdapter(adapter);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDragViewData(List<Tip> tips, int position) {
        setDragViewData(tips, position, null);
    }

    /**
     * editBtn, when given, is selected while the view is in editing status.
     */
    public void setDragViewData(List<Tip> tips, int position, ImageButton editBtn) {
        this.tips = tips;
        this.selectedPosition = position;
        this.editBtn = editBtn;
        adapter.notifyDataSetChanged();
    }

    public void setAdapterListener(TipItemView.TipItemViewListener listener) {
        tipItemViewListener = listener;
        adapter.notifyDataSetChanged();
    }

    public List<Tip> getDragViewData() {
        return tips;
    }

    public List<Tip> getDrapViewData() {
        return tips;
    }

    /**
     * Removes the tile at position (its delete button was tapped).
     */
    public void refreshAdapter(int position) {
        tips.remove(position);
        // Keeps the highlight on its tag: with selectedPosition 3, removing 1 gives 2, removing 3
        // gives -1, and removing 5 leaves 3.
        if (position < selectedPosition) {
            selectedPosition--;
        } else if (position == selectedPosition) {
            selectedPosition = -1;
        }
        adapter.notifyDataSetChanged();
    }

    public void setEditingStatus() {
        editing = true;
        if (editBtn != null) {
            editBtn.setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    public void cancelEditingStatus() {
        editing = false;
        if (editBtn != null) {
            editBtn.setSelected(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Back leaves editing status; returns false when there was nothing to leave.
     */
    public boolean onKeyBackDown() {
        if (!editing) {
            return false;
        }
        cancelEditingStatus();
        return true;
    }

    public void nightModel() {
        adapter.notifyDataSetChanged();
    }

    private void startDrag(View tile, int position) {
        // A long press is what enters editing status when it is not already on.
        if (!editing) {
            setEditingStatus();
        }
        dragBitmap = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(dragBitmap));
        dragLeft = tile.getLeft();
        dragTop = tile.getTop();
        // For example, a finger at 130 over a tile whose left is 100 gives offsetX 30; a later
        // finger at 200 draws the snapshot at 170, so the finger keeps its spot on it.
        offsetX = lastX - dragLeft;
        offsetY = lastY - dragTop;
        dragPosition = position;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        // Without a drag, touches reach the grid and its tiles as usual.
        if (dragPosition == AdapterView.INVALID_POSITION) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragLeft = lastX - offsetX;
                dragTop = lastY - offsetY;
                // The grid fills this frame from its origin, so the frame's touch coordinates are
                // used on the grid directly.
                int position = gridView.pointToPosition(lastX, lastY);
                if (position != AdapterView.INVALID_POSITION && position != dragPosition) {
                    // For example, tips A,B,C,D with C selected (2) and A dragged from 0 to 3
                    // becomes B,C,D,A; since 0 < 2 and 3 >= 2, selectedPosition drops to 1, which
                    // is still C.
                    tips.add(position, tips.remove(dragPosition));
                    // The highlight stays on the same tag.
                    if (selectedPosition == dragPosition) {
                        selectedPosition = position;
                    } else if (dragPosition < selectedPosition && position >= selectedPosition) {
                        selectedPosition--;
                    } else if (dragPosition > selectedPosition && position <= selectedPosition) {
                        selectedPosition++;
                    }
                    dragPosition = position;
                    adapter.notifyDataSetChanged();
                }
                // Redraws so dispatchDraw paints the snapshot at the new dragLeft and dragTop even
                // when no slot changed.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = AdapterView.INVALID_POSITION;
                dragBitmap = null;
                adapter.notifyDataSetChanged();
                // The pressed tile still tracks this gesture; it is told the gesture ended.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(ev);
                break;
        }
        // During a drag, move events are consumed here and are not passed to the grid.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragLeft, dragTop, null);
        }
    }

    private class TipAdapter extends AbsTipAdapter {

        @Override
        public int getCount() {
            return tips.size();
        }

        @Override
        public Tip getItem(int position) {
            // The dragged slot renders BLANK_ENTRY, leaving a gap where the tile will land while
            // its snapshot follows the finger.
            return position == dragPosition ? BLANK_ENTRY : tips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TipItemView tile = (TipItemView) convertView;
            if (tile == null) {
                tile = (TipItemView) LayoutInflater.from(getContext()).inflate(R.layout.item_view_tag, parent, false);
            }
            // A recycled tile may come from another slot, so its position, listener, delete button
            // and highlight are all set again for this position.
            tile.setTipItemViewListener(position, tipItemViewListener);
            tile.renderData(getItem(position));
            tile.setDeleteImageVisible(editing);
            NightModelUtil nightModelUtil = NightModelUtil.getInstance();
            tile.tipItemNightModel(nightModelUtil.isNightModel(), nightModelUtil, position == selectedPosition);
            // The listener is set anew on each bind so the position it hands to startDrag is this
            // slot's current one.
            tile.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    startDrag(v, position);
                    return true;
                }
            });
            return tile;
        }
    }
}
