/*
 * Builds a fixed nine-cell grid from two parallel arrays of string and icon resource ids, with the
 * position doubling as the action index the caller switches on. Cells inflate item_menu_function
 * once and keep the icon and title in a holder tag. Each bind sets the title colour through
 * NightModelUtil, then sets the icon and text for the position.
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

/**
 * 侧边菜单功能网格（3列）。The order is fixed: MenuFragment.onItemClick opens the screen by
 * position (0 message, 1 coins, 2 discussions, 3 follows, 4 acclaims, 5 collections, 6 posts,
 * 7 replies, 8 settings).
 */
public class MenuFunctionAdapter extends BaseAdapter {
    /**
     * TITLES and ICONS must stay the same length and in the same order; getCount uses TITLES, so a
     * shorter ICONS throws at bind.
     */
    private static final int[] TITLES = {R.string.message, R.string.myGold, R.string.myDiscuss,
            R.string.myAttention, R.string.myAcclaim, R.string.myCollect, R.string.myPost,
            R.string.myReply, R.string.setting};
    private static final int[] ICONS = {R.mipmap.menu_function_message, R.mipmap.menu_function_gold,
            R.mipmap.menu_function_discuss, R.mipmap.menu_function_attention, R.mipmap.menu_function_acclaim,
            R.mipmap.menu_function_collect, R.mipmap.menu_function_post, R.mipmap.menu_function_reply,
            R.mipmap.menu_function_setting};

    private Context mContext;
    private NightModelUtil nightModelUtil;

    public MenuFunctionAdapter(Context context) {
        this.mContext = context;
        nightModelUtil = NightModelUtil.getInstance();
    }

    @Override
    public int getCount() {
        // Nine entries: adding or reordering one shifts the position that each click opens.
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns a string resource id boxed as Integer, not the resolved text.
        return TITLES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuFunctionHold mHold;
        if (convertView == null) {
            mHold = new MenuFunctionHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_function, parent, false);
            mHold.iconIv = (ImageView) convertView.findViewById(R.id.item_menuFunction_iv);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_menuFunction_tv);
            convertView.setTag(mHold);
        } else {
            mHold = (MenuFunctionHold) convertView.getTag();
        }
        // Reapplied on every bind; MenuFragment invalidates the grid after a night-mode switch.
        nightModelUtil.textColor(mHold.titleTv, R.color.color_3, R.color.color_c);
        // Icon and text are set on every bind so a recycled cell shows the entry for its new
        // position.
        mHold.iconIv.setImageResource(ICONS[position]);
        mHold.titleTv.setText(TITLES[position]);
        return convertView;
    }

    private class MenuFunctionHold {
        ImageView iconIv;
        TextView titleTv;
    }
}
