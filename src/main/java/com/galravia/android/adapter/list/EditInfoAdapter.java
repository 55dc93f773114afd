/*
 * Binds a list of {flag, label, value} string arrays to item_option rows, caching the title, value
 * and arrow views in a holder kept as the row tag. The night flag is read once from NightModelUtil
 * in the constructor and afterwards changes only through setNightModel. Every bind derives all
 * colours and the arrow image from that flag before filling in the text.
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
 * 编辑资料列表。Each row is {flag, label, value}; rows with flag 1–4 open an editor and show an
 * arrow, the others (0 nickname, 5 register time) only show their value.
 */
public class EditInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<String[]> listData;
    /**
     * Snapshot of the mode; it is not refreshed from NightModelUtil on its own.
     */
    private boolean nightModel;

    public EditInfoAdapter(Context context, List<String[]> listData) {
        this.mContext = context;
        this.listData = listData;
        nightModel = NightModelUtil.getInstance().isNightModel();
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
        // Colours are set on every bind, not only on inflation, so a recycled row picks up a
        // changed mode.
        convertView.setBackgroundColor(mContext.getResources().getColor(nightModel ? R.color.item_normal_n : R.color.item_normal_d));
        hold.titleTv.setTextColor(mContext.getResources().getColor(nightModel ? R.color.color_c : R.color.color_3));
        hold.valueTv.setTextColor(mContext.getResources().getColor(nightModel ? R.color.color_6 : R.color.color_9));
        hold.indicatorIv.setImageResource(nightModel ? R.mipmap.item_indicator_n : R.mipmap.item_indicator_d);

        String[] item = listData.get(position);
        // item[0] must be a decimal integer string; anything else makes parseInt throw
        // NumberFormatException.
        int flag = Integer.parseInt(item[0]);
        hold.titleTv.setText(item[1]);
        hold.valueTv.setText(item[2]);
        // Example: {"3", label, value} shows the arrow and {"5", ...} hides it. INVISIBLE rather
        // than GONE keeps the arrow's space, and both branches are set because recycled rows carry
        // their old state.
        hold.indicatorIv.setVisibility(flag >= 1 && flag <= 4 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private class OptionHold {
        TextView titleTv, valueTv;
        ImageView indicatorIv;
    }
}
