/*
 * Feeds an ExpandableListView with tag groups. Each group row shows its title in brackets on a
 * gray bar chosen by night mode, and each child row shows a TagModel's name with a button whose
 * text and style follow isAttention(). groupList and itemsList run in parallel, so
 * itemsList.get(i) holds the children of groupList.get(i). It also implements the pinned-header
 * contract: getHeaderState reads expansion state through the CustomExpandListview reference, and
 * configureHeader styles the header like a group row. Button taps go to the listener from
 * setExpandAdapterListener, which must be set before any tap.
 */
package com.galravia.android.widget.expandlistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

public class ExpandAdapter extends BaseExpandableListAdapter implements
        CustomExpandListview.HeaderAdapter {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Callback for a child row's button; it receives the TagModel of the row whose button was
     * tapped.
     */
    public interface ExpandAdapterListener {
        public void manageTagService(TagModel tagModel);
    }

    /**
     * 一级列表数据
     */
    private List<String> groupList;
    /**
     * 二级列表数据
     */
    private List<List<TagModel>> itemsList;

    private Context mContext;

    /**
     * Used only to ask whether a group is expanded when choosing the header state.
     */
    private CustomExpandListview listView;

    /**
     * Answers whether night mode is on and applies one of each pair of resources passed to it.
     */
    private NightModelUtil nightModelUtil;

    private ExpandAdapterListener expandAdapterListener;

    public ExpandAdapter(Context mContext, List<String> groupList,
                         List<List<TagModel>> itemsList, CustomExpandListview listView,
                         NightModelUtil nightModelUtil) {
        this.mContext = mContext;
        this.groupList = groupList;
        this.itemsList = itemsList;
        this.listView = listView;
        this.nightModelUtil = nightModelUtil;
    }

    public void setExpandAdapterListener(ExpandAdapterListener expandAdapterListener) {
        this.expandAdapterListener = expandAdapterListener;
    }

    @Override
    public int getGroupCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2296, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // 返回一级列表的大小
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(groupPosition)}, this, changeQuickRedirect, false, 2297, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // Returns 0 while there are no groups, without reading itemsList; otherwise itemsList must
        // have an entry at groupPosition.
        int mSize = 0;
        if (groupList.size() > 0) {
            List<TagModel> childItems = itemsList.get(groupPosition);
            mSize = childItems.size();
        }
        return mSize;
    }

    @Override
    public Object getGroup(int groupPosition) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(groupPosition)}, this, changeQuickRedirect, false, 2298, new Class[]{Integer.TYPE}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(groupPosition), new Integer(childPosition)}, this, changeQuickRedirect, false, 2299, new Class[]{Integer.TYPE, Integer.TYPE}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        List<TagModel> childItems = itemsList.get(groupPosition);
        return childItems.get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(groupPosition), new Byte(isExpanded ? (byte) 1 : (byte) 0), convertView, parent}, this, changeQuickRedirect, false, 2300, new Class[]{Integer.TYPE, Boolean.TYPE, View.class, ViewGroup.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        // Group and child rows share TagGroupHold; a group row fills only titleTv and mLine.
        TagGroupHold mHold;
        if (convertView == null) {
            mHold = new TagGroupHold();
            // Inflated with a null parent, so the layout params in the XML root are not applied.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.header_tag_group, null);
            mHold.titleTv = (TextView) convertView
                    .findViewById(R.id.header_tag_group_tv);
            mHold.mLine = convertView.findViewById(R.id.header_tag_group_shadow);
            // The shadow line is hidden once, at inflation; rebinding a recycled group row leaves
            // it hidden.
            mHold.mLine.setVisibility(View.GONE);
            convertView.setTag(mHold);
        } else {
            mHold = (TagGroupHold) convertView.getTag();
        }

        String mTitle = "[" + groupList.get(groupPosition) + "]";
        mHold.titleTv.setText(mTitle);
        // Equal red, green and blue give a gray: 0x24 in night mode, 0xf2 otherwise.
        // configureHeader uses the same values so the pinned header matches the group row.
        int color = 0;
        if (nightModelUtil.isNightModel()) {
            color = 0x24;
        } else {
            color = 0xf2;
        }
        mHold.titleTv.setBackgroundColor(Color.rgb(color, color, color));
        nightModelUtil.textColor(mHold.titleTv, R.color.color_3, R.color.color_c);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(groupPosition), new Integer(childPosition), new Byte(isLastChild ? (byte) 1 : (byte) 0), convertView, parent}, this, changeQuickRedirect, false, 2301, new Class[]{Integer.TYPE, Integer.TYPE, Boolean.TYPE, View.class, ViewGroup.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        final TagGroupHold mHold;
        if (convertView == null) {
            mHold = new TagGroupHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag_group, null);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_tagGroup_title);
            mHold.attentionBtn = (Button) convertView.findViewById(R.id.item_tagGroup_btn);
            mHold.mLine = convertView.findViewById(R.id.custom_line);
            convertView.setTag(mHold);
        } else {
            mHold = (TagGroupHold) convertView.getTag();
        }

        // Day/night styling is applied again on every bind, since a recycled row may have been
        // styled under the other mode.
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_setting_d,
                R.drawable.item_setting_n);
        nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d,
                R.color.word_color_n);
        nightModelUtil.backgroundColor(mHold.mLine, R.color.separator_d,
                R.color.separator_n);

        // The separator is hidden for the first child of each group and shown for every later
        // child.
        mHold.mLine.setVisibility(childPosition == 0 ? View.GONE
                : View.VISIBLE);
        List<TagModel> childItems = itemsList.get(groupPosition);
        final TagModel tagModel = childItems.get(childPosition);
        mHold.titleTv.setText(tagModel.getTagName());
        // Both branches set text, background, text color, compound drawable and padding, so a
        // recycled row never keeps the look of the other state.
        if (tagModel.isAttention()) {
            mHold.attentionBtn.setText(mContext.getString(R.string.attention));
            nightModelUtil.backgroundDrawable(mHold.attentionBtn,
                    R.drawable.stroke_tag_group_attention_d,
                    R.drawable.stroke_tag_group_attention_n);
            nightModelUtil.textColor(mHold.attentionBtn, R.color.color_c6,
                    R.color.color_6);
            mHold.attentionBtn.setCompoundDrawables(null, null, null, null);
            mHold.attentionBtn.setPadding(0, 0, 0, 0);
        } else {
            mHold.attentionBtn.setText(mContext.getString(R.string.unAttention));
            mHold.attentionBtn.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.stroke_tag_group_unattention));
            mHold.attentionBtn.setTextColor(Color.WHITE);
            Drawable mDrawable = mContext.getResources().getDrawable(
                    R.mipmap.binding_add);
            // setCompoundDrawables draws nothing without bounds, so the icon is given its minimum
            // width and height.
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(),
                    mDrawable.getMinimumHeight());
            mHold.attentionBtn.setCompoundDrawables(mDrawable, null, null, null);
            // dip2px turns density-independent units into pixels: 14 on the icon's left side and
            // 10 on the right.
            mHold.attentionBtn.setPadding(SystemConfiguration.dip2px(mContext, 14.0F), 0, SystemConfiguration.dip2px(mContext, 10.0F), 0);
        }

        // A new listener is set on every bind so it captures this position's tagModel and not the
        // one from the row's earlier use.
        mHold.attentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2304, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                expandAdapterListener.manageTagService(tagModel);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 头标签状态控制
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(groupPosition), new Integer(childPosition)}, this, changeQuickRedirect, false, 2302, new Class[]{Integer.TYPE, Integer.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // Example with 4 children: the last child (3) at the top gives PUSHED_UP, so the next
        // group row can push the header off. The group row itself (-1) gives GONE when collapsed
        // and VISIBLE when expanded, and children 0 to 2 give VISIBLE. With no children, -1 equals
        // childCount - 1, so the group row gives PUSHED_UP whether or not it is expanded.
        final int childCount = this.getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return PINNED_HEADER_PUSHED_UP;
        } else if (childPosition == -1
                && !listView.isGroupExpanded(groupPosition)) {
            return PINNED_HEADER_GONE;
        } else {
            return PINNED_HEADER_VISIBLE;
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition,
                                int childPosition, int alpha) {
        if (PatchProxy.proxy(new Object[]{header, new Integer(groupPosition), new Integer(childPosition), new Integer(alpha)}, this, changeQuickRedirect, false, 2303, new Class[]{View.class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // A negative groupPosition, as for a flat position that maps to no group, leaves the
        // header's previous content in place.
        if (groupPosition > -1) {
            TextView titleTv = (TextView) header
                    .findViewById(R.id.header_tag_group_tv);
            String mTitle = "[" + groupList.get(groupPosition) + "]";
            titleTv.setText(mTitle);
            int color = 0;
            if (nightModelUtil.isNightModel()) {
                color = 0x24;
            } else {
                color = 0xf2;
            }
            titleTv.setBackgroundColor(Color.rgb(color, color, color));
            nightModelUtil.textColor(titleTv, R.color.color_3, R.color.color_c);
        }
    }

    /**
     * View holder kept in each row's tag so findViewById runs only at inflation; attentionBtn
     * stays null for group rows.
     */
    private class TagGroupHold {
        TextView titleTv;
        Button attentionBtn;
        View mLine;
    }

}
