/*
 * Binds a list of two-string menu entries to rows showing an icon and a title, with day or night
 * artwork and colours for each row. Each entry's first string is a mipmap base name that gets "_d"
 * or "_n" appended according to NightModelUtil's current mode. Its second string is the title.
 * Rows are recycled through a view holder stored as the row's tag, so every getView call reapplies
 * the icon, text, background and text colour.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;

import java.util.List;

// 菜单列表Adapter
public class MenuAdapter extends BaseAdapter {
    private NightModelUtil nightModelUtil;
    /**
     * Entries are read only by index: [0] is the icon base name and [1] is the title.
     */
    private List<String[]> listData;
    private Context mContext;

    public MenuAdapter(Context context, List<String[]> listData) {
        this.mContext = context;
        this.listData = listData;
        nightModelUtil = NightModelUtil.getInstance();
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHold mHold;
        if (convertView == null) {
            mHold = new MenuViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu, null);
            mHold.iconIv = (ImageView) convertView.findViewById(R.id.item_menu_iv);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_menu_tv);
            convertView.setTag(mHold);
        } else {
            mHold = (MenuViewHold) convertView.getTag();
        }

        String[] accountInfo = listData.get(position);
        String imageName = accountInfo[0];

        // For example, an entry whose first string is "home" resolves to the mipmap "home_n" in
        // night mode and "home_d" otherwise.
        imageName += nightModelUtil.isNightModel() ? "_n" : "_d";

        Resources mResources = mContext.getResources();
        int imageID = mResources.getIdentifier(imageName, "mipmap", mContext.getPackageName());

        mHold.iconIv.setBackgroundDrawable(mResources.getDrawable(imageID));
        mHold.titleTv.setText(accountInfo[1]);

        // These are set on every bind because a recycled row may still carry the other mode's
        // styling.
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d, R.color.word_color_n);

        return convertView;
    }

    class MenuViewHold {
        ImageView iconIv;
        TextView titleTv;
    }
}
