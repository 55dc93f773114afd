/*
 * Supplies list rows for a fixed array of speed labels and shows a check mark only on the row
 * whose position equals the selected index. Rows are reused through a holder object stored in each
 * view's tag. Every call restyles the row for day or night mode through NightModelUtil, so a
 * recycled row does not keep stale colours. The separator under each row is inset and light grey.
 * Under the last row it runs full width in a paler grey, and in night mode both separators use the
 * same dark grey.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 速度选择列表适配器
 */
public class SpeedAdapter extends BaseAdapter {
    /**
     * Static hook read by the PatchProxy.proxy call in getView.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context mContext;
    private String[] listData;
    private NightModelUtil nightModelUtil;
    /**
     * Starts at 0, so the first row is checked until setSelectedItem is called; an index outside
     * 0..length-1 checks no row.
     */
    private int selectedItem;

    public SpeedAdapter(Context mContext, String[] listData) {
        this.mContext = mContext;
        this.listData = listData;
        this.nightModelUtil = NightModelUtil.getInstance();
    }

    /**
     * Only stores the index; the list shows the new check mark after it next asks for its rows.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        // listData must not be null, since its length is read directly.
        return listData.length;
    }

    @Override
    public Object getItem(int position) {
        return listData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When a patch behind changeQuickRedirect supports this method, the patch's view is
        // returned and nothing below runs.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{position, convertView, parent}, this, changeQuickRedirect, false, 73, new Class[]{int.class, View.class, ViewGroup.class}, View.class);
        if (proxy.isSupported) {
            return (View) proxy.result;
        }
        FontSizeHold mHold;
        if (convertView == null) {
            mHold = new FontSizeHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_speed, null);
            mHold.titleTv = ((TextView) convertView.findViewById(R.id.item_font_size_tv));
            mHold.checkIv = ((ImageView) convertView.findViewById(R.id.item_font_size_iv));
            mHold.line = convertView.findViewById(R.id.custom_line);
            convertView.setTag(mHold);
        } else {
            mHold = (FontSizeHold) convertView.getTag();
        }
        // Colours are applied on every call, not only on inflation, because a reused row may carry
        // the other mode's styling.
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_page_d, R.drawable.item_page_n);
        nightModelUtil.textColor(mHold.titleTv, R.color.black, R.color.color_9);
        // The cast requires the custom_line view to sit inside a RelativeLayout in item_speed.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mHold.line.getLayoutParams();
        int startPx = 0;
        int color;
        // Example with three labels: row 2 keeps a zero inset and grey 248 by day, while rows 0
        // and 1 get the normal_margin_middle inset and grey 221; at night all three use 50.
        if (position == listData.length - 1) {
            if (nightModelUtil.isNightModel()) {
                color = 50;
            } else {
                color = 248;
            }
        } else {
            startPx = (int) mContext.getResources().getDimension(R.dimen.normal_margin_middle);
            if (nightModelUtil.isNightModel()) {
                color = 50;
            } else {
                color = 221;
            }
        }
        // The margin is reset on every call, since a reused row may still hold the inset of
        // whatever row it showed before.
        mParams.setMargins(startPx, 0, 0, 0);
        mHold.line.setBackgroundColor(Color.rgb(color, color, color));
        mHold.titleTv.setText(listData[position]);

        int ivVisibility;
        // Example: with selectedItem 1, only row 1 shows the check; GONE rather than INVISIBLE
        // also frees the icon's space on the other rows.
        if (position == selectedItem) {
            ivVisibility = View.VISIBLE;
        } else {
            ivVisibility = View.GONE;
        }
        mHold.checkIv.setVisibility(ivVisibility);

        return convertView;
    }

    private class FontSizeHold {
        TextView titleTv;
        ImageView checkIv;
        View line;
    }
}
