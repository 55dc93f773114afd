/*
 * Lists TopicModels as rows from item_select_story, each with a mark image and a title, caching
 * both views in a holder tag. A row whose storyState equals 1 shows the selected image. Any other
 * value shows an outline drawable picked by the night flag, which is read once from NightModelUtil
 * and later changes only through setNightModel.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.model.TopicModel;
import com.galravia.android.utils.NightModelUtil;

import java.util.List;

/**
 * 选择合集列表：每行一个合集标题，storyState 为 1 的行显示选中标记
 */
public class SelectStoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<TopicModel> listData;
    private boolean nightModel;

    public SelectStoryAdapter(Context context, List<TopicModel> listData) {
        this.mContext = context;
        this.listData = listData;
        nightModel = NightModelUtil.getInstance().isNightModel();
    }

    /**
     * Rows are restyled on the next notifyDataSetChanged.
     */
    public void setNightModel(boolean nightModel) {
        this.nightModel = nightModel;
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
        SelectStoryHold hold;
        if (convertView == null) {
            hold = new SelectStoryHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_story, parent, false);
            hold.markIv = (ImageView) convertView.findViewById(R.id.item_selectStory_iv);
            hold.titleTv = (TextView) convertView.findViewById(R.id.item_selectStory_title);
            convertView.setTag(hold);
        } else {
            hold = (SelectStoryHold) convertView.getTag();
        }
        // Selection state lives in the model, so showing a change needs a model update followed by
        // notifyDataSetChanged.
        TopicModel model = listData.get(position);
        int markRes;
        // Example: storyState 1 gives talk_selected in either mode; 0 or 2 gives
        // stroke_talk_perm_n at night and stroke_talk_perm_d by day.
        if (model.getStoryState() == 1) {
            markRes = R.mipmap.talk_selected;
        } else {
            markRes = nightModel ? R.drawable.stroke_talk_perm_n : R.drawable.stroke_talk_perm_d;
        }
        // Background, text colour and mark are all set on every bind, so a recycled row drops the
        // previous row's mark.
        convertView.setBackgroundColor(mContext.getResources().getColor(nightModel ? R.color.item_normal_n : R.color.item_normal_d));
        hold.titleTv.setTextColor(mContext.getResources().getColor(nightModel ? R.color.color_c : R.color.color_3));
        // markRes may be a mipmap or a drawable id; getDrawable resolves either.
        hold.markIv.setImageDrawable(mContext.getDrawable(markRes));
        hold.titleTv.setText(model.getTopicTitle());
        return convertView;
    }

    private class SelectStoryHold {
        ImageView markIv;
        TextView titleTv;
    }
}
