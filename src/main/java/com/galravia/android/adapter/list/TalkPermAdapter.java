/*
 * Shows a fixed two-dimensional string array as rows, taking the title from index 0 and the
 * subtitle from index 1 of each inner array. Only the row whose position equals selectedItem gets
 * the selected icon, and the others get an outline that depends on night mode. Night mode also
 * sets the row background and both text colours. setSelectedItem and setNightModel only store the
 * new value, so a caller must refresh the list for the change to show.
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

public class TalkPermAdapter extends BaseAdapter {
    private Context mContext;
    private String[][] listData;
    /**
     * A value outside 0..length-1, such as -1, leaves every row unmarked.
     */
    private int selectedItem;
    private boolean nightModel;

    public void setNightModel(boolean nightModel) {
        this.nightModel = nightModel;
    }

    public TalkPermAdapter(Context mContext, String[][] listData,int selectItem) {
        this.mContext = mContext;
        this.listData = listData;
        this.selectedItem = selectItem;
        nightModel = NightModelUtil.getInstance().isNightModel();
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return listData.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the inner String[] for the row, not a single string.
        return listData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TalkPermHold hold;
        if (convertView == null){
            hold = new TalkPermHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_talk_perm,null);
            hold.markIv = (ImageView) convertView.findViewById(R.id.item_talkPerm_iv);
            hold.titleTv = (TextView) convertView.findViewById(R.id.item_talkPerm_title);
            hold.subTitleTv = (TextView) convertView.findViewById(R.id.item_talkPerm_subTitle);
            convertView.setTag(hold);
        }else {
            hold = (TalkPermHold) convertView.getTag();
        }
        int markIvCon;
        int itemBg;
        int titleCor,subTitCor;
        if (nightModel){
            // With selectedItem 2, row 2 gets talk_selected and rows 0, 1 and 3 get the night
            // outline.
            markIvCon = position == selectedItem ? R.mipmap.talk_selected : R.drawable.stroke_talk_perm_n;
            itemBg = R.color.item_normal_n;
            titleCor = R.color.color_c;
            subTitCor = R.color.color_6;
        }else {
            markIvCon = position == selectedItem ? R.mipmap.talk_selected : R.drawable.stroke_talk_perm_d;
            itemBg = R.color.item_normal_d;
            titleCor = R.color.color_3;
            subTitCor = R.color.color_9;
        }

        // Context.getColor(int) and Context.getDrawable(int) need API 23 and API 21 respectively.
        convertView.setBackgroundColor(mContext.getColor(itemBg));
        hold.titleTv.setTextColor(mContext.getColor(titleCor));
        hold.subTitleTv.setTextColor(mContext.getColor(subTitCor));

        // Each inner array needs at least two elements, otherwise reading the subtitle throws
        // ArrayIndexOutOfBoundsException.
        String[] str = listData[position];
        hold.markIv.setImageDrawable(mContext.getDrawable(markIvCon));
        hold.titleTv.setText(str[0]);
        hold.subTitleTv.setText(str[1]);
        return convertView;
    }

    /**
     * Holds the row's views so that recycled rows skip findViewById.
     */
    class TalkPermHold {
        ImageView markIv;
        TextView titleTv,subTitleTv;
    }
}
