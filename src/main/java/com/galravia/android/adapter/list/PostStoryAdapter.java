/*
 * Binds TalkModel titles and contents to RecyclerView rows whose background is a separate child
 * view, exposed through getBgView so a caller can recolour it, for instance while dragging. The
 * grey background and the text colours all come from the nightModel flag, which is read once from
 * NightModelUtil and later changed only by setNightModel.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galravia.android.R;
import com.galravia.android.model.TalkModel;
import com.galravia.android.utils.NightModelUtil;

import java.util.List;

/**
 * 合集内的大生活列表（可拖动排序）：每行标题和内容，行背景由 getBgView 提供，拖动时由调用方改色。
 */
public class PostStoryAdapter extends RecyclerView.Adapter<PostStoryAdapter.PostStoryViewHolder> {
    private Context mContext;
    private List<TalkModel> listData;
    /**
     * Fixed at construction unless setNightModel is called.
     */
    private boolean nightModel;

    public PostStoryAdapter(Context context, List<TalkModel> listData) {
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
    public PostStoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_post_story, parent, false);
        return new PostStoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PostStoryViewHolder holder, int position) {
        TalkModel model = listData.get(position);
        // The same greys PostStoryActivity restores when a drag ends: 68 at night, 234 by day.
        int bgGrey = nightModel ? 68 : 234;
        // Setting the grey on every bind resets a recycled row that a caller had recoloured.
        holder.bgView.setBackgroundColor(Color.rgb(bgGrey, bgGrey, bgGrey));
        holder.titleTv.setTextColor(mContext.getResources().getColor(nightModel ? R.color.color_c : R.color.color_3));
        holder.contentTv.setTextColor(mContext.getResources().getColor(nightModel ? R.color.color_6 : R.color.color_9));
        // Colours are set before text, so a rebind after setNightModel restyles and refills the
        // row in one pass.
        holder.titleTv.setText(model.getTalkTitle());
        holder.contentTv.setText(model.getTalkContent());
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public static class PostStoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * bgView is a child, not itemView, so colouring it leaves the item's own background
         * untouched.
         */
        private View bgView;
        private TextView titleTv, contentTv;

        PostStoryViewHolder(View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.item_postStory_bg);
            titleTv = (TextView) itemView.findViewById(R.id.item_postStory_title);
            contentTv = (TextView) itemView.findViewById(R.id.item_postStory_content);
        }

        /**
         * The only way for outside code to reach the background view; the text views stay private.
         */
        public View getBgView() {
            return bgView;
        }
    }
}
