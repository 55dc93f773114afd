package com.galravia.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;

/**
 * 单选列表（字体大小、权限设置）：选中行显示勾选标记
 */
public class FontSizeAdapter extends BaseAdapter {
    private Context mContext;
    private String[] listData;
    private NightModelUtil nightModelUtil;
    private int selectedItem;

    public FontSizeAdapter(Context mContext, String[] listData) {
        this(mContext, listData, 0);
    }

    public FontSizeAdapter(Context mContext, String[] listData, int selectedItem) {
        this.mContext = mContext;
        this.listData = listData;
        this.selectedItem = selectedItem;
        this.nightModelUtil = NightModelUtil.getInstance();
    }

    /**
     * Only stores the index; notifyDataSetChanged moves the mark.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return listData.length;
    }

    @Override
    public Object getItem(int position) {
        return listData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontSizeHold mHold;
        if (convertView == null) {
            mHold = new FontSizeHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_font_size, parent, false);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_font_size_tv);
            mHold.checkIv = (ImageView) convertView.findViewById(R.id.item_font_size_iv);
            convertView.setTag(mHold);
        } else {
            mHold = (FontSizeHold) convertView.getTag();
        }
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d, R.color.word_color_n);

        mHold.titleTv.setText(listData[position]);
        mHold.checkIv.setVisibility(position == selectedItem ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class FontSizeHold {
        TextView titleTv;
        ImageView checkIv;
    }
}
