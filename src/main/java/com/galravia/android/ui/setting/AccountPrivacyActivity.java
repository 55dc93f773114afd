/*
 * Shows the account privacy screen as a two-row list: the first row opens CustomListActivity under
 * the deFriendManager title, and the second shows who may view the personal home page. onCreate
 * creates listData before initView wraps it in the adapter, applies night mode, then calls
 * accountPrivacyService. That load also runs on refresh taps and after a session change. It fills
 * the rows from the status field of the server reply, or puts an error message on the refresh
 * button. Picking row 1 opens PermissionActivity, and its result updates permissionStatus and
 * rewrites that row in place.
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
import com.galravia.android.ui.CustomListActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.topic.PermissionActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号隐私
 */
public class AccountPrivacyActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    public static ChangeQuickRedirect changeQuickRedirect;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private ListView mListView;
    private List<String> listData;
    private AccountSafeAdapter mAdapter;
    private CustomRequest privacyRequest;
    /**
     * Holds -1 while a reload is pending; otherwise it holds the status from the server or from
     * PermissionActivity. getAccountPermissionName can reset it to 1.
     */
    private int permissionStatus; //权限等级

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1297, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_privacy);
        // Must exist before initView, because the adapter is built around this same list, which is
        // later changed in place and refreshed through notifyDataSetChanged.
        listData = new ArrayList<>();
        initView();
        nightModel(false);
        accountPrivacyService();
    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1298, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();
        QueueName = "accountPrivacy_queue";
        rootView = (RelativeLayout) findViewById(R.id.accountPrivacy_layout);
        titleTv.setText(getText(R.string.accountPrivacy));
        setNavStyle(false,true);
        mListView = (ListView) findViewById(R.id.accountPrivacy_lv);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        int marginTop = SystemConfiguration.dip2px(this,12);
        // Places the list 12dp below the navigation bar height.
        rlp.topMargin = MainActivity.navigationHeight + marginTop;
        mAdapter = new AccountSafeAdapter(this,listData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        //刷新
        refreshBtn = (CustomRefreshButton)findViewById(R.id.accountPrivacy_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1306, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A refresh tap reruns the whole load, which clears the rows and cancels any
                // request that is still running.
                accountPrivacyService();
            }
        });
        mBar = (ProgressBar) findViewById(R.id.accountPrivacy_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1299, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);
        nightModelUtil.backgroundColor(mListView,R.color.item_normal_d,R.color.item_normal_n);
        nightModelUtil.dividerDrawable(mListView,R.drawable.item_divider_d,R.drawable.item_divider_n);
        refreshBtn.refreshBtnNightModel(mBar);
        // Rows are redrawn only on a real mode switch; on the first call from onCreate the list is
        // still empty.
        if (modeChanged){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1300, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.customOnResume(sessionChanged);
        // Reloads only when the session changed while away.
        if (sessionChanged){
            accountPrivacyService();
        }
    }

    private void accountPrivacyService(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1301, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Clears rows left from an earlier load so that a reload never appends a second pair.
        // permissionStatus stays -1 until the reply sets it.
        if(listData.size()!=0){
            permissionStatus = -1;
            listData.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Cancels the previous request so that its reply cannot add rows after this reload has
        // started.
        Tools.cancelRequest(privacyRequest);
        // The progress bar shows and the refresh button hides while loading. Both callbacks hide
        // the bar again, but only the failure path passes text to the refresh button.
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
        //接口
        RequestService service = new RequestService(this);
        Map<String,String> paramMaps = service.accountPrivacyParams(null);
        privacyRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1307, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A missing data object or a status of 0 counts as a failure. Any other status
                // adds row 0, the deFriendManager label, then row 1, the permission text, in the
                // order onItemClick relies on.
                if(ParseJsonData.parseResultCode(response)){
                    mBar.setVisibility(View.GONE);
                    JSONObject jsonObject = response.optJSONObject("data");
                    if (jsonObject!=null){
                        permissionStatus = jsonObject.optInt("status");
                        if (permissionStatus == 0){
                            accountPrivacyLoadFail(getString(R.string.volley_error_service));
                        }else {
                            listData.add(getString(R.string.deFriendManager));
                            listData.add(getAccountPermissionName());
                            mAdapter.notifyDataSetChanged();
                        }
                    }else{
                        accountPrivacyLoadFail(getString(R.string.volley_error_service));
                    }
                }else {
                    String msg = response.optString("message");
                    // Server messages are mapped as follows: an empty message, or one with no
                    // Chinese characters, becomes the generic service error. SESSIONHASH_NOT_EXIST
                    // becomes the expired-session text and also opens login. Any other message is
                    // shown as it is.
                    if(TextUtils.isEmpty(msg)){
                        msg = getString(R.string.volley_error_service);
                    }else if("SESSIONHASH_NOT_EXIST".equals(msg)){
                        msg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(AccountPrivacyActivity.this,null);
                    }else if(Tools.noContainChinese(msg)){
                        msg = getString(R.string.volley_error_service);
                    }
                    accountPrivacyLoadFail(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 1308, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                    return;
                }
                String message = VolleyErrorHelper.failMessage(getBaseContext(),error);
                accountPrivacyLoadFail(message);
            }
        },paramMaps);
        // The request is queued under QueueName, which initView sets, so initView must run before
        // the first load.
        CustomApplication.getInstance().addRequestQueue(privacyRequest,QueueName);
    }

    private void accountPrivacyLoadFail(String msg){
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 1302, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        mBar.setVisibility(View.GONE);
        // The refresh button carries the message, and tapping it calls accountPrivacyService
        // again.
        refreshBtn.setRefreshText(msg);
    }
    //获取权限名称
    private String getAccountPermissionName(){
        String result;
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1303, new Class[0], String.class);
        if (proxyResult.isSupported) {
            result = (String) proxyResult.result;
        } else {
            // Finds the first array entry whose text starts with the status number and drops that
            // entry's first character to get the label; for status 2 and the entry '2Friends', the
            // label is 'Friends'.
            String[] array = getResources().getStringArray(R.array.accountPermission);
            String subStr = null;
            for (String s: array){
                if(s.startsWith(String.valueOf(permissionStatus))){
                    subStr = s.substring(1);
                    break;
                }
            }
            // When no entry matches, the status is reset to 1 and the label 全部 is used, so the row
            // and any later PermissionActivity call carry 1.
            if (subStr == null){
                permissionStatus = 1;
                subStr = "全部";
            }
            // The row text has three '&'-separated parts: a fixed title, the status number and the
            // label. For example, 个人主页可查看范围&2&Friends reaches AccountSafeAdapter as one list item.
            result = "个人主页可查看范围&"+permissionStatus+"&"+subStr;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PatchProxy.proxy(new Object[]{parent, view, new Integer(position), new Long(id)}, this, changeQuickRedirect, false, 1304, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Positions follow the order in which onResponse adds rows: 0 is the deFriendManager list
        // and 1 is the home-page permission.
        switch (position){
            case 0:
                Intent intent = new Intent(this, CustomListActivity.class);
                intent.putExtra("listName",getString(R.string.deFriendManager));
                startActivity(intent);
                break;
            case 1:
                Intent intent1 = new Intent(this,PermissionActivity.class);
                // Sends permissionStyle 3 and the current status to PermissionActivity; request
                // code 11 ties its result to onActivityResult.
                intent1.putExtra("permissionStyle",3);
                intent1.putExtra("permission",permissionStatus);
                startActivityForResult(intent1,11);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.proxy(new Object[]{requestCode, resultCode, data}, this, changeQuickRedirect, false, 1305, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case 11:
                    // -1 is the fallback when the result carries no permission extra, and in that
                    // case nothing changes.
                    int permission = data.getIntExtra("permission",-1);
                    if (permission!=-1){
                        permissionStatus = permission;
                        // Overwrites row 1 in place. This needs both rows from a successful load,
                        // since set(1) throws on a shorter list.
                        listData.set(1,getAccountPermissionName());
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
