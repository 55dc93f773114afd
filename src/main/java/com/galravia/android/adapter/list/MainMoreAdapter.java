/*
 * Turns a list of strings into menu rows from item_main_more, finding each row's text view on
 * every bind instead of through a cached holder.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;

import java.util.List;

/**
 * 底部弹出菜单（MainMoreDialog）的选项列表：每行一个居中的文字
 */
public class MainMoreAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> listData;
    private NightModelUtil nightModelUtil;

    public MainMoreAdapter(Context context, List<String> listData) {
        this.mContext = context;
        this.listData = listData;
        nightModelUtil = NightModelUtil.getInstance();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleTv;
        if (convertView == null) {
            // A recycled view is reused as it is; only its text and style change.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_more, parent, false);
        }
        titleTv = (TextView) convertView.findViewById(R.id.item_mainMore_tv);
        // Both the _d and the _n resources go to NightModelUtil on every bind, so recycled rows
        // are restyled whenever the list redraws.
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.textColor(titleTv, R.color.word_color_d, R.color.word_color_n);
        // getItem returns the same string shown here, so a click handler can read the label by
        // position.
        titleTv.setText(listData.get(position));
        return convertView;
    }
}
