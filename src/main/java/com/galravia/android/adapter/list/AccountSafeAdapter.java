/*
 * Shows each string of listData as one row with a title and an indicator image. A new row is
 * inflated once and its views are stored in a tag holder. Recycled rows reuse the holder and only
 * get their text and resources rebound. For each view, a pair of resources is handed to the shared
 * NightModelUtil instance.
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
 * 账号与安全 / 账号隐私 列表：每行一个标题和右侧箭头
 */
public class AccountSafeAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> listData;
    private NightModelUtil nightModelUtil;

    /**
     * The list is kept by reference; callers change it in place and notify.
     */
    public AccountSafeAdapter(Context context, List<String> listData) {
        this.mContext = context;
        this.listData = listData;
        // Taken from NightModelUtil.getInstance instead of from the caller, unlike BindingAdapter.
        nightModelUtil = NightModelUtil.getInstance();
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
        // The position serves as the id. hasStableIds stays at BaseAdapter's false, so ids may
        // change when the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountSafeHold mHold;
        if (convertView == null) {
            mHold = new AccountSafeHold();
            // The parent is passed with attachToRoot false, so the row gets the parent's layout
            // params while the ListView does the adding.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_safe, parent, false);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_accountSafe_tv);
            mHold.indicatorIv = (ImageView) convertView.findViewById(R.id.item_accountSafe_indicator);
            convertView.setTag(mHold);
        } else {
            // Rows come only from this adapter and there is one view type, so the tag is always an
            // AccountSafeHold.
            mHold = (AccountSafeHold) convertView.getTag();
        }

        // Colours are reapplied on every bind so recycled rows follow a night-mode switch.
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.setImageDrawable(mHold.indicatorIv, R.mipmap.item_indicator_d, R.mipmap.item_indicator_n);

        mHold.titleTv.setText(listData.get(position));
        return convertView;
    }

    /**
     * Cached in each row's tag so rebinds skip findViewById.
     */
    private class AccountSafeHold {
        TextView titleTv;
        ImageView indicatorIv;
    }
}
