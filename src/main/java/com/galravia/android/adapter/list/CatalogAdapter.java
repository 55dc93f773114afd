/*
 * Expandable-list adapter with two group types and three child types. Group 0 shows the cover from
 * groupList[0] through Glide and asks the listener for a new cover when tapped; every other group
 * is a 12dp spacer. Group 0's children are the title and summary editors, built once and kept.
 * Rows in other groups are recycled select rows with label, value, divider and indicator. Callers
 * change the cover with setCoverImage and read the typed summary through getSummaryEt.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;

import java.util.List;

/**
 * 故事集目录设置列表。groupList: [0] cover image URL ("" = none), [1] summary text. Group 0 is
 * drawn as the cover, group 1 as a spacer. itemsList rows are [label, value]: group 0 holds the
 * title row and the summary row (both editable), group 1 the rows that open other screens.
 */
public class CatalogAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private NightModelUtil nightModelUtil;
    /**
     * Needs at least the two entries read by index: the cover URL at 0 and the summary at 1. Its
     * size is also the group count.
     */
    private List<String> groupList;
    /**
     * Indexed [group][row][column]. Column 0 is the label and column 1 the optional value.
     */
    private List<List<List<String>>> itemsList;
    private CatalogAdapterListener catalogAdapterListener;

    /**
     * The two text rows are built once and always reused, so what the user typed survives every
     * notifyDataSetChanged.
     */
    private View titleView, summaryView;
    /**
     * The summary editor kept for getSummaryEt. The title editor is reachable only through
     * titleView.
     */
    private EditText summaryEt;

    public interface CatalogAdapterListener {
        void addCoverImage();
    }

    /**
     * All lists are kept by reference, so writes through setCoverImage also reach the caller's
     * groupList.
     */
    public CatalogAdapter(Context context, NightModelUtil nightModelUtil, List<String> groupList, List<List<List<String>>> itemsList) {
        this.mContext = context;
        this.nightModelUtil = nightModelUtil;
        this.groupList = groupList;
        this.itemsList = itemsList;
    }

    /**
     * Without a listener, taps on the cover do nothing.
     */
    public void setCatalogAdapterListener(CatalogAdapterListener catalogAdapterListener) {
        this.catalogAdapterListener = catalogAdapterListener;
    }

    /**
     * Null until the summary row has been drawn.
     */
    public EditText getSummaryEt() {
        return summaryEt;
    }

    /**
     * "" removes the cover.
     */
    public void setCoverImage(String imageUrl) {
        // Rebinding the cover group then either loads the new URL or clears the image and shows
        // the hint again.
        groupList.set(0, imageUrl);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The children can arrive after the groups, so a group without rows yet has none.
        return groupPosition < itemsList.size() ? itemsList.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemsList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The position serves as the id. ExpandableListView combines it with the group id, so
        // equal child ids in different groups do not clash.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getGroupTypeCount() {
        // Separate types stop a spacer view from being passed back as convertView for the cover,
        // and the reverse.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return groupPosition == 0 ? 0 : 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Spacers ignore convertView and are made new on every call, so they never depend on what
        // is recycled.
        if (groupPosition != 0) {
            // 分组间隔
            convertView = new View(mContext);
            convertView.setBackgroundColor(Color.TRANSPARENT);
            convertView.setMinimumHeight(SystemConfiguration.dip2px(mContext, 12));
            return convertView;
        }
        CoverHold mHold;
        if (convertView == null) {
            mHold = new CoverHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_catalog_cover, parent, false);
            mHold.coverIv = (ImageView) convertView.findViewById(R.id.item_catalog_cover_iv);
            mHold.hintTv = (TextView) convertView.findViewById(R.id.item_catalog_cover_tv);
            // Attached once at inflation. It reads catalogAdapterListener at tap time, so a
            // listener set later still works.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (catalogAdapterListener != null) {
                        catalogAdapterListener.addCoverImage();
                    }
                }
            });
            convertView.setTag(mHold);
        } else {
            mHold = (CoverHold) convertView.getTag();
        }
        nightModelUtil.backgroundColor(convertView, R.color.item_normal_d, R.color.item_normal_n);
        nightModelUtil.textColor(mHold.hintTv, R.color.color_9, R.color.color_6);

        // Always read from group 0, so a recycled cover view shows the current URL.
        String coverUrl = groupList.get(0);
        if (TextUtils.isEmpty(coverUrl)) {
            // Cancels any load still pending into this view, so an old request cannot paint a
            // cover that has just been removed.
            Glide.clear(mHold.coverIv);
            mHold.coverIv.setImageDrawable(null);
            mHold.hintTv.setVisibility(View.VISIBLE);
        } else {
            Glide.with(mContext).load(coverUrl).into(mHold.coverIv);
            mHold.hintTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Title editor, summary editor and recyclable select row.
        return 3;
    }

    /**
     * 0 title row, 1 summary row, 2 row opening another screen.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // In group 0 the child position is the type, so (0,1) gives 1. In any other group every
        // row is type 2, so (1,3) gives 2.
        return groupPosition == 0 ? childPosition : 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        List<String> item = itemsList.get(groupPosition).get(childPosition);
        // A row may hold only its label (edit mode with an empty title).
        String value = item.size() > 1 ? item.get(1) : "";

        if (groupPosition == 0) {
            // convertView is not used here. The one cached view per editor is returned each time,
            // so typed text is never overwritten by a rebind.
            View textView = childPosition == 0 ? titleView : summaryView;
            // Only the first draw sets the label and starting text. Later changes to itemsList or
            // groupList[1] do not reach an editor that already exists.
            if (textView == null) {
                textView = LayoutInflater.from(mContext).inflate(R.layout.item_catalog, parent, false);
                TextView labelTv = (TextView) textView.findViewById(R.id.item_catalog_tv);
                EditText mEditText = (EditText) textView.findViewById(R.id.item_catalog_et);
                labelTv.setText(item.get(0));
                if (childPosition == 0) {
                    mEditText.setSingleLine(true);
                    // The title starts from the row value, which is "" when the row holds only its
                    // label.
                    mEditText.setText(value);
                    titleView = textView;
                } else {
                    mEditText.setSingleLine(false);
                    mEditText.setMinLines(4);
                    // The summary text is the second group entry.
                    mEditText.setText(groupList.get(1));
                    // The caller reads the live text through this field. Typing never updates
                    // groupList[1].
                    summaryEt = mEditText;
                    summaryView = textView;
                }
            }
            // Runs on every call, even for cached editors, so their colours follow a mode change.
            nightModelUtil.backgroundColor(textView, R.color.item_normal_d, R.color.item_normal_n);
            nightModelUtil.textColor((TextView) textView.findViewById(R.id.item_catalog_tv), R.color.color_9, R.color.color_6);
            // Looked up again because only the whole view is cached, not its children.
            EditText mEditText = (EditText) textView.findViewById(R.id.item_catalog_et);
            nightModelUtil.textColor(mEditText, R.color.word_color_d, R.color.word_color_n);
            return textView;
        }

        // Select rows are recycled normally through a CatalogHold in the tag.
        CatalogHold mHold;
        if (convertView == null) {
            mHold = new CatalogHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_catalog_select, parent, false);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_catalog_select_title);
            mHold.valueTv = (TextView) convertView.findViewById(R.id.item_catalog_select_value);
            mHold.indicatorIv = (ImageView) convertView.findViewById(R.id.item_catalog_select_indicator);
            mHold.line = convertView.findViewById(R.id.custom_line);
            convertView.setTag(mHold);
        } else {
            mHold = (CatalogHold) convertView.getTag();
        }
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_setting_d, R.drawable.item_setting_n);
        nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.textColor(mHold.valueTv, R.color.color_9, R.color.color_6);
        nightModelUtil.setImageDrawable(mHold.indicatorIv, R.mipmap.item_indicator_d, R.mipmap.item_indicator_n);
        nightModelUtil.backgroundColor(mHold.line, R.color.separator_d, R.color.separator_n);
        // the first row of a group has no divider
        mHold.line.setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);
        mHold.titleTv.setText(item.get(0));
        // "" when the row holds only its label.
        mHold.valueTv.setText(value);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Group 0's editors are not selectable, so only select rows produce child clicks, while
        // the editors take input directly.
        return groupPosition != 0;
    }

    /**
     * Cached in the cover view's tag.
     */
    private class CoverHold {
        ImageView coverIv;
        TextView hintTv;
    }

    /**
     * Cached in each select row's tag so rebinds skip findViewById.
     */
    private class CatalogHold {
        TextView titleTv, valueTv;
        ImageView indicatorIv;
        View line;
    }
}
