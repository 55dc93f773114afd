/*
 * Reuses SpeedAdapter over a string array; the second constructor also presets the selected row
 * via setSelectedItem after the superclass is built.
 */
package com.galravia.android.adapter.list;

import android.content.Context;

/**
 * 单选列表（字体大小、权限设置）：选中行显示勾选标记，行的样式与速度选择列表相同
 */
public class FontSizeAdapter extends SpeedAdapter {

    public FontSizeAdapter(Context mContext, String[] listData) {
        super(mContext, listData);
    }

    public FontSizeAdapter(Context mContext, String[] listData, int selectedItem) {
        super(mContext, listData);
        setSelectedItem(selectedItem);
    }
}
