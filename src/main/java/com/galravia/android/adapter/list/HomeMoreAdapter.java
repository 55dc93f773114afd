/*
 * Drives a RecyclerView grid of {key, title} pairs. The key selects an icon by its index in KEYS,
 * decides from the two mode flags whether the cell is highlighted, and is passed to
 * HomeMoreListener on click. setIsClassic and setSortByReply each change a flag and rebind every
 * cell, so the highlight follows the caller's state without a new adapter.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.android.R;

import java.util.Arrays;
import java.util.List;

/**
 * 首页扩展菜单网格。Each item is {key, title}; the key ("zero" … "five") picks the icon and is
 * handed back on click. The current list mode ("zero" classic / "one" picture) and sort order
 * ("two" by reply / "three" by post) are shown as selected.
 */
public class HomeMoreAdapter extends RecyclerView.Adapter<HomeMoreAdapter.HomeMoreHolder> {
    /**
     * KEYS and ICONS are parallel: the icon for a key is the ICONS entry at that key's index here.
     */
    private static final List<String> KEYS = Arrays.asList("zero", "one", "two", "three", "four", "five");
    private static final int[] ICONS = {R.mipmap.home_more_zero, R.mipmap.home_more_one, R.mipmap.home_more_two,
            R.mipmap.home_more_three, R.mipmap.home_more_four, R.mipmap.home_more_five};

    private Context mContext;
    private boolean isNightModel;
    private List<String[]> listData;
    private boolean isClassic, sortByReply;
    private HomeMoreListener homeMoreListener;

    public interface HomeMoreListener {
        /**
         * Despite the parameter name, it receives the item's key string, such as "three".
         */
        void onItemClick(String position);
    }

    public HomeMoreAdapter(Context context, boolean isNightModel, List<String[]> listData, boolean isClassic, boolean sortByReply) {
        this.mContext = context;
        this.isNightModel = isNightModel;
        this.listData = listData;
        this.isClassic = isClassic;
        this.sortByReply = sortByReply;
    }

    public void setHomeMoreListener(HomeMoreListener homeMoreListener) {
        this.homeMoreListener = homeMoreListener;
    }

    public void setIsClassic(boolean isClassic) {
        this.isClassic = isClassic;
        notifyDataSetChanged();
    }

    public void setSortByReply(boolean sortByReply) {
        this.sortByReply = sortByReply;
        notifyDataSetChanged();
    }

    @Override
    public HomeMoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_more, parent, false);
        return new HomeMoreHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HomeMoreHolder holder, int position) {
        final String key = listData.get(position)[0];
        boolean selected;
        if (key.equals("zero") || key.equals("one")) {
            // Worked case: with isClassic true, "zero" gives true == true and is selected, while
            // "one" gives true == false and is not. The same pattern selects exactly one of "two"
            // and "three".
            selected = isClassic == key.equals("zero");
        } else if (key.equals("two") || key.equals("three")) {
            selected = sortByReply == key.equals("two");
        } else {
            selected = false;
        }
        // A key outside KEYS makes indexOf return -1 and the array access throw, so every item key
        // must be one of the six.
        holder.iconIv.setImageResource(ICONS[KEYS.indexOf(key)]);
        holder.iconIv.setSelected(selected);
        holder.titleTv.setText(listData.get(position)[1]);
        // Selected titles take liba_blue in either mode; only unselected ones vary with
        // isNightModel, which is fixed at construction.
        int textColor = selected ? R.color.liba_blue : (isNightModel ? R.color.color_a : R.color.color_3);
        holder.titleTv.setTextColor(mContext.getResources().getColor(textColor));
        // A new listener is set on each bind so a click reports the key of the item now shown;
        // homeMoreListener is read at click time, so it may be set after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeMoreListener != null) {
                    homeMoreListener.onItemClick(key);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    static class HomeMoreHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView titleTv;

        HomeMoreHolder(View itemView) {
            super(itemView);
            iconIv = (ImageView) itemView.findViewById(R.id.item_homeMore_iv);
            titleTv = (TextView) itemView.findViewById(R.id.item_homeMore_tv);
        }
    }
}
