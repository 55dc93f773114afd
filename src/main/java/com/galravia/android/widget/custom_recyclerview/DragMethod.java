/*
 * Callback contract for moving and removing list items by position.
 */
package com.galravia.android.widget.custom_recyclerview;

public interface DragMethod {
    //移动
    void onMove(int fromPosition, int tagPosition);
    //删除
    void onSwiped(final int position);

}
