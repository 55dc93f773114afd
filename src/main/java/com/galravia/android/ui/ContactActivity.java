/*
 * Lists the user's contacts in a web view in one of two modes, chosen by the topicId extra. With a
 * topic, the page is loaded for that topic and link taps open contact pages. With topicId 0, the
 * activity keeps its own list of invited user ids. Taps on invite links and results from the
 * search screen toggle ids in it, webViewDidFinish pushes the list into the page through
 * JavaScript before revealing it, and finish returns the list to the caller. Load start, finish
 * and errors arrive through CustomWebViewClient callbacks and drive the spinner and the refresh
 * button.
 */
package com.galravia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.message.SearchUserActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener, View.OnClickListener {

    //mark: - 自定义初始化
    private int topicId; //注意：没话题的时候这里是0
    /**
     * The ids are stored as Integer objects, so contains and remove work on values, not on
     * indexes.
     */
    private ArrayList<Integer> inviteUserIdList; //topicId为0的时候用

    private CustomWebView mWebView;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;

    //mark: - 周期方法
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        //接收传递参数
        Intent mIntent = getIntent();
        // A missing extra gives 0, which selects the no-topic invite mode.
        topicId = mIntent.getIntExtra("topicId", 0);
        inviteUserIdList = mIntent.getIntegerArrayListExtra("inviteUserIdList");
        // The caller may omit the list; an empty list lets the later contains, add and loop calls
        // work without special cases.
        if (inviteUserIdList == null){
            inviteUserIdList = new ArrayList();
        }

        initView();

        nightModel(false);
        loadContactService();
    }

    @Override
    public void finish() {
        if (topicId == 0){ //注意：noTopic的情况下还要传回邀请的联系人
            Intent mIntent = new Intent();
            mIntent.putIntegerArrayListExtra("inviteUserIdList",inviteUserIdList);
            // The result is set even if no invitation changed; in topic mode no result is set at
            // all.
            setResult(RESULT_OK, mIntent);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception while clearing is ignored. Nulling the field makes the delayed runnables
        // in this class return early once the activity is gone.
        try {
            if (mWebView !=null){
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception e) {}
    }

    //mark: - 初始化视图
    @Override
    public void initView() {
        super.initView();
        titleTv.setText(getString(R.string.inviteContact));
        rootView = (RelativeLayout) findViewById(R.id.contact_layout);

        setNavStyle(true,true);
        // The right navigation button serves as the search button; onClick recognises it by its
        // nav_rightBtn id.
        rightBtn.setOnClickListener(this);

        mWebView = (CustomWebView) findViewById(R.id.contact_webView);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() { //禁止WebView长按选择
            @Override public boolean onLongClick(View v) { return true; }
        });
        // Page start, finish, error and link clicks are reported back to this activity through the
        // listener methods below.
        mWebView.setWebViewClient(new CustomWebViewClient(this));
        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        webParams.topMargin = MainActivity.navigationHeight;

        refreshBtn = (CustomRefreshButton) findViewById(R.id.contact_refreshBtn);
        refreshBtn.setOnClickListener(this);

        mBar = (ProgressBar) findViewById(R.id.contact_bar);
    }

    //mark: - 是否夜间模式
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        nightModelUtil.setImageDrawable(rightBtn,R.mipmap.search_btn_d,R.mipmap.search_btn_n);
        refreshBtn.refreshBtnNightModel(mBar);

        if (!modeChanged){
            return;
        }
        // The web view is restyled only on a real mode change, not on the first call from
        // onCreate.
        mWebView.customWebViewNightModel(nightModelUtil);
    }

    // mark: - 导航栏点击事件
    @Override
    public void navigationClickListener(){
        // Scrolls the page to the top after 200 ms. The field is checked again inside the runnable
        // because onDestroy may clear it during the delay.
        if (mWebView !=null) {
            mWebView.postDelayed(new Runnable() {
                public void run() {
                    if (mWebView != null){
                        mWebView.setScrollY(0);
                    }
                }
            }, 200);
        }
    }

    //mark: - 系统回调
    @Override
    public void customOnResume(boolean sessionChanged){
        super.customOnResume(sessionChanged);
        loadContactService(); // 刷新联系人
    }

    // mark: - WebView获取
    @Override
    public WebView getActivityWebView(){
        return mWebView;
    }

    //mark: - 网络请求
    // 联系人列表
    private void loadContactService() {
        //还原WebView为默认数据
        if (mWebView != null) {
            // Blanking the page first keeps the old list from showing while the delayed reload
            // waits.
            mWebView.loadUrl("about:blank");
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    return;
                }

                Context mContext = getBaseContext();

                // Without a network the load is skipped, and error code 1 makes webViewDidError
                // show the connection message.
                if (SystemConfiguration.isNetworkAvailable(mContext)) {
                    if (topicId == 0){
                        // In invite mode the page stays hidden until webViewDidFinish has marked
                        // the invited users, or until webViewDidError shows it again.
                        mWebView.setVisibility(View.INVISIBLE);
                    }

                    // keyWord is sent empty, so the whole list is requested. The two modes use
                    // different act names, and only topic mode adds topicId.
                    Map<String, String> infoMap = new HashMap<>();
                    infoMap.put("keyWord", "");

                    String actStr;
                    if (topicId == 0) {
                        actStr = "myContact";
                    } else {
                        actStr = "myContacts";
                        infoMap.put("topicId", String.valueOf(topicId));
                    }
                    String webUrl = RequestService.getWebUrlWithAct(mContext, actStr, infoMap);
                    mWebView.loadUrl(webUrl);

                } else {
                    webViewDidError(null,1);
                }
            }
        }, Constant.DELAYMILLIS);
    }
    //mark: - 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_refreshBtn: //刷新按钮
                loadContactService();
                break;
            case  R.id.nav_rightBtn: //搜索按钮
                Intent mIntent = new Intent(this, SearchUserActivity.class);
                if (topicId == 0) { //注意：noTopic的情况下还要传回邀请联系人信息
                    // Invited ids are sent as one string with each id followed by &, so [5, 12]
                    // gives "5&12&". The search screen's answer comes back in onActivityResult.
                    StringBuilder inviteUsers = new StringBuilder("");
                    for (Integer userId : inviteUserIdList) {
                        inviteUsers.append(userId).append("&");
                    }
                    mIntent.putExtra("inviteUsers", inviteUsers.toString());
                } else {
                    mIntent.putExtra("topicId", topicId);
                }
                startActivityForResult(mIntent,1);
                break;
        }
    }

    //mark: - CustomWebViewClientListener回调
    // WebView点击事件（注意：返回true表示已拦截跳转，返回false表示没有拦截需要跳转）
    @Override
    public boolean enterLinkView(boolean linkClicked, String linkStr) {
        // Only a clicked invite link in no-topic mode toggles an invitation; every other link, in
        // either mode, opens the contact's page. True is returned in both cases, so the web view
        // never follows the link itself.
        if (topicId == 0 && linkStr.contains("act=QuizSendUserid&") && linkClicked) { //邀请联系用户
            Integer userId = 0;
            String[] infoArray = linkStr.split("&");
            for(String subUrl:infoArray){
                // For the part UserId=1010, substring(7) skips the seven characters of "UserId="
                // and yields 1010. If no such part exists, the id stays 0 and the list is left
                // unchanged.
                if(subUrl.startsWith("UserId=")){//UserId=1010
                    userId = Integer.parseInt(subUrl.substring(7));
                    break;
                }
            }
            if (userId != 0){
                // Because userId is an Integer, remove uses the Object overload and deletes the
                // value, so a second tap undoes the first.
                if (inviteUserIdList.contains(userId)){
                    inviteUserIdList.remove(userId);
                }else{
                    inviteUserIdList.add(userId);
                }
            }
        } else { //联系人主页
           StartActivity.startSomeOneActivity(this,linkStr,false,true);
        }
        return true;
    }

    //mark: - CustomWebViewClientListener回调
    // 开始加载
    @Override
    public void webStart(String url) {
        //设置加载视图
        if (mBar.getVisibility() != View.VISIBLE){
            mBar.setVisibility(View.VISIBLE);
        }

        //隐藏刷新按钮
        if (refreshBtn.getVisibility() != View.GONE){
            refreshBtn.setVisibility(View.GONE);
        }
    }

    //mark: - CustomWebViewClientListener回调
    // 加载完成
    @Override
    public void webViewDidFinish(String url, String title) {
        if (topicId == 0){
            //联系人加标识，每个联系人标识末尾有&（ValueCallback中显示webView）
            StringBuilder inviteUsers = new StringBuilder("");
            for (Integer userId:inviteUserIdList){
                inviteUsers.append(userId).append("&");
            }
            // The page receives every invited id in one call, for example InviteFromApp('5&12&').
            // The page is revealed only after the script has run, plus a 500 ms delay.
            String jsStr = "InviteFromApp('" + inviteUsers.toString() + "')";
            mWebView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may be destroyed during the delay, which leaves
                            // mWebView null.
                            if (mWebView == null){
                                return;
                            }
                            //结束显示WebView加载视图
                            if (mBar.getVisibility() != View.GONE){
                                mBar.setVisibility(View.GONE);
                            }
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    },500);
                }
            });
        }else{
            //结束显示WebView加载视图
            if (mBar.getVisibility() != View.GONE){
                mBar.setVisibility(View.GONE);
            }
        }
    }

    //mark: - CustomWebViewClientListener回调
    // 加载网络出错
    @Override
    public void webViewDidError(String errorMsg,int errorCode) {
        //结束显示WebView加载视图
        if (mBar.getVisibility() != View.GONE){
            mBar.setVisibility(View.GONE);
        }
        //显示刷新按钮
        if(errorMsg == null){
            // When no message is given, the code picks one: code 1 gives the no-network text, code
            // 3 the past-due text, and any other code the service error.
            errorMsg = errorCode == 1? getString(R.string.volley_error_internet):(errorCode == 3?getString(R.string.volley_error_pastDue):getString(R.string.volley_error_service));
        }
        refreshBtn.setRefreshText(errorMsg);
        // Undoes the hiding done by loadContactService in invite mode, so the page area does not
        // stay blank after a failure.
        if (topicId == 0){
            mWebView.setVisibility(View.VISIBLE);
        }
    }
    //mark: - startActivityForResult.ActivityResult.回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any OK result is treated as an invitation from the
        // search screen started in onClick.
        if (resultCode == RESULT_OK) {
            // inviteInfo holds the user id as text at index 0, plus two strings at indexes 1 and 2
            // that are passed on to the page.
            String[] inviteInfo = data.getStringArrayExtra("inviteInfo");
            Integer userId = Integer.parseInt(inviteInfo[0]);
            String isInvite = "true";
            // In topic mode the list is untouched and isInvite stays true. In invite mode an id
            // that is already present is removed and reported as false.
            if (topicId == 0) { //注意：noTopic的情况下手机保存已邀请联系人缓存
                if (inviteUserIdList.contains(userId)){
                    inviteUserIdList.remove(userId);
                    isInvite = "false";
                }else{
                    inviteUserIdList.add(userId);
                }
            }

            // 字符串参数转义为JS字面量
            String jsStr = "InviteFromAppOne(" + userId + "," + JSONObject.quote(inviteInfo[1]) + "," + JSONObject.quote(inviteInfo[2]) + "," + isInvite + ")";
            // A newly invited user 7 gives a call shaped like InviteFromAppOne(7,"…","…",true),
            // with the last argument false for a removal.
            mWebView.evaluateJavascript(jsStr, null);
        }
    }
}
