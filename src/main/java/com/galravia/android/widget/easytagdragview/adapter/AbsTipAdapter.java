package com.galravia.android.widget.easytagdragview.adapter;

import android.widget.BaseAdapter;

import com.galravia.android.widget.easytagdragview.bean.SimpleTitleTip;
import com.galravia.android.widget.easytagdragview.bean.Tip;

/**
 * Adapter base of the tag tiles. BLANK_ENTRY stands in the slot of the tile being dragged; a tile
 * rendering it stays invisible.
 */
public abstract class AbsTipAdapter extends BaseAdapter {

    /**
     * One shared instance whose id stays 0 and title null, since nothing sets them.
     */
    public static final Tip BLANK_ENTRY = new SimpleTitleTip();
}
