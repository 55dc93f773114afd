/*
 * Lists picture folders, one row per MutatePictureTotal. Each row shows the folder name after it
 * passes through Tools.photoFoldName, the picture count in parentheses, and a cover image that
 * Glide loads from the top picture path. A badge shows the selected count and appears only when
 * that count is non-zero. Colours come from the shared NightModelUtil instance rather than one
 * passed in, and rows are recycled through a holder stored in the view tag.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galravia.android.R;
import com.galravia.android.model.MutatePictureTotal;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.Tools;

import java.util.List;

public class ImageListAdapter extends BaseAdapter{

    private Context mContext;

    /**
     * This list is read on every getCount and getView call, so changes to it show only after the
     * list is told the data changed.
     */
    private List<MutatePictureTotal> listData;

    private NightModelUtil nightModelUtil;

    public ImageListAdapter(Context context,List<MutatePictureTotal> list){
        mContext = context;
        listData = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageListHold mHold;
        if(convertView == null){
            mHold = new ImageListHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_list, null);

            mHold.iconIv = (ImageView) convertView.findViewById(R.id.item_image_list_icon);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_image_list_title);
            mHold.subTitleTv = (TextView) convertView.findViewById(R.id.item_image_list_subTitle);
            mHold.countTv = (TextView) convertView.findViewById(R.id.item_image_list_count);

            convertView.setTag(mHold);
        }
        else{
            mHold = (ImageListHold) convertView.getTag();
        }

        // Styling is reapplied on each bind so recycled rows match the current mode.
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.textColor(mHold.titleTv, R.color.color_3, R.color.color_a);

        MutatePictureTotal pictureTotal = listData.get(position);
        mHold.titleTv.setText(Tools.photoFoldName(pictureTotal.getFolderName()));
        // A folder with 7 pictures displays as "(7)".
        mHold.subTitleTv.setText("(" + Integer.toString(pictureTotal.getPictureCount()) + ")");

        // Glide binds the request to this context and to the target view, so a recycled row's
        // earlier load is replaced by this one.
        Glide.with(mContext).load(pictureTotal.getTopPicturePath()).into(mHold.iconIv);

        // A selected count of 0 hides the badge, and 3 shows "3". Both branches set visibility
        // because a recycled row may still show an older badge.
        if(pictureTotal.getSelectedCount() == 0) {
            mHold.countTv.setVisibility(View.GONE);
        }
        else{
            mHold.countTv.setVisibility(View.VISIBLE);
            mHold.countTv.setText(String.valueOf(pictureTotal.getSelectedCount()));
        }

        return  convertView;
    }

    /**
     * Caches the four row views looked up when a row is first inflated.
     */
    private class ImageListHold{
        ImageView iconIv;
        TextView countTv;
        TextView titleTv;
        TextView subTitleTv;
    }
}
