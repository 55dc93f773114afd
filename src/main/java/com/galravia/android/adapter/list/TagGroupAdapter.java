/*
 * Shows tags under headings: groupList supplies one heading per group, and itemsList supplies the
 * TagModel rows, both indexed by the same group position. Headings are TextViews built in code
 * that show the name in square brackets. Rows show the tag name and a button whose text, colour,
 * left padding and left icon depend on isAttention. A tap on the button hands the row's TagModel
 * to the registered listener; the adapter itself never changes the model.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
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

import java.util.List;

public class TagGroupAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    private List<String> groupList;

    /**
     * The group count comes from groupList while rows are looked up here, so this list needs an
     * entry for every group in groupList.
     */
    private List<List<TagModel>> itemsList;

    /**
     * The click handler calls this without a null check, so it must be set before any button is
     * tapped.
     */
    private TagGroupAdapterListener tagGroupAdapterListener;

    private NightModelUtil nightModelUtil;

    public interface TagGroupAdapterListener{
        public void manageTagService(TagModel tagModel);
    }

    public void setTagGroupAdapterListener(TagGroupAdapterListener listener){
        tagGroupAdapterListener = listener;
    }

    public TagGroupAdapter(Context context, List<String> grouplist, List<List<TagModel>> items, NightModelUtil nightModel) {
        mContext = context;
        groupList = grouplist;
        itemsList = items;
        nightModelUtil = nightModel;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<TagModel> childItems = itemsList.get(groupPosition);
        return childItems.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<TagModel> childItems = itemsList.get(groupPosition);
        return childItems.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        TagGroupHold mHold;
        if(view == null){
            mHold = new TagGroupHold();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_tag_group, null);
            mHold.titleTv = (TextView)view.findViewById(R.id.item_tagGroup_title);
            mHold.attentionBtn = (Button)view.findViewById(R.id.item_tagGroup_btn);
            mHold.line = (View)view.findViewById(R.id.custom_line);

            view.setTag(mHold);
        }
        else{
            mHold = (TagGroupHold)view.getTag();
        }
        // Styling is reapplied on every bind so recycled rows track the current mode.
        nightModelUtil.backgroundDrawable(view, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.textColor(mHold.titleTv, R.color.color_3, R.color.color_a);
        nightModelUtil.backgroundDrawable(mHold.attentionBtn, R.drawable.stroke_tag_group_d, R.drawable.stroke_tag_group_n);
        nightModelUtil.backgroundColor(mHold.line, R.color.color_c, R.color.color_4);
        // the first row of a group has no divider
        int lineVisible = childPosition == 0 ? View.GONE : View.VISIBLE;
        mHold.line.setVisibility(lineVisible);

        List<TagModel> childItems = itemsList.get(groupPosition);
        final TagModel tagModel = childItems.get(childPosition);

        mHold.titleTv.setText(tagModel.getTagName());

        // These three values are chosen per state and then applied together after the branch.
        String btnText;
        int btnTextColor;
        int paddingLeft;

        // A followed tag gets the attention text, color_9, no left padding and no icon. An
        // unfollowed tag gets the unAttention text, purple, normal_margin_small of left padding
        // and the binding_add icon.
        if(tagModel.isAttention()){
            btnText = mContext.getString(R.string.attention);
            btnTextColor = R.color.color_9;

            mHold.attentionBtn.setPadding(0, 0, 0, 0);
            paddingLeft = 0;

            mHold.attentionBtn.setCompoundDrawables(null, null, null, null);
        }
        else{
            btnText = mContext.getString(R.string.unAttention);
            btnTextColor = R.color.purple;

            paddingLeft = (int)mContext.getResources().getDimension(R.dimen.normal_margin_small);

            Drawable mDrawable = mContext.getResources().getDrawable(R.mipmap.binding_add);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; without this, the icon would have empty bounds.
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            mHold.attentionBtn.setCompoundDrawables(mDrawable, null, null, null);
        }

        mHold.attentionBtn.setText(btnText);
        // btnTextColor holds a colour resource id, which is resolved to an actual colour here.
        mHold.attentionBtn.setTextColor(mContext.getResources().getColor(btnTextColor));

        mHold.attentionBtn.setPadding(paddingLeft, 0, 0, 0);

        // A new listener replaces the old one on each bind, so a recycled button always reports
        // the tagModel captured for its current row.
        mHold.attentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagGroupAdapterListener.manageTagService(tagModel);
            }
        });

        return view;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        TagGroupHold mHold;
        if(view == null){
            // The header reuses TagGroupHold but only fills titleTv.
            mHold = new TagGroupHold();
            TextView textView = new TextView(mContext);

            textView.setMinHeight((int)mContext.getResources().getDimension(R.dimen.tagGroup_height));

            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setPadding((int) mContext.getResources().getDimension(R.dimen.normal_margin_middle), 0, 0, 0);
            float textSize = mContext.getResources().getDimension(R.dimen.textSize_min);
            // getDimension gives pixels, while setTextSize(float) reads its argument as sp, so the
            // value is converted back to a density-independent count first.
            textSize = SystemConfiguration.px2dip(mContext, textSize);
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(mContext.getResources().getColor(R.color.color_6));

            mHold.titleTv = textView;

            view = textView;
            view.setTag(mHold);
        }
        else{
            mHold = (TagGroupHold)view.getTag();
        }

        // A group named "A" is shown as "[A]".
        String title = "[" + groupList.get(groupPosition) + "]";
        mHold.titleTv.setText(title);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds a child row's views; for a header only titleTv is set.
     */
    private class TagGroupHold{
        TextView titleTv;
        Button attentionBtn;
        View line;
    }
}
