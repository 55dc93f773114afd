/*
 * Adds fixed spacing to each RecyclerView item: paddingTop above it and paddingLeft on both its
 * left and right, with no bottom offset.
 */
package com.galravia.android.widget.custom_recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    public static ChangeQuickRedirect changeQuickRedirect;
    //顶部间距
    private int paddingTop;
    //水平间距
    private int paddingLeft;

    /**
     * pt and pl are pixel offsets applied unchanged to every item.
     */
    public RecyclerItemDecoration(int pt, int pl) {
        paddingTop = pt;
        paddingLeft = pl;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (PatchProxy.proxy(new Object[]{outRect, view, parent, state}, this, changeQuickRedirect, false, 2272, new Class[]{Rect.class, View.class, RecyclerView.class, RecyclerView.State.class}, Void.TYPE).isSupported) {
            return;
        }
        // The base call zeroes every side, so bottom stays 0.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = paddingTop;
        // The same value goes on both sides: with pl of 10, each outer edge gets 10 and two
        // neighbours sit 20 apart.
        outRect.left = outRect.right = paddingLeft;
    }
}
