/*
 * Binds image paths to item_pick_image rows through CygAdapter, which inflates the row and calls
 * onBindData for each item. Each path is loaded into the row's image with Glide. When a selection
 * list was supplied, a marker shows the selected or unselected icon depending on whether the path
 * is in that list. The selection list is kept by reference, so the caller's changes appear on the
 * next bind.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.mylhyl.cygadapter.CygAdapter;
import com.mylhyl.cygadapter.CygViewHolder;

import java.util.List;

public class PickImageAdapter extends CygAdapter<String>{

    /**
     * May be null, and null turns selection markers off. Membership is tested with contains, which
     * compares strings by equals.
     */
    private List<String> selectedList;

    private NightModelUtil nightModelUtil;

    public PickImageAdapter(Context context, List<String> datas, List<String> selectList) {
        super(context, R.layout.item_pick_image, datas);
        selectedList = selectList;
        nightModelUtil = NightModelUtil.getInstance();
    }

    @Override
    public void onBindData(CygViewHolder holder, String data, int position) {
        ImageView imageView = (ImageView) holder.findViewById(R.id.item_pick_image_iv);
        nightModelUtil.backgroundColor(imageView, R.color.white, R.color.item_normal_n);
        Glide.with(mContext).load(data).into(imageView);

        // selection markers are only shown when a selection list is given
        if(selectedList != null){
            ImageView selectBt = (ImageView) holder.findViewById(R.id.item_pick_image_btn);

            // The marker is only ever made visible here; with no selection list it keeps whatever
            // visibility the layout gives it.
            if(selectBt.getVisibility() != View.VISIBLE){
                selectBt.setVisibility(View.VISIBLE);
            }

            // The marker background is swapped on every bind so a recycled cell never keeps the
            // previous path's state.
            if(selectedList.contains(data)){
                selectBt.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.pick_image_s));
            }
            else{
                selectBt.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.pick_image_n));
            }
        }
    }
}
