/*
 * Lets the user pick one permission value from a list and either return it to the calling screen
 * or save it to the server. The launching intent's "permissionStyle" extra decides which string
 * array fills the list and what Save does. Each array entry carries its value as its first
 * character, which initView strips for display and onClick parses back through selectItem.
 * permissionStatus holds the current value, savedPermissionStatus holds the value to restore if a
 * save fails, and permissionResult finishes the screen on success or restores the old state on
 * failure.
 */
package com.galravia.android.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.FontSizeAdapter;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.Map;

import org.json.JSONObject;

/**
 * 权限设置
 */
public class PermissionActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Read by every PatchProxy.proxy call below; when that call reports isSupported, the method
     * returns at once and its own body does not run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private ListView mListView;
    private FontSizeAdapter mAdapter;
    private Button saveBtn;
    private TextView footerView;

    private CustomRequest saveRequest;
    private String[] dataArray;
    private int permissionStyle;     //0无选项；1仅返回结果；2提交话题权限；3提交账号隐私设置
    /**
     * 权限状态
     */
    private int permissionStatus;
    /**
     * Set in onClick just before permissionStatus takes the new value, and copied back into
     * permissionStatus when a server save fails.
     */
    private int savedPermissionStatus;
    /**
     * Index into dataArray, not the permission value itself; it stays 0 when no entry matches the
     * incoming status.
     */
    private int selectItem;  //选中项
    private int topicId; //话题id
    private CustomToast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1679, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        Intent mIntent = getIntent();
        // A missing extra gives 0, which leaves the list empty and adds no Save button.
        permissionStyle = mIntent.getIntExtra("permissionStyle", 0);
        int resId;
        if (permissionStyle != 0) {
            if (permissionStyle == 3) {
                resId = R.array.accountPermission;
            }else {
                resId = R.array.storyPermission;
            }
            dataArray = getResources().getStringArray(resId);
            // -1 is the default when no current value is passed.
            permissionStatus = mIntent.getIntExtra("permission", -1);
            if (permissionStyle == 2) {
                topicId = mIntent.getIntExtra("topicId", 0);
            }
        }else {
            // An empty array lets initView's loop and adapter run with no rows.
            dataArray = new String[0];
        }
        initView();

        // Must come after initView, because initView assigns rootView.
        mToast = addToastView(rootView);

        nightModel(false);
    }
    @Override
    public void initView () {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1680, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();
        // Tag for the shared request queue; sendPermissionService adds its request under this
        // name.
        QueueName = "permission_queue";
        rootView = (RelativeLayout)findViewById(R.id.permission_layout);
        titleTv.setText(getString(R.string.permissionSet));
        setNavStyle(false, true);

        if (permissionStyle != 0) {
            saveBtn = addRightTextButton(getString(R.string.save));
            saveBtn.setTextColor(getResources().getColor(R.color.liba_blue));
            saveBtn.setOnClickListener(this);
        }

        mListView = (ListView)findViewById(R.id.permission_lv);
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
        int topMargin = SystemConfiguration.dip2px(this, 12);
        // Pushes the list below the navigation bar plus a 12dp gap.
        listParams.topMargin = MainActivity.navigationHeight + topMargin;

        // 每项首字符为权限值，其余为显示文字
        String titleStr, permission[] = new String[dataArray.length];
        // For example, with permissionStatus 1 and the entry "1Everyone", that row is preselected
        // and shows "Everyone". The loop does not break, so if several entries start with the same
        // prefix, the last one wins.
        for (int i = 0; i < dataArray.length; i++) {
            titleStr = dataArray[i];
            if (titleStr.startsWith(String.valueOf(permissionStatus))) {
                selectItem = i;
            }
            permission[i] = titleStr.substring(1);
        }

        // The adapter receives the stripped labels, so indexes match dataArray one to one.
        mAdapter = new FontSizeAdapter(this, permission, selectItem);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The footer note applies only to the account privacy list.
        if (permissionStyle == 3) {
            footerView = new TextView(this);
            footerView.setText("在选择的时间范围之外的内容，将对外不可见");
            float textSize = getResources().getDimension(R.dimen.textSize_min);
            textSize = SystemConfiguration.px2dip(this, textSize);
            footerView.setTextSize(textSize);
            int paddingLeft = SystemConfiguration.dip2px(this, 16);
            // Left padding is 16dp and top padding is half of that; the footer is made inert so
            // tapping it does not select a row.
            footerView.setPadding(paddingLeft, paddingLeft/2, 0, 0);
            footerView.setEnabled(false);
            footerView.setFocusable(false);
            footerView.setClickable(false);
            footerView.setOnClickListener(null);
            mListView.addFooterView(footerView);
        }

    }
    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1681, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);
        nightModelUtil.backgroundColor(mListView, R.color.item_normal_d, R.color.item_normal_n);
        nightModelUtil.dividerDrawable(mListView, R.drawable.item_divider_d, R.drawable.item_divider_n);
        // footerView is assigned only for style 3.
        nightModelUtil.backgroundColor(footerView, R.color.view_bg_d, R.color.view_bg_n);
        nightModelUtil.textColor(footerView, R.color.color_9, R.color.color_6);
        // Re-binds rows so they pick up the new colours when the mode switches while the screen is
        // open.
        if (modeChanged) {
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 发送权限设置接口
     */
    private void sendPermissionService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1682, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Drops any save still in flight, so only the latest response reaches permissionResult.
        Tools.cancelRequest(saveRequest);
        mToast.setToastTitle(getString(R.string.saving));
        RequestService mService = new RequestService(this);
        // Style 2 sends the topic id with the value, and style 3 sends the value as a string;
        // onClick never calls this method for style 1.
        Map<String, String> paramsMap = null;
        if (permissionStyle == 2) {
            paramsMap = mService.changeStoryPermission(topicId, permissionStatus);
        }else if (permissionStyle == 3) {
            paramsMap = mService.accountPrivacyParams(String.valueOf(permissionStatus));
        }
        saveRequest = new CustomRequest("https://m.club-service.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onResponse(JSONObject object) {
                        if (PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 1686, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The server answered; parseResultCode decides whether the save counts as
                        // a success.
                        if (ParseJsonData.parseResultCode(object)) {
                            permissionResult(true, true, null);
                        } else {
                            String failMsg = object.optString("message");

                            if (TextUtils.isEmpty(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                failMsg = getString(R.string.volley_error_pastDue);
                                StartActivity.startLogInActivity(PermissionActivity.this, null);
                            } else if (Tools.noContainChinese(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            }
                            // Any failure goes through permissionResult, which re-enables the list
                            // and restores the earlier value.
                            permissionResult(false, false, failMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 1687, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Network or HTTP failures are turned into a readable message by
                // VolleyErrorHelper.
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                permissionResult(false, false, failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(saveRequest, QueueName);
    }
    /**
     * 根据结果更新界面
     * success 成功／失败
     */
    private void permissionResult(boolean success, boolean needRefresh, String message) {
        if (PatchProxy.proxy(new Object[]{new Byte(success ? (byte) 1 : (byte) 0), new Byte(needRefresh ? (byte) 1 : (byte) 0), message}, this, changeQuickRedirect, false, 1683, new Class[]{Boolean.TYPE, Boolean.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (success) {
            // Blocks repeat taps during the 300 ms before finish.
            saveBtn.setEnabled(false);
            mToast.setToastTitle(getString(R.string.saveSuccess));
            new Handler().postDelayed(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1688, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // The caller gets the value through the "permission" extra only when something
                    // changed; saving an unchanged selection finishes without setting a result.
                    if (needRefresh) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("permission", permissionStatus);
                        setResult(RESULT_OK, mIntent);
                    }
                    finish();
                }
            }, 300);
        }else {
            // onClick disabled the list before sending, so a failure has to re-enable it.
            mListView.setEnabled(true);
            permissionStatus = savedPermissionStatus;
            mToast.setToastTitle(message);
        }
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1684, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        if (v == saveBtn) {
            // Freezes the selection while the save is handled.
            mListView.setEnabled(false);
            String titleStr = dataArray[selectItem];
            // Only the first character is parsed, so values are single digits; for example,
            // "3Friends" yields 3.
            int newPermissionStatus = Integer.parseInt(titleStr.substring(0, 1));

            // An unchanged choice skips the request and finishes without returning data.
            if (permissionStatus == newPermissionStatus) {
                permissionResult(true, false, null);
            }else {
                // The new value is stored before the request is sent. If the save then fails, the
                // previous value is restored so a second tap sends the request again.
                savedPermissionStatus = permissionStatus;
                permissionStatus = newPermissionStatus;

                // Style 1 just hands the value back to the caller and saves nothing.
                if (permissionStyle == 1) {
                    permissionResult(true, true, null);
                }else {
                    sendPermissionService();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PatchProxy.proxy(new Object[]{parent, view, new Integer(position), new Long(id)}, this, changeQuickRedirect, false, 1685, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Tapping the row that is already selected does nothing; otherwise the adapter redraws to
        // move the check mark.
        if (selectItem != position) {
            selectItem = position;
            mAdapter.setSelectedItem(selectItem);
            mAdapter.notifyDataSetChanged();
        }
    }
}
