/*
 * Lists page numbers as centered TextViews in a ListView and highlights the current page in blue.
 * Each list value is wrapped in fixed text before and after it to form the label. The list is kept
 * by reference, so changes made by the caller show after notifyDataSetChanged; the selected index
 * starts at 0 and setSelectedItem only records it, leaving the refresh to the caller.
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

import java.util.List;

public class SelectPageAdapter extends BaseAdapter {
    private Context mContext;
    private NightModelUtil nightModelUtil;
    private List<String> listData;
    private int selectedItem;
    /**
     * The minimum row height in pixels, supplied by the caller.
     */
    private int itemHeight;
    private int textSize;

    private class SelectPageHold{
        TextView pageTv;
    }

    public SelectPageAdapter(Context mContext, NightModelUtil nightModelUtil, List<String> data, int itemHeight){
        this.mContext = mContext;
        this.nightModelUtil = nightModelUtil;
        this.listData = data;
        this.selectedItem = 0;
        this.itemHeight = itemHeight;
        float mSize = mContext.getResources().getDimension(R.dimen.textSize_small);
        // The small text dimension in pixels is passed through px2dip because setTextSize(float)
        // takes scaled units.
        this.textSize = SystemConfiguration.px2dip(this.mContext, mSize);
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
        SelectPageHold mHold;
        if (convertView == null){
            mHold = new SelectPageHold();
            TextView mTv = new TextView(mContext);
            mTv.setMinimumHeight(itemHeight);
            mTv.setTextSize(textSize);
            mTv.setGravity(Gravity.CENTER);
            convertView = mTv;
            mHold.pageTv = mTv;
            convertView.setTag(mHold);
        }else{
            mHold = (SelectPageHold)convertView.getTag();
        }
        // Each value is placed between the two literals, so "3" becomes the page label for page 3.
        String pageStr = "第" + listData.get(position) + "页";
        mHold.pageTv.setText(pageStr);
        // Unselected rows get their color reset on every bind, so a recycled row that was blue
        // doesn't stay blue.
        if (position == this.selectedItem){
            mHold.pageTv.setTextColor(mContext.getResources().getColor(R.color.liba_blue));
        }else{
            nightModelUtil.textColor(mHold.pageTv, R.color.color_3, R.color.color_9);
        }
        // The background drawable is reapplied on every bind so rows follow the current night
        // mode.
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_page_d, R.drawable.item_page_n);
        return convertView;
    }
}
