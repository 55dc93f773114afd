/*
 * Feeds a list with a fixed table of three rows, each a title and a contact string. It inflates
 * item_contact_us once per row and caches the row's two TextViews in a holder stored as its tag.
 * Colours come from the shared NightModelUtil instance at each bind, so the adapter keeps no mode
 * flag of its own.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;

/**
 * 联系我们：固定的几行，每行一个事项和联系方式
 */
public class ContactUsAdapter extends BaseAdapter {
    /**
     * Each inner array is {title, contact}; getView reads index 0 and 1, so every row needs both
     * entries.
     */
    private static final String[][] CONTACT_DATA = {
            {"商务合作", "bd@forum.example"},
            {"版主申请", "moderator@forum.example"},
            {"意见反馈", "feedback@forum.example"}
    };

    private Context mContext;
    private NightModelUtil nightModelUtil;

    public ContactUsAdapter(Context context) {
        this.mContext = context;
        nightModelUtil = NightModelUtil.getInstance();
    }

    @Override
    public int getCount() {
        return CONTACT_DATA.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole {title, contact} pair, not a single string.
        return CONTACT_DATA[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactUsHold mHold;
        if (convertView == null) {
            mHold = new ContactUsHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_us, parent, false);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_contactUs_title);
            mHold.contentTv = (TextView) convertView.findViewById(R.id.item_contactUs_content);
            // The tag lets a recycled row skip the findViewById lookups in the else branch.
            convertView.setTag(mHold);
        } else {
            mHold = (ContactUsHold) convertView.getTag();
        }

        // Reapplied on every bind; the activity rebuilds the rows after a night-mode switch.
        nightModelUtil.backgroundColor(convertView, R.color.item_normal_d, R.color.item_normal_n);
        // Both the _d and the _n resource go to NightModelUtil; nothing in this adapter tests the
        // mode itself.
        nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.textColor(mHold.contentTv, R.color.color_9, R.color.color_6);

        mHold.titleTv.setText(CONTACT_DATA[position][0]);
        mHold.contentTv.setText(CONTACT_DATA[position][1]);
        return convertView;
    }

    private class ContactUsHold {
        TextView titleTv, contentTv;
    }
}
