/*
 * Adapts a list of TalkModel rows for a list view, recycling each row's child views through a
 * holder stored as the row's tag. Each bind picks the mark icon from the talk state (1 selected, 2
 * disabled, anything else an outline) and the colours from the night-mode flag. That flag is read
 * from NightModelUtil once at construction and can be replaced with setNightModel. Rows in state 2
 * report themselves as not enabled, so the list does not treat them as clickable.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galravia.android.R;
import com.galravia.android.model.TalkModel;
import com.galravia.android.utils.NightModelUtil;

import java.util.List;

public class SelectTalkAdapter extends BaseAdapter {
    private Context mContext;
    private List<TalkModel> listData;
    /**
     * Rows bound after setNightModel use the new value, but the setter does not refresh rows
     * already on screen.
     */
    private boolean nightModel;

    public void setNightModel(boolean nightModel) {
        this.nightModel = nightModel;
    }

    public SelectTalkAdapter(Context context, List<TalkModel> data){
        mContext = context;
        listData = data;
        nightModel = NightModelUtil.getInstance().isNightModel();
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
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectTalkHold holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the cached
        // holder and skip findViewById.
        if (convertView == null){
            holder = new SelectTalkHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_talk,null);
            holder.bgRl = (RelativeLayout) convertView.findViewById(R.id.item_selectTalk_bg);
            holder.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.item_selectTalk_drawee);
            holder.markIv = (ImageView) convertView.findViewById(R.id.item_selectTalk_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.item_selectTalk_title);
            holder.subTit = (TextView) convertView.findViewById(R.id.item_selectTalk_subTit);
            convertView.setTag(holder);
        }else {
            holder = (SelectTalkHold) convertView.getTag();
        }
        Resources res = mContext.getResources();
        //1.背景 2.icon图标
        //正常;禁用;选中
        int iconRes;
        int bgColor,bgColorBg;
        TalkModel model = listData.get(position);
        // Every branch assigns an icon, so recycled rows never keep the previous row's mark; night
        // mode only alters the disabled and unselected icons.
        if (model.getTalkState() == 1){
            iconRes = R.mipmap.talk_selected;
        }else if (model.getTalkState() == 2){
            iconRes = nightModel ? R.mipmap.talk_disabled_n : R.mipmap.talk_disabled_d;
        }else {
            iconRes = nightModel ? R.drawable.stroke_talk_perm_n : R.drawable.stroke_talk_perm_d;
        }
        // bgColorBg is one grey level for all three channels: night gives rgb(68,68,68) and day
        // gives rgb(234,234,234), while bgColor is a resource id resolved below.
        if (nightModel){
            bgColor = R.color.color_5;
            bgColorBg = 0x44;
        }else {
            bgColor = R.color.white;
            bgColorBg = 0xea;
        }
        holder.bgRl.setBackgroundColor(Color.rgb(bgColorBg,bgColorBg,bgColorBg));
        holder.draweeView.setBackgroundColor(res.getColor(bgColor));
        holder.markIv.setImageDrawable(res.getDrawable(iconRes));
        // An empty URL hides the image view, and the URI is still set so a recycled view drops the
        // earlier row's picture.
        if (model.getImgUrl().length() == 0){
            holder.draweeView.setVisibility(View.GONE);
        }else {
            holder.draweeView.setVisibility(View.VISIBLE);
        }
        holder.draweeView.setImageURI(model.getImgUrl());
        holder.titleTv.setText(model.getTalkTitle());
        holder.subTit.setText(model.getTalkContent());
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only state 2 turns off selection; states 1, 0 or any other value stay clickable.
        return listData.get(position).getTalkState() != 2;
    }

    /**
     * Caches the row's child views so that each bind only assigns their content.
     */
    class SelectTalkHold{
        RelativeLayout bgRl;
        SimpleDraweeView draweeView;
        ImageView markIv;
        TextView titleTv,subTit;
    }
}
