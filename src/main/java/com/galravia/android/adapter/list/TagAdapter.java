/*
 * Backs an ExpandableListView of tag sections, where each group is a map holding a "tagGroupName"
 * header string and a "tagGroupList" of TagModel children. Group headers are plain TextViews built
 * in code. Each child is a pill-shaped button whose fill, border, text color and icon follow the
 * tag's attention state and the night-mode flag. Clicking a button passes its TagModel to the
 * registered TagAdapterListener, and the attention change itself is left to that listener.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.model.TagModel;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ExpandableListView的适配器
 */
public class TagAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Each map must hold "tagGroupName" as a String and "tagGroupList" as a List of TagModel, or
     * the casts below fail.
     */
    private List<Map> dataList;
    private TagAdapterListener tagAdapterListener;
    /**
     * Pixel sizes computed once from dp: a 44dp header height, 14dp left padding and 23dp top
     * padding.
     */
    private int groupHeight;
    private boolean nightModel;
    private int paddingLeft, paddingTop;

    public TagAdapter(Context context, NightModelUtil nightModelUtil) {
        this.mContext = context;
        // Night mode is read once here, and setNightModel changes it for later binds.
        this.nightModel = nightModelUtil.isNightModel();
        groupHeight = SystemConfiguration.dip2px(context, 44);

        paddingLeft = SystemConfiguration.dip2px(context, 14);
        paddingTop = SystemConfiguration.dip2px(context, 23);

        dataList = new ArrayList<>();
    }

    /**
     * Does not notify the list, so rows already on screen keep their old colors until they are
     * bound again.
     */
    public void setNightModel(boolean nightModel) {
        this.nightModel = nightModel;
    }

    /**
     * A null list becomes an empty one; a non-null list is stored as passed, not copied.
     */
    public void setDataList(List<Map> dataList) {
        this.dataList = new ArrayList<>();
        if (dataList != null) {
            this.dataList = dataList;
        }
        this.notifyDataSetChanged();
    }

    public interface TagAdapterListener {
        void manageAttentionTagAction(TagModel tagModel);
    }


    public void setTagAdapterListener(TagAdapterListener tagAdapterListener) {
        this.tagAdapterListener = tagAdapterListener;
    }


    @Override
    public int getGroupCount() {
        return dataList.size();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        Map tempMap = dataList.get(groupPosition);

        List groupList = (List) tempMap.get("tagGroupList");
        return groupList.size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Map tempMap = dataList.get(groupPosition);

        List groupList = (List) tempMap.get("tagGroupList");
        return groupList.get(childPosition);
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = (String) dataList.get(groupPosition).get("tagGroupName");
        TextView titleTv;
        // Each header TextView is styled once when it is created and reused afterwards, with only
        // its text changed per bind.
        if (convertView == null) {

            Resources mResources = mContext.getResources();

            int groupTextSize = SystemConfiguration.px2dip(mContext, mResources.getDimension(R.dimen.textSize_11));
            titleTv = new TextView(mContext);
            titleTv.setBackgroundColor(Color.TRANSPARENT);
            titleTv.setMinimumHeight(groupHeight);
            titleTv.setTextSize(groupTextSize);
            titleTv.setTextColor(mResources.getColor(R.color.color_9));
            titleTv.setSingleLine(true);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            titleTv.setPadding(paddingLeft, paddingTop, 0, 0);

            convertView = titleTv;

        } else {
            titleTv = (TextView) convertView;

        }
        titleTv.setText(group);
        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TagHold mHold;

        if (convertView == null) {

            mHold = new TagHold();

            // Inflated with no parent, so the root layout params of item_tag are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag, null);
            mHold.attentionBtn = (Button) convertView.findViewById(R.id.item_tag_btn);

            convertView.setTag(mHold);
        } else {
            mHold = (TagHold) convertView.getTag();
        }


        Map tempMap = dataList.get(groupPosition);
        List<TagModel> groupList = (List<TagModel>) tempMap.get("tagGroupList");
        final TagModel tagModel = groupList.get(childPosition);
        mHold.attentionBtn.setText(tagModel.getTagName());

        Resources mResources = mContext.getResources();
        boolean isAttentionStatus = tagModel.isAttention();
        int bgColor, textColor, strokeColor, tempColor;
        int imgDrawable;

        // Followed tags get a solid grey fill (244 by day, 70 at night), no border, blue text and
        // a delete icon; the rest get a transparent fill, a 1px translucent border and an add
        // icon.
        if (isAttentionStatus) {
            tempColor = nightModel ? 70 : 244;
            bgColor = Color.rgb(tempColor, tempColor, tempColor);
            textColor = R.color.liba_blue;
            // Zero means "no border" and is checked below before setStroke.
            strokeColor = 0;
            imgDrawable = R.mipmap.tag_delete;
        } else {
            bgColor = Color.TRANSPARENT;
            imgDrawable = R.mipmap.tag_add;
            if (nightModel) {
                textColor = R.color.color_c;
                strokeColor = Color.parseColor("#4cffffff");
            } else {
                textColor = R.color.color_3;
                strokeColor = Color.parseColor("#4c090000");
            }
        }
        mHold.attentionBtn.setTextColor(mResources.getColor(textColor));
        Drawable leftDrawable = mResources.getDrawable(imgDrawable);
        // Compound drawables need explicit bounds, so the drawable's minimum size is used.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        mHold.attentionBtn.setCompoundDrawables(leftDrawable, null, null, null);

        final GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(bgColor);

        if (strokeColor != 0) {
            bgDrawable.setStroke(1, strokeColor);
        }
        final TagHold hold = mHold;
        // round the corners once the button has been measured
        mHold.attentionBtn.post(new Runnable() {
            @Override
            public void run() {
                // Half the measured height gives a pill shape, e.g. a 64px-tall button gets a 32px
                // radius; the background is set only in this posted step, after the button is
                // measured.
                float mRadius = hold.attentionBtn.getMeasuredHeight() / 2f;
                bgDrawable.setCornerRadius(mRadius);

                hold.attentionBtn.setBackgroundDrawable(bgDrawable);
            }
        });


        // tagAdapterListener must be set before any click, because it is called without a null
        // check.
        mHold.attentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagAdapterListener.manageAttentionTagAction(tagModel);
            }
        });


        return convertView;
    }

    private class TagHold {
        Button attentionBtn;
    }


    /**
     * Children are never selectable, so taps reach only the button's own click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
