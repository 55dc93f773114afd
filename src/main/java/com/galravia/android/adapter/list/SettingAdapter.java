/*
 * Feeds an ExpandableListView of settings rows. Each child is a "tag#title" string, and its
 * numeric tag picks the row style: 20 and 21 are toggle switches, 22 shows the cache size, 23
 * shows the font size, 40 is a centered red title, and any other tag is a plain row with an arrow.
 * Groups draw only as blank spacers between sections. Toggles go to SettingSwitchListener, which
 * writes the auto-load preference directly but, for push, calls the Alibaba cloud push service and
 * stores the choice only after its success callback.
 */
package com.galravia.android.adapter.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.galravia.android.R;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.DataCleanManager;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.SwitchButton;

import java.util.List;

public class SettingAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private SettingAdapterListener settingAdapterListener;
    /**
     * Outer list holds one group per section; each inner string must be "tag#title" with an
     * integer tag before the '#', since getChildView parses it that way.
     */
    private List<List<String>> itemsList;
    /**
     * Backing store for the push and auto-load switch states: rows read it on every bind and the
     * switch listener writes it.
     */
    private ConfigurationManager cManager;
    /**
     * Subtitle text shown by the tag-23 row.
     */
    private String fontSize;
    private NightModelUtil nightModelUtil;
    /**
     * Subtitle text shown by the tag-22 row; it is "0K" when the constructor cannot compute the
     * size.
     */
    private String cacheSize;


    /**
     * Lets the host show a message when a switch change is refused; it is optional, because
     * checkedFail skips it when null.
     */
    public interface SettingAdapterListener {
        void showSettingToast(String msg);
    }

    public void setSettingAdapterListener(SettingAdapterListener settingAdapterListener) {

        this.settingAdapterListener = settingAdapterListener;
    }

    /**
     * Computes the starting cache size here, and any exception from DataCleanManager leaves "0K"
     * instead of failing construction.
     */
    public SettingAdapter(Context context, List<List<String>> itemsList, String fontSize, NightModelUtil nightModelUtil) {
        this.mContext = context;
        this.itemsList = itemsList;
        this.fontSize = fontSize;
        this.nightModelUtil = nightModelUtil;
        cManager = new ConfigurationManager(context);
        try {
            setCacheSize(DataCleanManager.getTotalCacheSize(context));
        } catch (Exception e) {
            cacheSize = "0K";
        }
    }

    /**
     * Refreshes the list so the tag-23 row rebinds with the new text.
     */
    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
        this.notifyDataSetChanged();
    }

    /**
     * Refreshes the list so the tag-22 row rebinds with the new text.
     */
    public void setCacheSize(String cacheSize) {

        this.cacheSize = cacheSize;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return itemsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return itemsList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups carry no data: getGroupView draws a spacer and does not use a group object.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<String> groupList = itemsList.get(groupPosition);
        return groupList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups, e.g. the first child of
        // every group has id 0.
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
        // A fresh blank View is built on every call and convertView is never reused, since the
        // spacer has nothing to rebind.
        convertView = new View(mContext);
        convertView.setBackgroundColor(Color.TRANSPARENT);
        // Spacer height in dp: 12 for most groups and 16 for the group at index 3.
        int value = 12;
        if (groupPosition == 3) {
            value = 16;
        }
        convertView.setMinimumHeight(SystemConfiguration.dip2px(mContext, value));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Matches against the whole "tag#title" string, so a row is treated as a switch row, and
        // not selectable, if "20" or "21" appears anywhere in it, title included.
        List<String> groupList = itemsList.get(groupPosition);
        String item = groupList.get(childPosition);
        String pushTag = "20";
        String autoLoadTag = "21";

        // switch rows are not selectable
        if (item.contains(pushTag) || item.contains(autoLoadTag)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Holds the row's child views in the view's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class SettingItemHold {
        TextView titleTv, subTitleTv;
        ImageView indicatorIv;
        SwitchButton switchBtn;
        View mLine;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        List<String> groupList = itemsList.get(groupPosition);
        // item format: "tag#title"
        String[] tempItem = groupList.get(childPosition).split("#");
        // A missing '#' makes tempItem[1] throw, and a non-integer tag throws
        // NumberFormatException.
        int tag = Integer.parseInt(tempItem[0]);
        String title = tempItem[1];
        SettingItemHold mHold = null;


        if (convertView == null) {

            mHold = new SettingItemHold();
            // Inflating against parent without attaching lets the list's layout params apply to
            // the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_setting, parent, false);
            mHold.titleTv = (TextView) convertView.findViewById(R.id.item_setting_title);
            mHold.indicatorIv = (ImageView) convertView.findViewById(R.id.item_setting_indicator);
            mHold.subTitleTv = (TextView) convertView.findViewById(R.id.item_setting_subTitle);
            mHold.switchBtn = (SwitchButton) convertView.findViewById(R.id.item_setting_switch);
            mHold.mLine = convertView.findViewById(R.id.custom_line);
            convertView.setTag(mHold);
        } else {
            mHold = (SettingItemHold) convertView.getTag();
        }

        // Hides the separator above the first row of each section.
        mHold.mLine.setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);
        Resources mResources = mContext.getResources();
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mHold.titleTv.getLayoutParams();

        // Every branch below must assign all three visibility values, because a recycled view
        // still carries the previous row's state.
        int itemHegiht;
        int textSizeID;
        int indicatorVisible;
        int subTitleTvVisible;
        int switchVisible;

        // Tag 40 gets a 60dp row, large centered red text and no accessories; the switch is
        // INVISIBLE rather than GONE, so it keeps its space.
        if (tag == 40) {
            itemHegiht = SystemConfiguration.dip2px(mContext, 60);
            textSizeID = R.dimen.textSize_big;
            indicatorVisible = View.GONE;
            subTitleTvVisible = View.GONE;
            switchVisible = View.INVISIBLE;

            mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mHold.titleTv.setTextColor(Color.rgb(255, 57, 57));
        } else {
            // All other rows take the standard height and middle text size, and get their day or
            // night colors applied again on each bind.
            itemHegiht = (int) mResources.getDimension(R.dimen.item_height);
            textSizeID = R.dimen.textSize_middle;
            mParams.addRule(RelativeLayout.CENTER_VERTICAL);

            int normalMargin = (int) mResources.getDimension(R.dimen.normal_margin_middle);
            mParams.setMargins(normalMargin, 0, 0, 0);

            nightModelUtil.textColor(mHold.titleTv, R.color.word_color_d, R.color.word_color_n);
            nightModelUtil.textColor(mHold.subTitleTv, R.color.color_9, R.color.color_6);
            nightModelUtil.setImageDrawable(mHold.indicatorIv, R.mipmap.item_indicator_d, R.mipmap.item_indicator_n);
            nightModelUtil.backgroundColor(mHold.mLine, R.color.separator_d, R.color.separator_n);

            // Switch rows take their checked state from the stored preference, e.g. tag 20 with
            // push stored off shows unchecked.
            if (tag == 20 || tag == 21) {
                indicatorVisible = View.GONE;
                subTitleTvVisible = View.GONE;
                switchVisible = View.VISIBLE;

                boolean isChecked;
                if (tag == 20) {
                    isChecked = cManager.openPush();
                } else {
                    isChecked = cManager.autoLoadImage();
                }

                // The state is set before this tag's listener is attached at the end of the
                // method.
                mHold.switchBtn.setCheckedImmediatelyNoEvent(isChecked);
                mHold.subTitleTv.setText("");
            } else if (tag == 22) {
                indicatorVisible = View.GONE;
                subTitleTvVisible = View.VISIBLE;
                switchVisible = View.INVISIBLE;

                int normalMargin_right = (int) mResources.getDimension(R.dimen.normal_margin_middle);
                mHold.subTitleTv.setPadding(0, 0, normalMargin_right, 0);
                mHold.subTitleTv.setText(cacheSize);

            } else if (tag == 23) {
                indicatorVisible = View.VISIBLE;
                subTitleTvVisible = View.VISIBLE;
                switchVisible = View.INVISIBLE;

                // Tag 23 pads the subtitle 45dp on the right, leaving room for the indicator arrow
                // that this row shows.
                int margin_right = SystemConfiguration.dip2px(mContext, 45);
                mHold.subTitleTv.setPadding(0, 0, margin_right, 0);
                mHold.subTitleTv.setText(fontSize);
            } else {
                indicatorVisible = View.VISIBLE;
                subTitleTvVisible = View.GONE;
                switchVisible = View.INVISIBLE;
            }
        }

        convertView.setMinimumHeight(itemHegiht);
        nightModelUtil.backgroundDrawable(convertView, R.drawable.item_setting_d, R.drawable.item_setting_n);

        // The dimension comes back in pixels and goes through px2dip before setTextSize, which
        // reads its argument in scaled units.
        float mTextSize = mResources.getDimension(textSizeID);
        mHold.titleTv.setTextSize(SystemConfiguration.px2dip(mContext, mTextSize));
        mHold.titleTv.setText(title);
        mHold.indicatorIv.setVisibility(indicatorVisible);
        mHold.subTitleTv.setVisibility(subTitleTvVisible);
        mHold.switchBtn.setVisibility(switchVisible);

        // Clears hidden subtitles so a recycled row never keeps an old cache size or font size.
        if (subTitleTvVisible != View.VISIBLE) {
            mHold.subTitleTv.setText("");
        }

        // Non-switch rows drop the listener, so a recycled switch cannot run the handler of a tag
        // it showed before.
        if (switchVisible == View.VISIBLE) {
            mHold.switchBtn.setOnCheckedChangeListener(new SettingSwitchListener(tag));
        } else {
            mHold.switchBtn.setOnCheckedChangeListener(null);
        }


        return convertView;
    }

    /**
     * Each bound switch gets its own listener that carries the row's tag, and the tag picks the
     * branch in onCheckedChanged.
     */
    private class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener {

        private int itemTag;

        private SettingSwitchListener(int itemTag) {
            this.itemTag = itemTag;
        }

        /**
         * Reports a refused change, then flips the switch back 200 ms later, undoing the user's
         * toggle so the switch matches the unchanged stored preference.
         */
        private void checkedFail(final SwitchButton switchButton, String msg) {
            if (settingAdapterListener != null) {
                settingAdapterListener.showSettingToast(msg);
            }
            switchButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchButton.setCheckedNoEvent(!switchButton.isChecked());
                }
            }, 200);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (itemTag) {
                case 21:
                    // Writes only on a real change, so rebinding a row to its stored state makes
                    // no extra write.
                    if (cManager.autoLoadImage() != isChecked) {
                        cManager.setAutoLoadImage(isChecked);
                    }

                    break;
                case 20:

                    // Without app notification permission the toggle is refused and reverted,
                    // showing the openPush string.
                    boolean isEnabled = NotificationManagerCompat.from(mContext).areNotificationsEnabled();  //app通知权限
                    final SwitchButton switchButton = (SwitchButton) compoundButton;

                    if (isEnabled) {
                        // Skips the service call when the switch already matches the stored
                        // preference.
                        if (cManager.openPush() != isChecked) {   //无变化忽略
                            // The preference is written only in onSuccess, so a failed call leaves
                            // storage unchanged while checkedFail reverts the switch to match it.
                            final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();

                            if (isChecked) {
                                cloudPushService.turnOnPushChannel(new CommonCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        cManager.setOpenPush(true);
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String errorMessage) {
                                        String failMsg = "设置失败";
                                        // Error code 10109 replaces the generic failure text with
                                        // the volley_error_internet string.
                                        if (errorCode.equals("10109")) {
                                            failMsg = mContext.getString(R.string.volley_error_internet);
                                        }
                                        checkedFail(switchButton, failMsg);
                                    }
                                });

                            } else {
                                cloudPushService.turnOffPushChannel(new CommonCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        cManager.setOpenPush(false);
                                        // A successful turn-off also calls clearNotifications on
                                        // the service.
                                        cloudPushService.clearNotifications();
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String errorMessage) {
                                        String failMsg = "设置失败";
                                        if (errorCode.equals("10109")) {
                                            failMsg = mContext.getString(R.string.volley_error_internet);
                                        }
                                        checkedFail(switchButton, failMsg);
                                    }
                                });
                            }
                        }
                    } else {
                        String permissionMsg = mContext.getString(R.string.openPush);
                        checkedFail(switchButton, permissionMsg);
                    }
                    break;
            }
        }
    }


}
