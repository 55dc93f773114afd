/*
 * Backs an expandable list with nested lists, where each row is a List<Object> whose entry 0 is
 * the String title. The group position decides how the rest of the row is read. Group 0 shows an
 * avatar built from entry 1, group 1 shows entry 1 as a text subtitle, and every later group shows
 * only the title. Group headers are freshly built transparent spacers, taller before the first
 * group. Colours follow the NightModelUtil handed to the constructor.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;

import java.util.List;

public class AccountSetAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    /**
     * Shaped as groups, then rows, then fields. Field 0 must be a String. What field 1 holds
     * depends on the group: a String or Uri in group 0, a String in group 1, and it is unused in
     * later groups.
     */
    private List<List<List<Object>>> itemsList;

    private NightModelUtil nightModelUtil;

    public AccountSetAdapter(Context context, List<List<List<Object>>> items, NightModelUtil nightModel) {
        mContext = context;
        itemsList = items;
        nightModelUtil = nightModel;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<List<Object>> childItems = itemsList.get(groupPosition);
        return childItems.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<List<Object>> childItems = itemsList.get(groupPosition);
        return childItems.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        AccountSetItemHold hold;
        // The holder kept in the tag avoids repeated findViewById calls when the list recycles a
        // row.
        if(view == null){
            hold = new AccountSetItemHold();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_account_set, viewGroup, false);
            hold.titleTv = (TextView)view.findViewById(R.id.item_account_set_title);
            hold.avatarIv = (SimpleDraweeView)view.findViewById(R.id.item_account_set_iv);
            hold.subTitleTv = (TextView)view.findViewById(R.id.item_account_set_subTitle);
            hold.line = view.findViewById(R.id.custom_line);
            view.setTag(hold);
        }
        else{
            hold = (AccountSetItemHold)view.getTag();
        }

        // These resource pairs are applied on each bind so that recycled rows pick up the current
        // mode.
        nightModelUtil.backgroundDrawable(view, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.textColor(hold.titleTv, R.color.color_3, R.color.color_a);
        nightModelUtil.backgroundColor(hold.line, R.color.color_c, R.color.color_4);
        // the first row of a group has no divider
        int lineVisible = childPosition == 0 ? View.GONE : View.VISIBLE;
        hold.line.setVisibility(lineVisible);

        List<List<Object>> childItems = itemsList.get(groupPosition);
        List<Object> itemData = childItems.get(childPosition);

        // The cast requires a String in entry 0; any other type throws ClassCastException here.
        String itemTitle = (String)itemData.get(0);
        hold.titleTv.setText(itemTitle);

        if(groupPosition == 0){
            // avatar may be given as a url string or as a Uri
            Object avatarData = itemData.get(1);
            // SimpleDraweeView has overloads for both types. Anything that is not a String takes
            // the Uri cast, so any other type fails with ClassCastException.
            if(avatarData instanceof String){
                hold.avatarIv.setImageURI((String)avatarData);
            }
            else{
                hold.avatarIv.setImageURI((Uri)avatarData);
            }
            // Visibility is set explicitly in every branch because a recycled row can move between
            // groups, and it would otherwise keep the avatar or subtitle state from its last
            // group.
            hold.avatarIv.setVisibility(View.VISIBLE);

            hold.subTitleTv.setText(null);
            hold.subTitleTv.setVisibility(View.GONE);
        }
        else if(groupPosition == 1){
            hold.avatarIv.setImageURI("");
            hold.avatarIv.setVisibility(View.GONE);

            // Entry 1 must be a String in this group; it becomes the visible subtitle.
            String phoneNumber = (String)itemData.get(1);
            hold.subTitleTv.setVisibility(View.VISIBLE);
            hold.subTitleTv.setText(phoneNumber);
        }
        else if(groupPosition == 2){
            hold.avatarIv.setImageURI("");
            hold.avatarIv.setVisibility(View.GONE);

            hold.subTitleTv.setVisibility(View.GONE);
            hold.subTitleTv.setText(null);
        }
        else{
            hold.avatarIv.setImageURI("");
            hold.avatarIv.setVisibility(View.GONE);

            hold.subTitleTv.setVisibility(View.GONE);
            hold.subTitleTv.setText(null);
        }

        return view;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return itemsList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return itemsList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // A new spacer is built each time. The first group gets normal_margin_middle and the
        // others get normal_margin_small; getDimension returns pixels as a float, and the cast
        // truncates them.
        view = new View(mContext);
        view.setBackgroundColor(Color.TRANSPARENT);
        int dimenId = groupPosition == 0 ? R.dimen.normal_margin_middle : R.dimen.normal_margin_small;
        view.setMinimumHeight((int)mContext.getResources().getDimension(dimenId));

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches one child row's views, including the avatar and subtitle that the group rules toggle.
     */
    private class AccountSetItemHold{
        TextView titleTv;
        TextView subTitleTv;
        SimpleDraweeView avatarIv;
        View line;
    }
}
