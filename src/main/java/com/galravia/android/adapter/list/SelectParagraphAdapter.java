/*
 * Binds a list of paragraph entries to list rows, where each entry is a map holding a "title"
 * string and an integer "length", and splits each title into a sort label and a title text. A
 * row's views are inflated once and kept in a holder stored in the view's tag, so recycled rows
 * skip lookups. Day and night drawables and colours come from the NightModelUtil passed to the
 * constructor.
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
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;
import java.util.Map;

public class SelectParagraphAdapter extends BaseAdapter {

    /**
     * PatchProxy checks this static hook at the start of each proxied method; when the proxy marks
     * its result as supported, that result is returned and the method body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context mContext;
    private List<Map<String, Object>> listData;
    private NightModelUtil nightModelUtil;

    public SelectParagraphAdapter(Context mContext, List<Map<String, Object>> listData, NightModelUtil nightModelUtil) {
        this.mContext = mContext;
        this.listData = listData;
        this.nightModelUtil = nightModelUtil;
    }

    @Override
    public int getCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 89, new Class[]{}, Integer.TYPE);
        if (result.isSupported) {
            return (int) result.result;
        }
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{i}, this, changeQuickRedirect, false, 90, new Class[]{Integer.TYPE}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the position and not the entry if the
        // list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectParagraphHold mHold;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{i, view, viewGroup}, this, changeQuickRedirect, false, 91, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        // A holder is only created for a newly inflated row; a recycled row reads back the holder
        // it was tagged with.
        if (view == null) {
            mHold = new SelectParagraphHold();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_select_paragraph, null);
            mHold.sortTv = (TextView) view.findViewById(R.id.item_select_paragraph_sort);
            mHold.titleTv = (TextView) view.findViewById(R.id.item_select_paragraph_title);

            view.setTag(mHold);
        } else {
            mHold = (SelectParagraphHold) view.getTag();
        }
        // These are applied on every bind, not only at inflation, so a recycled row gets them too.
        nightModelUtil.backgroundDrawable(view, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d, R.color.word_color_n);
        Map<String, Object> paragraphInfo = listData.get(i);
        String mTitle = (String) paragraphInfo.get("title");
        // The value is cast and unboxed, so a missing "length" key throws a NullPointerException.
        int mLength = (int) paragraphInfo.get("length");
        // The first length characters become the sort label, and the title text starts three
        // characters after them. For example, "12 - Intro" with length 2 gives "12" and "Intro". A
        // title shorter than length+3 throws StringIndexOutOfBoundsException.
        mHold.sortTv.setText(mTitle.substring(0, mLength));
        mHold.titleTv.setText(mTitle.substring(mLength + 3));

        return view;
    }

    private class SelectParagraphHold {
        TextView sortTv;
        TextView titleTv;
    }
}
