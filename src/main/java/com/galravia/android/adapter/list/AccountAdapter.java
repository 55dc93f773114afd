/*
 * Feeds an expandable list from a three-level int array of groups, then rows, then per-row
 * resource ids. Each group header is an empty, transparent spacer 12 dp tall, so groups show up as
 * gaps between blocks of rows. Each row takes its title from entry 0. When a second entry exists,
 * the row shows that drawable as an icon plus an indicator; otherwise it shows a centered red
 * title with neither. Night-mode colours come from the NightModelUtil passed to the constructor.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;

public class AccountAdapter  extends BaseExpandableListAdapter {

    private Context mContext;

    /**
     * Indexed as [group][row][field]: field 0 is a string resource id for the title, and field 1,
     * if present, is a drawable resource id for the icon. Later fields are never read.
     */
    private int [][][] itemsList;

    private NightModelUtil nightModelUtil;

    public AccountAdapter(Context context, int [][][] items, NightModelUtil nightModel) {
        mContext = context;
        itemsList = items;
        nightModelUtil = nightModel;
    }

    @Override
    public int getGroupCount() {
        return itemsList.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int [][] childItems = itemsList[groupPosition];
        return childItems.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return itemsList[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemsList[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // The recycled view is ignored and a new spacer is built on every call; its 12 dp height
        // is turned into pixels by SystemConfiguration.dip2px.
        view = new View(mContext);
        view.setBackgroundColor(Color.TRANSPARENT);
        int mHeight = SystemConfiguration.dip2px(mContext, 12f);
        view.setMinimumHeight(mHeight);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        AccountHold mHold;
        // The holder is stored as the view's tag, so a recycled row skips the findViewById
        // lookups.
        if(convertView == null){
            mHold = new AccountHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account, viewGroup, false);
            mHold.iconIv = (ImageView)convertView.findViewById(R.id.item_account_iv);
            mHold.titleTv = (TextView)convertView.findViewById(R.id.item_account_tv);
            mHold.indicatorIv = (ImageView)convertView.findViewById(R.id.item_account_indicator);
            mHold.line = convertView.findViewById(R.id.custom_line);
            convertView.setTag(mHold);
        }
        else{
            mHold = (AccountHold)convertView.getTag();
        }

        // Styling is reapplied on every bind so that recycled rows follow the current day or night
        // mode.
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.backgroundColor(mHold.line, R.color.color_c, R.color.color_4);
        // the first row of a group has no divider
        int lineVisible = childPosition == 0 ? View.GONE : View.VISIBLE;
        mHold.line.setVisibility(lineVisible);

        int[] itemData = itemsList[groupPosition][childPosition];

        // setText(int) treats the value as a string resource id, not as a number to display.
        mHold.titleTv.setText(itemData[0]);

        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)mHold.titleTv.getLayoutParams();

        // For example, {titleId, iconId} has length 2 and gets the icon-and-indicator layout,
        // while {titleId} alone gets the centered red layout.
        if(itemData.length > 1){
            nightModelUtil.textColor(mHold.titleTv, R.color.color_3, R.color.color_a);

            mHold.iconIv.setVisibility(View.VISIBLE);
            mHold.iconIv.setImageResource(itemData[1]);

            mParams.addRule(RelativeLayout.RIGHT_OF, mHold.iconIv.getId());

            mHold.indicatorIv.setVisibility(View.VISIBLE);
        }
        else{
            // item without icon: centered red title
            mHold.titleTv.setTextColor(Color.rgb(255, 56, 56));

            // Both branches set the icon and indicator visibility because a recycled row may come
            // from the other kind of item.
            mHold.iconIv.setVisibility(View.GONE);

            mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            mHold.indicatorIv.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's views so they are looked up once per inflated row.
     */
    private class AccountHold{
        ImageView iconIv;
        TextView titleTv;
        ImageView indicatorIv;
        View line;
    }
}
