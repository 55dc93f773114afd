package com.galravia.android.widget.easytagdragview.listener;

import android.view.View;

/**
 * Callbacks for a drag gesture: start, hover over another slot, release, and drop onto the remove
 * target.
 */
public interface OnDragDropListener {
    /**
     * View的抬起事件触发
     * @param fromPosition
     * @param toPosition
     */
    public void onDragFinished(int fromPosition, int toPosition);
    /**
     * 拖拽删除
     */
    public void onDroppedOnRemove();

    /**
     *
     * @param previousPosition DragView所在位置
     * @param currentPosition 当前位置
     * @param hoveredView 悬浮的视图
     */
    public void onDragHovered(int previousPosition, int currentPosition, View hoveredView);

    /**
     *
     * @param position1 当前的位置
     * @param position2 当前的位置
     * @param draggedView 移动的视图
     */
    public void onDragStarted(int position1, int position2, View draggedView);
}
