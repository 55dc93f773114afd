/*
 * Fills a grid with one image per EmojiModel, turning each model's name into a mipmap resource id
 * at bind time and blanking cells whose name is empty or matches no resource.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galravia.android.R;
import com.galravia.android.model.EmojiModel;

import java.util.List;

/**
 * 表情网格：每格显示名称对应的 mipmap（如 "delete_emoji"），无名称的占位格为空。
 */
public class EmojiAdapter extends BaseAdapter {
    private Context mContext;
    private List<EmojiModel> listData;

    public EmojiAdapter(Context context, List<EmojiModel> listData) {
        this.mContext = context;
        this.listData = listData;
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
        ImageView emojiIv;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_emoji, parent, false);
        }
        // No holder is kept, so the ImageView is looked up on every bind.
        emojiIv = (ImageView) convertView.findViewById(R.id.item_emoji_iv);

        // A null or empty name skips the lookup, leaving imageId at 0.
        String name = listData.get(position).getName();
        // The name is the mipmap's name, the same lookup the expression views use when inserting.
        int imageId = 0;
        if (!TextUtils.isEmpty(name)) {
            // getIdentifier returns 0 when no mipmap of that name exists in the package.
            imageId = mContext.getResources().getIdentifier(name, "mipmap", mContext.getPackageName());
        }
        if (imageId != 0) {
            emojiIv.setImageResource(imageId);
        } else {
            // Clearing the drawable stops a recycled cell from still showing the previous emoji.
            emojiIv.setImageDrawable(null);
        }
        return convertView;
    }
}
