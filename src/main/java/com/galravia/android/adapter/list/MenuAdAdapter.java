/*
 * Shows each AdModel as a square cell in a grid. Each cell is sized to the given column width,
 * Glide loads its image from the ad's image URL, and a click opens the ad's link through
 * StartActivity.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galravia.android.R;
import com.galravia.android.model.AdModel;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.StartActivity;

import java.util.List;

/**
 * 侧边菜单广告网格：每格一张方形图片，点击打开图片链接
 */
public class MenuAdAdapter extends BaseAdapter {
    private Context mContext;
    private List<AdModel> listData;
    private int columnWidth;
    private NightModelUtil nightModelUtil;

    /**
     * @param columnWidth cell width in px; cells are square
     */
    public MenuAdAdapter(Context context, List<AdModel> listData, int columnWidth, NightModelUtil nightModelUtil) {
        this.mContext = context;
        this.listData = listData;
        this.columnWidth = columnWidth;
        this.nightModelUtil = nightModelUtil;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView adIv;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_ad, parent, false);
            // Size is set only on inflation and recycled cells keep it, so columnWidth stays fixed
            // for the adapter's life.
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        }
        adIv = (ImageView) convertView.findViewById(R.id.item_menuAd_iv);
        // The press-colour pair is applied to the ImageView, not to the cell.
        nightModelUtil.backgroundColor(adIv, R.color.item_press_d, R.color.item_press_n);

        final AdModel adModel = listData.get(position);
        // Glide ties the request to the ImageView, so a recycled cell's earlier load is replaced
        // by this one.
        Glide.with(mContext).load(adModel.getAdImageUrl()).into(adIv);
        // The listener is reset on each bind so it captures the AdModel now at this position, not
        // the one the recycled cell showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.startSomeOneActivity(mContext, adModel.getAdUrl(), false, true);
            }
        });
        return convertView;
    }
}
