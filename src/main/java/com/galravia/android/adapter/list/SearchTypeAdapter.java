/*
 * Lists search types from a string array in a ListView, drawing the selected entry in blue and the
 * others in night-mode-aware gray. Each array entry is displayed without its first two characters.
 * The selected index starts at 0 and is changed with setSelectedItem, which does not refresh the
 * list by itself, so the caller must call notifyDataSetChanged for the highlight to move.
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

public class SearchTypeAdapter extends BaseAdapter {
    private Context mContext;
    private NightModelUtil nightModelUtil;
    /**
     * Every entry must be at least two characters long, because getView drops the first two.
     */
    private String[] searchTypeArr;
    private int selectedItem;

    private class SearchTypeHold {
        TextView titleTv;
        View line;
    }

    public SearchTypeAdapter(Context mContext, NightModelUtil nightModelUtil, String[] searchTypeArr){
        this.mContext = mContext;
        this.nightModelUtil = nightModelUtil;
        this.searchTypeArr = searchTypeArr;
        this.selectedItem = 0;
    }

    /**
     * Only records the index; visible rows change on the next rebind.
     */
    public void setSelectedItem(int position){
        this.selectedItem = position;
    }

    @Override
    public int getCount() {
        return searchTypeArr.length;
    }

    @Override
    public Object getItem(int position) {
        return searchTypeArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchTypeHold mHold;
        if (convertView == null){
            mHold = new SearchTypeHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_type, null);
            mHold.titleTv = (TextView)convertView.findViewById(R.id.item_search_type_tv);
            mHold.line = (View)convertView.findViewById(R.id.custom_line);
            convertView.setTag(mHold);
        }else{
            mHold = (SearchTypeHold)convertView.getTag();
        }
        String typeNameStr = searchTypeArr[position];
        // Drops the first two characters: an entry "xyPosts" is shown as "Posts".
        mHold.titleTv.setText(typeNameStr.substring(2));
        if (position == this.selectedItem) {
            mHold.titleTv.setTextColor(mContext.getResources().getColor(R.color.liba_blue));
        } else {
            nightModelUtil.textColor(mHold.titleTv, R.color.color_3, R.color.color_9);
        }
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_page_d, R.drawable.item_page_n);
        int sValue;
        // The separator gray is 50 in night mode; in day mode it is 221 between rows and 248 for
        // the last row, so the final line is lighter than the others.
        if (nightModelUtil.isNightModel()) {
            sValue = 50;
        } else {
            if (position != searchTypeArr.length - 1){
                sValue = 221;
            }else{
                sValue = 248;
            }
        }
        mHold.line.setBackgroundColor(Color.rgb(sValue, sValue, sValue));
        return convertView;
    }
}
