/*
 * Shows an account-and-security list whose first two rows depend on the user's profile, fetched
 * from the server when the screen is created, resumed or refreshed. accountSafeService clears the
 * shared listData, cancels any earlier request and sends a new one. On success it appends four row
 * titles in a fixed order and redraws the adapter; on failure it hides the progress bar and passes
 * the message to the refresh button. Taps on rows open ChangeActivity or BindingActivity, chosen
 * by row position.
 */
package com.galravia.android.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.AccountSafeAdapter;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号与安全页面
 */

public class AccountSafeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;

    private AccountSafeAdapter mAdapter;
    /**
     * Same list instance the adapter displays, changed in place. Rows are always in the order
     * password, mobile, binding, account cancellation, and onItemClick and changePsdSuccess depend
     * on that order.
     */
    private List<String> listData;

    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;

    /**
     * Kept so that a new load can cancel a request that is still pending.
     */
    private CustomRequest userInfoRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        // Must exist before initView, because the adapter is built around this list.
        listData = new ArrayList<>();
        initView();
        // Runs after initView because it styles mListView, refreshBtn and mBar, which initView
        // looks up.
        nightModel(false);
        accountSafeService();
    }

    @Override
    public void initView() {
        super.initView();

        // Tag of the queue that accountSafeService adds its request to.
        QueueName = "accountSafe_queue";

        rootView = (RelativeLayout) findViewById(R.id.accountSafe_layout);

        titleTv.setText(getText(R.string.accountSafe));
        setNavStyle(false, true);

        mListView = (ListView) findViewById(R.id.accountSafe_lv);
        RelativeLayout.LayoutParams lvParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        int topMargin = SystemConfiguration.dip2px(this, 12);
        // Places the list below the navigation bar with a 12dp gap. For example, if
        // navigationHeight is 150 and dip2px returns 36, the top margin is 186.
        lvParams.topMargin = MainActivity.navigationHeight + topMargin;

        mAdapter = new AccountSafeAdapter(this, listData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        refreshBtn = (CustomRefreshButton) findViewById(R.id.accountSafe_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountSafeService();
            }
        });
        mBar = (ProgressBar) findViewById(R.id.accountSafe_bar);

    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        nightModelUtil.backgroundColor(mListView, R.color.item_normal_d, R.color.item_normal_n);
        nightModelUtil.dividerDrawable(mListView, R.drawable.item_divider_d, R.drawable.item_divider_n);

        refreshBtn.refreshBtnNightModel(mBar);

        // The rows are redrawn only on a real mode switch, not on the first call from onCreate.
        if (modeChanged){
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void navigationClickListener() {
        // Tapping the navigation bar scrolls the list back to the first row.
        mListView.setSelection(0);
    }

    /**
     * Reloads the list after a session change or a phone verification, so it shows the current
     * account.
     */
    @Override
    public void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        accountSafeService();
    }

    private void accountSafeService(){
        // A reload appends four rows, so old rows are cleared first to avoid duplicates and to
        // show an empty list while loading.
        if (listData.size() != 0){
            listData.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Cancelling the previous request stops two responses from both appending rows.
        Tools.cancelRequest(userInfoRequest);
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.selfInfoParams(false);
        userInfoRequest = new CustomRequest("https://m.club.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Rows are filled only when the result code passes; every other response goes to
                // the failure branch below.
                if (ParseJsonData.parseResultCode(jsonObject)) {
                    mBar.setVisibility(View.GONE);
                    Map<String, String> returnMap = ParseJsonData.parseUserInfo(jsonObject);

                    String hasPsd = returnMap.get("hasPsd");
                    String passwordTitle;
                    // Only "0" gives the set-password title. Any other value, including a missing
                    // key (null), gives change-password.
                    if ("0".equals(hasPsd)) {
                        passwordTitle = "设置密码";
                    }else {
                        passwordTitle = "修改密码";
                    }
                    listData.add(passwordTitle);

                    String mobileAuthed = returnMap.get("mobileAuthed");
                    String mobileTitle;
                    // Only "1" counts as verified. A missing or other value shows the set-up
                    // title.
                    if ("1".equals(mobileAuthed)) {
                        mobileTitle = "修改手机认证";
                    }else {
                        mobileTitle = "设置认证手机";
                    }
                    listData.add(mobileTitle);

                    listData.add(getString(R.string.binding));
                    listData.add("注销账号");

                    mAdapter.notifyDataSetChanged();
                } else {
                    // Picks the message to show: an empty message falls back to a generic service
                    // error.
                    String failMsg = jsonObject.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else {
                        // An expired session starts the login screen and replaces the server text
                        // with the past-due message.
                        if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failMsg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(AccountSafeActivity.this, null);
                        } else {
                            //返回的错误信息不为中文，即属于服务器返回信息而非解析过的提示信息
                            if (Tools.noContainChinese(failMsg)){
                                failMsg = getString(R.string.volley_error_service);
                            }
                        }
                    }
                    accountSafeLoadFail(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport-level failures are turned into readable text by VolleyErrorHelper.
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                accountSafeLoadFail(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(userInfoRequest, QueueName);
    }

    /**
     * No rows are added here, so the list stays empty after a failed load.
     */
    private void accountSafeLoadFail(String failMsg){
        mBar.setVisibility(View.GONE);
        refreshBtn.setRefreshText(failMsg);
    }

    /**
     * Reloads only when the first row still reads set-password, so its title switches to
     * change-password. It assumes the list is loaded; on an empty list, get(0) throws.
     */
    public void changePsdSuccess(){
        String psdTitle = listData.get(0);
        if ("设置密码".equals(psdTitle)){
            accountSafeService();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent mIntent;
        // Maps rows to ChangeActivity view ids: 0→1, 1→2, 3→3. The row title is passed as the page
        // title. Row 2 opens BindingActivity instead, and any other position does nothing.
        switch (position){
            case 0:
            case 1:
            case 3:
                int viewId;
                if (position == 0){
                    viewId = 1;
                }else if (position == 1){
                    viewId = 2;
                }else {
                    viewId = 3;
                }
                mIntent = new Intent(this, ChangeActivity.class);
                mIntent.putExtra("viewId", viewId);
                mIntent.putExtra("navTitle", listData.get(position));
                startActivity(mIntent);
                break;
            case 2:
                Intent bindingIntent = new Intent(this, BindingActivity.class);
                startActivity(bindingIntent);
                break;
        }
    }
}
