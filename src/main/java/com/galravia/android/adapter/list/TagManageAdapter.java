/*
 * Backs a ListView of tag names, binding each row from a string list and styling it by whether it
 * is the selected position. Rows are recycled through a holder kept in the row's tag. The
 * constructor's mode value picks the styling: mode 1 shows a mark view and a grey background on
 * the selected row, while any other mode only tints the selected text blue. Night mode is read
 * from the helper on every bind and switches grey shades and text colours.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 标签Adapter
 */
public class TagManageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Index of the highlighted row; it starts at 0, so the first tag is selected until this
     * changes.
     */
    private int selectedItem;
    private int adapterId;//为1时显示选中标记和选中背景
    private List<String> dataList;
    private NightModelUtil nightModelUtil;

    public TagManageAdapter(Context mContext, int adapterId, NightModelUtil nightModelUtil) {
        this.mContext = mContext;
        this.adapterId = adapterId;
        this.nightModelUtil = nightModelUtil;
        dataList = new ArrayList<>();
        selectedItem = 0;
    }

    public void setDataList(List<String> dataList) {
        // Keeps the given list itself rather than a copy, and it must not be null because getCount
        // and getView read it directly.
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the index; rows pick up the new styling the next time getView binds them.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagManageHold mHold;
        if (convertView == null) {
            mHold = new TagManageHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag_manage, null);
            mHold.markView = convertView.findViewById(R.id.item_tagManage_mark);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_tagManage_tv);
            convertView.setTag(mHold);
        } else {
            mHold = (TagManageHold) convertView.getTag();
        }

        mHold.titleTv.setText(dataList.get(position));

        //设置颜色
        int colorId;
        if (adapterId == 1) {
            if (position == selectedItem) {
                mHold.markView.setVisibility(View.VISIBLE);
                // The selected background is dark grey (45,45,45) at night and light grey
                // (240,240,240) by day.
                int rgb = nightModelUtil.isNightModel() ? 45 : 240;
                convertView.setBackgroundColor(Color.rgb(rgb, rgb, rgb));
            } else {
                mHold.markView.setVisibility(View.GONE);
                // 0 is fully transparent, and it clears any highlight left on a recycled row.
                convertView.setBackgroundColor(0);
            }
            colorId = nightModelUtil.isNightModel() ? R.color.color_c : R.color.color_3;
        } else {
            convertView.setBackgroundColor(0);
            colorId = position == selectedItem ? R.color.liba_blue : (nightModelUtil.isNightModel() ? R.color.color_9 : R.color.color_6);
        }
        mHold.titleTv.setTextColor(mContext.getResources().getColor(colorId));
        return convertView;
    }

    private class TagManageHold {
        View markView;
        TextView titleTv;//标签名称
    }
}
