/*
 * Shows a list of strings as code-built TextViews for a board selection list, with two highlight
 * styles chosen by adapterId. Data is replaced as a whole through setSelectBoardAdapterData, which
 * copies the strings into the adapter's own list and refreshes. For adapterId 1 the selected row
 * gets a background and the word color; for any other id every row stays transparent and only the
 * selected row's text turns blue.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;

import java.util.ArrayList;
import java.util.List;

public class SelectBoardAdapter extends BaseAdapter {
    private Context mContext;
    private int adapterId;
    private NightModelUtil nightModelUtil;
    private List<String> listData;
    /**
     * Starts at -1, so no row is highlighted until setSelectedItem is called; setSelectedItem does
     * not refresh the list itself.
     */
    private int selectedItem;
    private float textSize;
    private int itemHeight;
    private int paddingLeft;

    public SelectBoardAdapter(Context mContext, int adapterId, NightModelUtil nightModelUtil){
        this.mContext = mContext;
        this.adapterId = adapterId;
        this.nightModelUtil = nightModelUtil;
        this.listData = new ArrayList<>();
        this.selectedItem = -1;
        // The dimension comes back in pixels and is passed through px2dip because
        // setTextSize(float) takes scaled units, not pixels.
        this.textSize = mContext.getResources().getDimension(R.dimen.textSize_middle);
        this.textSize = SystemConfiguration.px2dip(mContext, textSize);
        // Row height and left padding are computed once as 60 and 33 density units converted to
        // pixels.
        this.itemHeight = SystemConfiguration.dip2px(mContext, 60);
        this.paddingLeft = SystemConfiguration.dip2px(mContext, 33);
    }

    /**
     * Copies the given list's elements, so later changes to the caller's list don't reach this
     * adapter until the next call.
     */
    public void setSelectBoardAdapterData(List<String> data){
        this.listData.clear();
        this.listData.addAll(data);
        this.notifyDataSetChanged();
    }

    public void setSelectedItem(int position){
        this.selectedItem = position;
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
        SelectBoardHold mHold;
        if (convertView == null){
            mHold = new SelectBoardHold();
            // Rows are plain TextViews, so the view itself is the holder's titleTv.
            TextView mTv = new TextView(mContext);
            mTv.setBackgroundColor(0);
            mTv.setMinHeight(itemHeight);
            mTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mTv.setPadding(paddingLeft, 0, 0, 0);
            mTv.setTextSize(textSize);
            convertView = mTv;
            mHold.titleTv = mTv;
            convertView.setTag(mHold);
        }else{
            mHold = (SelectBoardHold)convertView.getTag();
        }
        mHold.titleTv.setText(listData.get(position));
        if (adapterId == 1){
            if (position == selectedItem){
                nightModelUtil.backgroundColor(convertView, R.color.view_bg_d, R.color.item_normal_n);
                nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d, R.color.word_color_n);
            }else{
                // Unselected rows reset the background to transparent, because a recycled view may
                // still carry the selected background.
                convertView.setBackgroundColor(0);
                nightModelUtil.textColor(mHold.titleTv, R.color.color_6, R.color.color_9);
            }
        }else{
            // Every row of the other style is transparent, so only the text color marks the
            // selection.
            convertView.setBackgroundColor(0);
            if (position == selectedItem){
                mHold.titleTv.setTextColor(mContext.getResources().getColor(R.color.liba_blue));
            }else{
                nightModelUtil.textColor(mHold.titleTv, R.color.color_6, R.color.color_9);
            }
        }
        return convertView;
    }

    private class SelectBoardHold{
        TextView titleTv;
    }
}
