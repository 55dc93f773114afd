/*
 * Binds "label&value" strings to item_option rows, splitting on '&' at each bind and showing an
 * empty value when there is none. The mode flag comes once from the given NightModelUtil at
 * construction and then only from setNightModel. Every bind restyles the background, texts and
 * arrow image from that flag before setting the text.
 */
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

import java.util.List;

/**
 * 发布选项列表。Each row is "label&value" or just "label".
 */
public class OptionAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> listData;
    private boolean nightModel;

    public OptionAdapter(Context context, List<String> listData, NightModelUtil nightModelUtil) {
        this.mContext = context;
        this.listData = listData;
        nightModel = nightModelUtil.isNightModel();
    }

    /**
     * Rows are restyled on the next notifyDataSetChanged.
     */
    public void setNightModel(boolean nightModel) {
        this.nightModel = nightModel;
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
        OptionHold hold;
        if (convertView == null) {
            hold = new OptionHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_option, parent, false);
            hold.titleTv = (TextView) convertView.findViewById(R.id.item_option_title);
            hold.valueTv = (TextView) convertView.findViewById(R.id.item_option_value);
            hold.indicatorIv = (ImageView) convertView.findViewById(R.id.item_option_indicator);
            convertView.setTag(hold);
        } else {
            hold = (OptionHold) convertView.getTag();
        }
        // Styling runs before the text on every bind so a recycled row never keeps the previous
        // mode's colours.
        convertView.setBackgroundColor(mContext.getResources().getColor(nightModel ? R.color.item_normal_n : R.color.item_normal_d));
        hold.titleTv.setTextColor(mContext.getResources().getColor(nightModel ? R.color.color_c : R.color.color_3));
        hold.valueTv.setTextColor(mContext.getResources().getColor(nightModel ? R.color.color_6 : R.color.color_9));
        // Only the arrow's image changes with the mode; its visibility is left as inflated.
        hold.indicatorIv.setImageResource(nightModel ? R.mipmap.item_indicator_n : R.mipmap.item_indicator_d);

        // Example: "Type&Photo" gives [Type, Photo]. "Type" and "Type&" both give [Type], since
        // split without a limit drops trailing empty parts. "a&b&c" shows only b.
        String[] item = listData.get(position).split("&");
        hold.titleTv.setText(item[0]);
        // The empty-string branch clears a recycled row's old value.
        hold.valueTv.setText(item.length > 1 ? item[1] : "");
        return convertView;
    }

    private class OptionHold {
        TextView titleTv, valueTv;
        ImageView indicatorIv;
    }
}
