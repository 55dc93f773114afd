/*
 * Shows search records in a RecyclerView, where each entry is a string of the form "prefix#title"
 * and becomes either a header row or a button row. getItemViewType reads the prefix to choose view
 * type 1 (header) or 2 (row), onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder splits the same string again to fill in text, colors and icons. The night-mode
 * flag and the header text color derived from it are shared by every bind, so setNightModel with
 * notify=true is what carries a theme switch to rows already on screen. Header clear clicks and
 * row clicks go to the registered RecordAdapterClickListener.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galravia.android.R;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Each entry must contain a '#': the part before it drives the view type and the popular flag,
     * and the part after it is the title.
     */
    private List<String> dataList;
    /**
     * Text color for header titles and ordinary record rows, recomputed only in setNightModel.
     */
    private int headerTextColor;
    private boolean nightModel;
    private RecordAdapterClickListener onClickListener;

    public RecordAdapter(Context mContext , boolean nightModel, List<String> dataList){
        this.mContext = mContext;
        this.dataList = dataList;
        // Passes notify=false because no rows have been bound yet, so only the color needs
        // computing.
        setNightModel(nightModel, false);
    }

    /**
     * Switches the theme color; call with notify=true after construction so visible rows rebind
     * with the new color and icons.
     */
    public void setNightModel(boolean nightModel, boolean notify){
        this.nightModel = nightModel;
        Resources mResources = mContext.getResources();
        if (nightModel){
            this.headerTextColor = mResources.getColor(R.color.color_c);
        }else{
            this.headerTextColor = mResources.getColor(R.color.color_3);
        }
        if (notify){
            this.notifyDataSetChanged();
        }
    }

    /**
     * Must be set before any row or clear button can be clicked, because the click handlers call
     * the listener without checking it.
     */
    public void setOnClickListener(RecordAdapterClickListener listener){
        this.onClickListener = listener;
    }

    /**
     * Builds a header holder for type 1 and a record holder for every other type, so any value
     * besides 1 from getItemViewType yields a record row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mHolder;
        if (viewType == 1){
            int viewId = R.layout.item_record_header;
            mHolder = new RecordHeaderViewHolder(LayoutInflater.from(mContext).inflate(viewId, parent, false));
        }else{
            int viewId = R.layout.item_record;
            mHolder = new RecordViewHolder(LayoutInflater.from(mContext).inflate(viewId, parent, false));
        }
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The limit of 2 keeps any later '#' inside the title: "1#a#b" gives prefix "1" and title
        // "a#b".
        final String[] infoArr = dataList.get(position).split("#", 2);
        final String titleStr = infoArr[1];
        if (holder instanceof RecordHeaderViewHolder){
            RecordHeaderViewHolder mHolder = (RecordHeaderViewHolder)holder;
            mHolder.titleTv.setText(titleStr);
            mHolder.titleTv.setTextColor(headerTextColor);
            int imgId;
            if (nightModel){
                imgId = R.mipmap.search_clear_n;
            }else{
                imgId = R.mipmap.search_clear_d;
            }
            mHolder.clearBtn.setBackgroundResource(imgId);
            // The header whose title matches this literal hides its clear button, and every other
            // header shows it; the visibility is set on every bind because holders are recycled.
            int visibility = titleStr.equals("热门搜索") ? View.GONE : View.VISIBLE;
            mHolder.clearBtn.setVisibility(visibility);
            mHolder.clearBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    onClickListener.clearRecordClick();
                }
            });
        }else{
            RecordViewHolder mHolder = (RecordViewHolder)holder;
            // An empty title marks the trailing "more records" row, which gets fixed text, a gray
            // color and a right-hand arrow icon instead of a title.
            if (TextUtils.isEmpty(titleStr)){
                mHolder.recordBtn.setText("更多历史搜索 ");
                int sValue;
                int imgId;
                if (nightModel){
                    sValue = 102;
                    imgId = R.mipmap.search_record_more_n;
                }else{
                    sValue = 170;
                    imgId = R.mipmap.search_record_more_d;
                }
                // Equal red, green and blue channels give a gray: 102 in night mode, 170 in day
                // mode.
                mHolder.recordBtn.setTextColor(Color.rgb(sValue, sValue, sValue));
                Drawable mDrawable = mContext.getResources().getDrawable(imgId);
                // setCompoundDrawables draws only within explicit bounds, so the drawable is given
                // a square box whose sides equal its minimum width.
                int mBound = mDrawable.getMinimumWidth();
                mDrawable.setBounds(0, 0, mBound, mBound);
                mHolder.recordBtn.setCompoundDrawables(null, null, mDrawable, null);
            }else {
                mHolder.recordBtn.setText(titleStr);
                mHolder.recordBtn.setTextColor(headerTextColor);
                // Clears the arrow icon so a holder recycled from the "more" row doesn't keep it
                // next to an ordinary title.
                mHolder.recordBtn.setCompoundDrawables(null, null, null, null);
            }
            mHolder.recordBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // A prefix beginning with "1" marks a popular entry: "1#java" reports
                    // isPopular=true with title "java", while "0#java" reports false.
                    boolean isPopular = infoArr[0].startsWith("1");
                    onClickListener.onItemClick(isPopular, titleStr);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    // 需要在onCreateViewHolder前调用
    @Override
    public int getItemViewType(int position){
        // Defaults to the record row type; only a prefix ending in "-1" makes a header, so
        // "0-1#History" is type 1 and "0#History" is type 2.
        int mViewType = 2;
        String[] infoArr = dataList.get(position).split("#", 2);
        if (infoArr[0].endsWith("-1")){
            mViewType = 1;
        }
        return mViewType;
    }

    class RecordViewHolder extends RecyclerView.ViewHolder{
        Button recordBtn;
        public RecordViewHolder(View itemView){
            super(itemView);
            recordBtn = (Button)itemView.findViewById(R.id.item_record_btn);
        }
    }

    class RecordHeaderViewHolder extends RecyclerView.ViewHolder{
        TextView titleTv;
        ImageButton clearBtn;
        public RecordHeaderViewHolder(View itemView){
            super(itemView);
            titleTv = (TextView)itemView.findViewById(R.id.item_recordHeader_tv);
            clearBtn = (ImageButton)itemView.findViewById(R.id.item_recordHeader_btn);
        }
    }

    /**
     * onItemClick receives the title and whether the entry's prefix starts with "1";
     * clearRecordClick fires from a header's clear button.
     */
    public interface RecordAdapterClickListener {
        void onItemClick(boolean isPopular, String title);
        void clearRecordClick();
    }
}
