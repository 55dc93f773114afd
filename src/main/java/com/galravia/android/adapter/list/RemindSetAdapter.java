/*
 * Binds a list of reminder settings, each a Map, into ListView rows that hold a title, a toggle
 * switch and a top separator line. getView reuses row views through a tag-stored holder, applies
 * day or night colors through NightModelUtil, and sets the switch state from the map. Rows
 * themselves are disabled; only the switch reacts, and each switch change is handed to
 * RemindSetAdapterListener along with the button, whose tag carries the reminder type.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.widget.SwitchButton;

import java.util.List;
import java.util.Map;

public class RemindSetAdapter extends BaseAdapter {
    private Context mContext;
    private NightModelUtil nightModelUtil;
    /**
     * Each map must hold a String under "remindName", a non-null Boolean under "remindStatus" and
     * a non-null Integer under "remindType"; the casts and unboxing in getView rely on this.
     */
    private List<Map> listData;
    private RemindSetAdapterListener remindSetAdapterListener;

    private class RemindSetHold {
        TextView titleTv;
        SwitchButton switchBtn;
        View line;
    }

    public interface RemindSetAdapterListener {
        void setRemindService(SwitchButton setTab);
    }

    public RemindSetAdapter(Context mContext, List<Map> listData, NightModelUtil nightModelUtil) {
        this.mContext = mContext;
        this.listData = listData;
        this.nightModelUtil = nightModelUtil;
    }

    public void setRemindSetAdapterListener(RemindSetAdapterListener listener) {
        this.remindSetAdapterListener = listener;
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

    /**
     * Returning false for every position makes the rows unclickable, so the switch is the only
     * control in a row.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindSetHold mHold;
        // A fresh view is inflated only when the ListView has none to recycle; otherwise the
        // holder stored in the view's tag is reused.
        if (convertView == null) {
            mHold = new RemindSetHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_remind_set, null);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_remind_set_title);
            mHold.switchBtn = (SwitchButton) convertView.findViewById(R.id.item_remind_set_switch);
            mHold.line = convertView.findViewById(R.id.custom_line);
            convertView.setTag(mHold);
        } else {
            mHold = (RemindSetHold) convertView.getTag();
        }
        // Colors are applied on every bind, not only at inflation, so recycled rows follow the
        // current night mode.
        nightModelUtil.backgroundColor(convertView, R.color.item_normal_d, R.color.item_normal_n);
        nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.backgroundColor(mHold.line, R.color.separator_d, R.color.separator_n);
        int visibility;
        // The first row hides its separator, so lines appear only between rows.
        visibility = position == 0 ? View.GONE : View.VISIBLE;
        mHold.line.setVisibility(visibility);
        Map infoMap = listData.get(position);
        String title = (String) infoMap.get("remindName");
        mHold.titleTv.setText(title);

        boolean isOpen = (Boolean) infoMap.get("remindStatus");
        // The switch state is applied before this bind's listener is attached.
        mHold.switchBtn.setCheckedImmediatelyNoEvent(isOpen);
        int remindType = (Integer) infoMap.get("remindType");
        // The tag holds the reminder type plus 100, so type 3 is stored as 103; the callback gets
        // the button and can read the type back from this tag.
        mHold.switchBtn.setTag(remindType + 100);
        mHold.switchBtn.setOnCheckedChangeListener(new RemindSetSwitchListener());
        return convertView;
    }

    private class RemindSetSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A switch change with no listener registered is ignored.
            if (remindSetAdapterListener != null) {
                remindSetAdapterListener.setRemindService((SwitchButton) buttonView);
            }
        }
    }


}
