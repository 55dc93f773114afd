package com.galravia.android.widget.custom_recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag callback for the image grids: items move in all four directions and the move is handed to
 * the adapter. Dragging starts only from the caller's long-press listener, and there is no swipe.
 */
public class CallbackWrap extends ItemTouchHelper.Callback {

    private DragMethod dragMethod;

    public CallbackWrap(DragMethod dragMethod) {
        this.dragMethod = dragMethod;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are 0, so ItemTouchHelper never swipes an item.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A drag starts only when the caller calls startDrag, e.g. from its long-press listener.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Adapter positions of the dragged item and the item it is over. The adapter has to move
        // its data to match.
        dragMethod.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // True tells ItemTouchHelper the move happened, so dragging continues from the new
        // position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        dragMethod.onSwiped(viewHolder.getAdapterPosition());
    }
}
