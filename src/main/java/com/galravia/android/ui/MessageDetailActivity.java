/*
 * Shows one conversation, or the system or quote-reminder list, in a web view. onCreate stores the
 * session and auth state and reads msgType and userId from the intent. From these it picks the
 * title and builds the page address, then loads it 350 ms later. The web client reports through
 * webStart, webViewDidFinish and webViewDidError, which toggle the progress bar and refresh
 * button. onResume reloads when the session or mobile auth has changed.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener,
        CustomWebViewClient.CustomWebViewClientListener {

    private String sessionHash;
    private boolean mobileAuth;

    private String webUrl;
    private int msgType;
    private int userId;
    private String userName;

    //自定义webView
    private CustomWebView mWebView;
    private CustomWebViewClient mClient;
    //刷新按钮
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private RelativeLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        ConfigurationManager config = new ConfigurationManager(this);
        sessionHash = config.getUserSessionHash();
        mobileAuth = config.userMobileAuth();

        //导航条 和webView user
        Intent mIntent = getIntent();
        // A missing msgType defaults to 3, which falls into the user-message branch; a missing
        // userId defaults to 0.
        msgType = mIntent.getIntExtra("msgType", 3);
        userId = mIntent.getIntExtra("userId", 0);
        // 1 系统消息, 2 引用提醒, 其他为用户消息
        if (msgType == 1)
            userName = getString(R.string.systemMsg);
        else if (msgType == 2)
            userName = getString(R.string.quoteRemind);
        else
            userName = mIntent.getStringExtra("userName");

        // initView reads userName for the title, so the name must be resolved before this call.
        initView();
        /* 初始化webView */
        initWebView();
        nightModel(false);

        // For example, msgType 2 and userId 57 end the address with
        // targetUid=57&type=2&page=1#bottom, opening page 1 at the bottom anchor.
        webUrl = "https://m.forum.example/newService/module.php?act=messageDetail&targetUid=";
        webUrl += String.valueOf(userId);
        webUrl += "&type=" + String.valueOf(msgType);
        webUrl += "&page=1#bottom";

        // webUrl is complete before this deferred load runs, and loadWebView depends on it.
        mLayout.postDelayed(new Runnable() {
            public void run() {
                loadWebView();
            }

        }, 350);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ConfigurationManager config = new ConfigurationManager(this);
        String mSessionHash = config.getUserSessionHash();
        // A different stored session hash reloads the conversation for the new login.
        if (!sessionHash.equals(mSessionHash)) {
            sessionHash = mSessionHash;
            loadWebView();
        } else if (!mobileAuth) {
            if (config.userMobileAuth()) {
                mobileAuth = config.userMobileAuth();
                loadWebView();
            }
        }
    }

    @Override
    public void finish() {
        mWebView.stopLoading();
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();
        // A user message without a userName extra leaves userName null, so the title shows empty
        // text.
        String uName = userName == null ? "" : userName;
        titleTv.setText(uName);
        // This screen has no right-side button.
        navLayout.removeView(rightBtn);

        mLayout = (RelativeLayout) findViewById(R.id.message_detail_layout);
        mWebView = (CustomWebView) findViewById(R.id.message_detail_webView);
        refreshBtn = (CustomRefreshButton) findViewById(R.id.message_detail_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.message_detail_bar);
    }

    @Override
    public void nightModel(boolean modeChanged){
        super.nightModel(modeChanged);
        // Sets the layout background for day or night; JavaScript goes to the page only on a live
        // theme switch.
        nightModelUtil.backgroundColor(mLayout, R.color.nav_bg_d, R.color.item_normal_n);

        if (modeChanged) {
            String url = nightModelUtil.isNightModel() ? "change.modNight()" : "change.modDay()";
            mWebView.loadUrl("javascript:" + url);
        }
    }

    @Override
    protected void navigationClickListener() {

        mWebView.postDelayed(new Runnable() {
            public void run() {
                mWebView.setScrollY(0);
            }

        }, 200);
    }

    //***********************************  初始化webView  *********************************/
    private void initWebView() {
        // Returning true consumes long presses, so the web view's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mClient = new CustomWebViewClient(this);
        mWebView.setWebViewClient(mClient);
    }

    private void loadWebView() {
        // Blanks the old page first; offline, webViewDidError with code 1 shows the network
        // message.
        mWebView.loadUrl("about:blank");
        if (SystemConfiguration.isNetworkAvailable(this)) {
            mWebView.loadUrl(webUrl);
        } else
            webViewDidError(null, 1);

    }

    /********************************  WebView  事件  *********************************/
    //需要实现CustomWebViewClientListener接口才能有效
    public boolean enterLinkView(boolean isClick, String linkUrl) {
        // Every link is handed to startSomeOneActivity and its returned map is ignored; the method
        // always returns true.
        StartActivity.startSomeOneActivity(this, linkUrl, false, true);
        return true;
    }

    public void webStart(String url) {
        if (mBar.getVisibility() != View.VISIBLE)
            mBar.setVisibility(View.VISIBLE);

        // The blank page from loadWebView is skipped so an error text stays on the refresh button
        // until a real page starts.
        if (!"about:blank".equals(url) && refreshBtn.getVisibility() != View.GONE)
            refreshBtn.setVisibility(View.GONE);
    }

    public void webViewDidFinish(String url, String webTitle) {
        if (mBar.getVisibility() != View.GONE)
            mBar.setVisibility(View.GONE);
    }

    /* (errorType)失败类型：1 网络失败 3 授权失效 */
    public void webViewDidError(String failMsgStr, int failCode) {
        if (mBar.getVisibility() != View.GONE)
            mBar.setVisibility(View.GONE);

        String failMsg;
        // Code 1 gives the internet message, 3 the past-due one, and anything else the service
        // message; failMsgStr is unused.
        if (failCode == 1)
            failMsg = getString(R.string.volley_error_internet);
        else if (failCode == 3)
            failMsg = getString(R.string.volley_error_pastDue);
        else
            failMsg = getString(R.string.volley_error_service);

        refreshBtn.setRefreshText(failMsg);
    }

//************************************* 按钮 ************************************/
    @Override
    public void onClick(View v) {
        // Only the refresh button is handled; it reloads webUrl.
        switch (v.getId()) {
            case R.id.message_detail_refreshBtn:
                loadWebView();
                break;

            default:
                break;
        }
    }
}
