/*
 * Shows the user's followed items in a web page and keeps that page in step with follow changes
 * made elsewhere in the app. onCreate builds the page URL once and loads it 350 ms later. Each
 * resume and each tap on the refresh button run the same load. The web view client reports start,
 * finish and error back through the listener methods, which switch the progress bar and the
 * refresh button, and tapped links open other screens. While the activity is started, follow
 * events from EventBus become JavaScript calls on the loaded page, so it updates without a reload.
 */
package com.galravia.android.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.model.MessageModel;
import com.galravia.android.model.TagModel;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.utils.MessageEvent;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的关注(标签)
 */
public class AttentionActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener, View.OnClickListener {

    // ---------------------------------- 声明控件 ----------------------------------
    //webView
    private CustomWebView mWebView;
    //重新获取按钮
    private CustomRefreshButton refreshBtn;
    //加载的progress
    private ProgressBar mBar;
    // ---------------------------------- 声明变量 ----------------------------------
    private String webUrl;

    //生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the views. initAttentionWebView and
        // nightModel then rely on mWebView already being assigned, and webUrl is built once here
        // for every later reload.
        setContentView(R.layout.activity_attention);

        //初始化控件
        initView();
        //初始化webView
        initAttentionWebView();
        //设置菜单和夜间模式
        nightModel(false);
        //创建webView的url
        webUrl = new RequestService(this).getWebUrlWithAct("myAttention", null);
        //加载关注内容
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 350 ms after onCreate on the web view's message queue, by which time webUrl
                // has been set above.
                loadAttentionService();
            }
        }, 350);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so follow events posted while the activity
        // is stopped are never delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        //停止加载
        mWebView.stopLoading();
        // Any page still loading is stopped before the base finish runs.
        super.finish();
    }

    // ---------------------------------- 初始化 ----------------------------------
    //初始化控件
    @Override
    public void initView() {
        super.initView();

        //菜单的title,隐藏菜单的右键
        titleTv.setText(getString(R.string.attention_myAttention));
        // The right-hand nav button is removed from navLayout, not just hidden.
        navLayout.removeView(rightBtn);

        //实例化webView
        mWebView = (CustomWebView) findViewById(R.id.attention_webView);
        //重新获取按钮
        refreshBtn = (CustomRefreshButton) findViewById(R.id.attention_refreshBtn);
        // The activity itself is the listener; onClick picks this button out by its id,
        // attention_refreshBtn.
        refreshBtn.setOnClickListener(this);
        //progressBar
        mBar = (ProgressBar) findViewById(R.id.attention_bar);
    }

    //夜间模式
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.attention_layout);
        // The background takes the day or night colour on every call. The web view is restyled
        // only when modeChanged is true, so the first call from onCreate leaves the page
        // untouched.
        nightModelUtil.backgroundColor(mLayout, R.color.view_bg_d, R.color.view_bg_n);
        //更新webView
        if (modeChanged) mWebView.customWebViewNightModel(nightModelUtil);
    }

    // ---------------------------------- 菜单导航事件 ----------------------------------
    //导航点击的返回
    @Override
    protected void navigationClickListener() {
        // The scroll to the top is deferred 200 ms and runs on the web view's queue.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //置于顶部
                mWebView.setScrollY(0);
            }
        }, 200);
    }

    //生命周期
    @Override
    protected void customOnResume(boolean sessionChanged) {
        // A session change reloads the whole page.
        super.customOnResume(sessionChanged);

        //重新加载
        loadAttentionService();
    }

    // ---------------------------------- web view ----------------------------------
    //初始化关注webView
    private void initAttentionWebView() {

        //禁用长按事件,阻止默认长按事件往下的操作,例如：copy,write等等
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //false:没有完全处理长按事件,所以这里要改为true
                return true;
            }
        });

        //自定义的webViewClient
        mWebView.setWebViewClient(new CustomWebViewClient(this));
    }

    //重新加载关注内容
    private void loadAttentionService() {

        //先加载空白页
        mWebView.loadUrl("about:blank");

        // about:blank is loaded first to clear the previous page. webStart does not hide the
        // refresh button for that blank URL, so an offline error shown below stays on screen.
        if (SystemConfiguration.isNetworkAvailable(this)) {
            mWebView.loadUrl(webUrl);
        } else {
            // When offline, the page is never requested, and failCode 1 makes webViewDidError show
            // the volley_error_internet text.
            webViewDidError(null, 1);
        }
    }

    // ---------------------------------- 监听webViewClient的回调 ----------------------------------
    @Override
    public boolean enterLinkView(boolean isClick, String linkUrl) {
        // Each link the client reports opens through StartActivity, and the method returns true
        // for every link.
        StartActivity.startSomeOneActivity(this, linkUrl, false, true);
        return true;
    }

    @Override
    public void webStart(String url) {

        //为空或者隐藏将要显示
        if (mBar.getVisibility() != View.VISIBLE) mBar.setVisibility(View.VISIBLE);
        // The refresh button is hidden whenever a load starts, except the blank page loaded
        // first.
        if (!"about:blank".equals(url) && refreshBtn.getVisibility() != View.GONE) refreshBtn.setVisibility(View.GONE);
    }

    /**
     * Only the progress bar is hidden here; the refresh button keeps whatever state webStart or
     * webViewDidError left it in.
     */
    @Override
    public void webViewDidFinish(String url, String webTitle) {

        //隐藏进度条
        if (mBar.getVisibility() != View.GONE) mBar.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidError(String errorMsg, int failCode) {

        if (mBar.getVisibility() != View.GONE) mBar.setVisibility(View.GONE);

        //获取失败原因
        String failMsg;
        // Example: failCode 1 (also used for the offline case in loadAttentionService) picks
        // volley_error_internet, 3 picks volley_error_pastDue, and any other value, such as 2,
        // falls back to volley_error_service. errorMsg is not read.
        if (failCode == 1) {
            failMsg = getString(R.string.volley_error_internet);
        } else if (failCode == 3) {
            failMsg = getString(R.string.volley_error_pastDue);
        } else {
            failMsg = getString(R.string.volley_error_service);
        }
        //设置失败msg
        refreshBtn.setRefreshText(failMsg);
        // The button stays visible until webStart hides it at the start of the next non-blank
        // load.
        refreshBtn.setVisibility(View.VISIBLE);
    }


    // ---------------------------------- 监听事件 ----------------------------------
    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attention_refreshBtn:

                //重新获取
                loadAttentionService();
                break;
            default:
                break;
        }
    }


    // ---------------------------------- 接收关注事件 ----------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // -1 means no id was found. An event with neither model, or with a model whose id is -1,
        // changes nothing.
        int paramId = -1;
        boolean paramAttention = false;

        // The message model is checked first, so when an event carries both models the tag model
        // is ignored.
        if (event.getMsgModel() != null) {
            MessageModel msgModel = event.getMsgModel();
            paramId = msgModel.getUserId();
            paramAttention = msgModel.isAttention();
        } else if (event.getTagModel() != null) {
            TagModel tagModel = event.getTagModel();
            paramId = tagModel.getTagId();
            paramAttention = tagModel.isAttention();
        }

        if (paramId != -1) {
            // Example: a followed tag with id 42 gives attentionFromApp(42, true), which runs in
            // the loaded page. The subscriber runs on the main thread, where WebView calls must be
            // made.
            String changeJS = "attentionFromApp(" + paramId + ", " + (paramAttention ? "true" : "false") + ")";
            mWebView.loadUrl("javascript:" + changeJS);
        }
    }
}
