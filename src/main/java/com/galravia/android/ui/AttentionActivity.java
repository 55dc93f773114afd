/*
 * Shows the "myAttention" web page in a CustomWebView beneath the shared navigation bar that
 * BaseActivity provides. Every load goes through loadAttentionWebView, which blanks the page and
 * then, after Constant.DELAYMILLIS, either loads the URL built by RequestService or reports a
 * network error. It runs on creation, on refresh-button taps and when BaseActivity reports a
 * session or phone-auth change. The CustomWebViewClient calls back into the listener methods to
 * toggle the progress bar and refresh button and to open links elsewhere. While started, the
 * activity listens on the default EventBus and forwards follow-state messages to the page as
 * JavaScript.
 */
package com.galravia.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.EventBus.MessageEvent;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的关注页面
 */
public class AttentionActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener {

    private ProgressBar mBar;

    private CustomWebView mWebView;

    private CustomRefreshButton refreshBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);

        // initView must run before nightModel, which uses refreshBtn and the ImmersionBar that
        // initView creates; passing false skips restyling the web view.
        initView();
        nightModel(false);

        loadAttentionWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so onMessageEvent only receives events between
        // onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                // Clearing the field turns the delayed runnables in navigationClickListener and
                // loadAttentionWebView into no-ops if they fire after destruction.
                mWebView = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void initView() {
        super.initView();

        titleTv.setText("我的关注");

        rootView = (RelativeLayout) findViewById(R.id.attention_layout);

        setNavStyle(false, false);

        mWebView = (CustomWebView) findViewById(R.id.attention_webView);
        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // The top margin equals the navigation bar height that BaseActivity.initView sets, so the
        // page starts just below the bar.
        webParams.topMargin = MainActivity.navigationHeight;
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //消费长按事件, 系统不弹出选择复制对话框
                return true;
            }
        });
        // This activity is the client's listener and receives the webStart, webViewDidFinish,
        // webViewDidError and enterLinkView callbacks.
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        refreshBtn = (CustomRefreshButton) findViewById(R.id.attention_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAttentionWebView();
            }
        });
        mBar = (ProgressBar) findViewById(R.id.attention_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        refreshBtn.refreshBtnNightModel(mBar);
        if (modeChanged) {
            // The web view is restyled only on an actual mode switch.
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    public void navigationClickListener() {
        if (mWebView != null) {
            // After 200 ms the page scrolls back to the top; the field is checked again because
            // the activity may be destroyed in the meantime.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.setScrollY(0);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);

        // BaseActivity calls this only when the session hash changed or phone auth became true, so
        // the page is reloaded for the new user state.
        loadAttentionWebView();
    }

    @Override
    public WebView getActivityWebView() {
        return mWebView;
    }

    private void loadAttentionWebView() {
        //先重置空白
        if (mWebView != null) {
            // The blank page clears the old content before the delayed real load.
            mWebView.loadUrl("about:blank");
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    Context mContext = getBaseContext();
                    // Without a network, no request is made; type 1 makes webViewDidError show the
                    // internet error text.
                    if (SystemConfiguration.isNetworkAvailable(mContext)) {
                        String webUrl = RequestService.getWebUrlWithAct(mContext, "myAttention", null);
                        mWebView.loadUrl(webUrl);

                    } else {
                        webViewDidError(null, 1);
                    }
                }
            }
        }, Constant.DELAYMILLIS);
    }

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        // Every link, tapped or not, is handed to StartActivity; isClick is ignored.
        StartActivity.startSomeOneActivity(this, url, false, true);
        return true;
    }

    @Override
    public void webStart(String url) {
        // While a page loads, the progress bar shows and the refresh button is hidden.
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidFinish(String url, String title) {
        mBar.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidError(String errInfo, int type) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }

        String errText;
        // A non-null errInfo is shown as given; otherwise the type picks the text, e.g. type 2
        // falls through to volley_error_service.
        if (errInfo == null) {
            //1-internet  3-past(过期)  其他-service
            if (type == 1) {
                errText = getString(R.string.volley_error_internet);
            } else if (type == 3) {
                errText = getString(R.string.volley_error_pastDue);
            } else {
                errText = getString(R.string.volley_error_service);
            }
        } else {
            errText = errInfo;
        }
        refreshBtn.setRefreshText(errText);
    }

    //通知网页关注状态变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        int msgType = event.getMsgType();

        // Only message types 1 and 2 reach the page, e.g. paramId 42 followed gives the script
        // attentionFromApp(42, true); the script's result is ignored.
        if (msgType == 1 || msgType == 2) {
            int paramId = event.getParamId();
            boolean isAttention = event.isAttention();

            String funcName = "attentionFromApp(" + paramId + ", " + (isAttention ? "true" : "false") + ")";

            // ThreadMode.MAIN puts this call on the UI thread, where WebView must be used.
            mWebView.evaluateJavascript(funcName, null);
        }
    }
}
