/*
 * Shows a contact list in a ListView fed by ContactUsAdapter, placed below the navigation bar,
 * with a non-interactive text footer appended. nightModel restyles the list background, dividers
 * and footer, and invalidates the adapter only on a mode switch.
 */
package com.galravia.android.ui.setting;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.adapter.list.ContactUsAdapter;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.SystemConfiguration;

/**
 * @Description: 联系我们页面
 */
public class ContactUsActivity extends BaseActivity {

    private ContactUsAdapter mAdapter;
    private TextView footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);

        // initView must run first, because nightModel uses footerView and mAdapter assigned there.
        initView();
        nightModel(false);
    }

    @Override
    public void initView() {
        super.initView();

        // 标示当前队列名
        QueueName = null;

        rootView = findViewById(R.id.contactUs_layout);

        // 设置导航条文字
        titleTv.setText("联系我们");

        // 设置导航条按钮样式
        setNavStyle(false, true);

        // 设置ListView
        ListView mListView = findViewById(R.id.contactUs_lv);

        RelativeLayout.LayoutParams lvParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        int topMargin = SystemConfiguration.dip2px(this, 12);
        // The margin clears the navigation bar plus a 12 dp gap.
        lvParams.topMargin = MainActivity.navigationHeight + topMargin;

        mAdapter = new ContactUsAdapter(this);
        mListView.setAdapter(mAdapter);
        footerView = new TextView(this);
        footerView.setText("如果您的申请符合，工作人员将在10个工作日内与您取得联系，如未通过申请，则不再另行通知");
        float textSize = getResources().getDimension(R.dimen.textSize_min);
        // getDimension returns pixels while setTextSize(float) takes scaled units, so the value is
        // converted back from px to keep the dimension's intended size.
        textSize = SystemConfiguration.px2dip(this, textSize);
        footerView.setTextSize(textSize);
        int paddingLeft = SystemConfiguration.dip2px(this, 16f);
        // Left padding is 16 dp and top padding half of that (8 dp); right and bottom are zero.
        footerView.setPadding(paddingLeft, paddingLeft / 2, 0, 0);
        // Disabling focus and clicks keeps the footer row from reacting to taps like a list item.
        footerView.setEnabled(false);
        footerView.setFocusable(false);
        footerView.setClickable(false);
        footerView.setOnClickListener(null);
        mListView.addFooterView(footerView);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        // The list is looked up again because initView kept it only in a local variable.
        ListView mListView = findViewById(R.id.contactUs_lv);

        nightModelUtil.backgroundColor(mListView, R.color.item_normal_d, R.color.item_normal_n);
        nightModelUtil.dividerDrawable(mListView, R.drawable.item_divider_d, R.drawable.item_divider_n);

        nightModelUtil.backgroundColor(footerView, R.color.view_bg_d, R.color.view_bg_n);
        nightModelUtil.textColor(footerView, R.color.color_9, R.color.color_6);

        if (modeChanged) {
            // Invalidating after a mode switch makes the list rebuild its rows; the first call
            // from onCreate skips this.
            mAdapter.notifyDataSetInvalidated();
        }
    }

}
