/*
 * Backs a ListView of plain strings, drawing each row as a single TextView whose height, left
 * padding and text size are fixed when the adapter is built. Rows are created once and reused
 * through a holder kept in the view's tag, and getView rewrites text, background and text color on
 * every bind. The row at selectedItem is highlighted, and adapterId chooses the highlight style: 1
 * sets a background and text color through NightModelUtil, while any other value keeps the
 * background transparent and tints only the text.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {
    /**
     * Static hook checked by each PatchProxy call below; when PatchProxy reports a replacement,
     * the method forwards its arguments there and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private List<String> listData;
    private Context mContext;
    private int adapterId;
    private int selectedItem;

    private float textSize;
    private int itemHeight;
    private int paddingLeft;
    private NightModelUtil nightModelUtil;

    public SearchListAdapter(Context context, int id, NightModelUtil model) {
        mContext = context;
        adapterId = id;
        nightModelUtil = model;
        listData = new ArrayList<>();
        // -1 matches no position, so no row is highlighted until setSelectedItem is called.
        selectedItem = -1;
        textSize = context.getResources().getDimension(R.dimen.textSize_middle);
        // getDimension yields pixels, and the value goes through SystemConfiguration.px2dip
        // because TextView.setTextSize(float) reads its argument as scaled pixels, not raw pixels.
        textSize = SystemConfiguration.px2dip(context, textSize);
        itemHeight = SystemConfiguration.dip2px(mContext, 60);
        paddingLeft = SystemConfiguration.dip2px(mContext, 33);
    }

    // The list is shared with the caller, which fills it and then calls notifyDataSetChanged.
    public SearchListAdapter(Context context, int id, List<String> list, NightModelUtil model) {
        this(context, id, model);
        listData = list;
    }

    public void setSearchListAdapterData(List<String> list) {
        if (PatchProxy.isSupport(new Object[]{list}, this, changeQuickRedirect, false, 75, new Class[]{List.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{list}, this, changeQuickRedirect, false, 75, new Class[]{List.class}, Void.TYPE);
            return;
        }
        // Copies into the existing list instead of replacing the reference, so a list handed to
        // the second constructor is cleared and refilled as well.
        listData.clear();
        listData.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelectedItem(int i) {
        // Does not call notifyDataSetChanged, so visible rows change their highlight only after
        // the caller refreshes the adapter.
        selectedItem = i;
    }

    @Override
    public int getCount() {
        return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 76, new Class[0], Integer.TYPE) ? ((Integer) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 76, new Class[0], Integer.TYPE)).intValue() : listData.size();
    }

    @Override
    public Object getItem(int i) {
        return PatchProxy.isSupport(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 77, new Class[]{Integer.TYPE}, Object.class) ? (Object) PatchProxy.accessDispatch(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 77, new Class[]{Integer.TYPE}, Object.class) : listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they do not stay with an item when the data changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (PatchProxy.isSupport(new Object[]{new Integer(position), convertView, parent}, this, changeQuickRedirect, false, 78, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{new Integer(position), convertView, parent}, this, changeQuickRedirect, false, 78, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class);
        }

        SearchListHold mHold;
        // A new row is styled only once, here; the holder saved in the tag lets the reuse branch
        // skip these casts and settings.
        if (convertView == null) {
            mHold = new SearchListHold();
            convertView = new TextView(mContext);
            convertView.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) convertView).setMinHeight(itemHeight);
            ((TextView) convertView).setGravity(Gravity.LEFT | Gravity.CENTER);
            ((TextView) convertView).setPadding(paddingLeft, 0, 0, 0);
            ((TextView) convertView).setTextSize(textSize);
            // The holder points at the row view itself, since the row has no child views.
            mHold.titleTv = (TextView) convertView;
            convertView.setTag(mHold);
        } else {
            mHold = (SearchListHold) convertView.getTag();
        }

        mHold.titleTv.setText(listData.get(position));

        // Every branch sets both background and text color, so a reused row drops the styling of
        // the position it showed before.
        if (adapterId == 1) {
            if (position == selectedItem) {
                nightModelUtil.backgroundColor(convertView, R.color.view_bg_d, R.color.item_normal_n);
                nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d, R.color.word_color_n);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                nightModelUtil.textColor(mHold.titleTv, R.color.color_6, R.color.color_9);
            }
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            if (position == selectedItem) {
                // This color comes straight from resources, so selected text looks the same in day
                // and night mode.
                mHold.titleTv.setTextColor(mContext.getResources().getColor(R.color.liba_blue));
            } else {
                nightModelUtil.textColor(mHold.titleTv, R.color.color_6, R.color.color_9);
            }
        }

        return convertView;

    }

    private class SearchListHold {
        TextView titleTv;
    }
}
