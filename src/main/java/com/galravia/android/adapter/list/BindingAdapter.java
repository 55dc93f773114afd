/*
 * Binds one row per platform map: icon, name and, when bound, the user name. The button's label
 * and colour depend on whether openId is present. A tap on the button only forwards the platform
 * name to an optional BindingAdapterListener, which does the actual bind or unbind. Rows are
 * recycled through a tag holder. Colours come from the NightModelUtil passed in.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;

import java.util.List;
import java.util.Map;

/**
 * 账号绑定列表。Each row map (ParseJsonData.parseBindingInfo) holds "image" (mipmap id) and
 * "name"; a bound platform also holds "openId" and "userName".
 */
public class BindingAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> listData;
    private NightModelUtil nightModelUtil;
    /**
     * Optional. While it is null, button taps do nothing.
     */
    private BindingAdapterListener bindingAdapterListener;

    public interface BindingAdapterListener {
        /**
         * 绑定或解除绑定，参数为平台名称
         */
        void bindingAction(String platformName);
    }

    /**
     * The adapter keeps a reference to listData, so the list must be changed in place.
     */
    public BindingAdapter(Context context, List<Map<String, Object>> listData, NightModelUtil nightModelUtil) {
        this.mContext = context;
        this.listData = listData;
        this.nightModelUtil = nightModelUtil;
    }

    /**
     * Can be set at any time, even after rows are drawn, because the click handler reads this
     * field when tapped, not when bound.
     */
    public void setBindingAdapterListener(BindingAdapterListener bindingAdapterListener) {
        this.bindingAdapterListener = bindingAdapterListener;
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
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BindingHold mHold;
        if (convertView == null) {
            mHold = new BindingHold();
            // The parent is passed with attachToRoot false, so the row gets its layout params
            // without being attached here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_binding, parent, false);
            mHold.iconIv = (ImageView) convertView.findViewById(R.id.item_binding_iv);
            mHold.nameTv = (TextView) convertView.findViewById(R.id.item_binding_name);
            mHold.userNameTv = (TextView) convertView.findViewById(R.id.item_binding_userName);
            mHold.actionBtn = (Button) convertView.findViewById(R.id.item_binding_btn);
            convertView.setTag(mHold);
        } else {
            // There is one view type, so a recycled row always carries a BindingHold.
            mHold = (BindingHold) convertView.getTag();
        }

        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.textColor(mHold.nameTv, R.color.color_3, R.color.color_a);
        nightModelUtil.textColor(mHold.userNameTv, R.color.color_9, R.color.color_6);

        // Every row must hold an Integer "image" and a String "name". The casts and the unboxing
        // for setImageResource give no fallback.
        Map<String, Object> map = listData.get(position);
        final String name = (String) map.get("name");
        mHold.iconIv.setImageResource((Integer) map.get("image"));
        mHold.nameTv.setText(name);

        // A row counts as bound when it holds an openId, the same rule BindingActivity uses.
        if (map.get("openId") != null) {
            mHold.userNameTv.setText((String) map.get("userName"));
            mHold.actionBtn.setText("解除绑定");
            nightModelUtil.textColor(mHold.actionBtn, R.color.color_9, R.color.color_6);
        } else {
            // Cleared on purpose: a recycled row may still show the user name of a bound platform
            // it displayed earlier.
            mHold.userNameTv.setText("");
            mHold.actionBtn.setText("绑定");
            nightModelUtil.textColor(mHold.actionBtn, R.color.liba_blue, R.color.liba_blue);
        }
        // A new listener on each bind captures this row's name, so a recycled button reports the
        // platform it now shows, not the one before.
        mHold.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindingAdapterListener != null) {
                    bindingAdapterListener.bindingAction(name);
                }
            }
        });
        return convertView;
    }

    /**
     * Cached in each row's tag so rebinds skip findViewById.
     */
    private class BindingHold {
        ImageView iconIv;
        TextView nameTv, userNameTv;
        Button actionBtn;
    }
}
