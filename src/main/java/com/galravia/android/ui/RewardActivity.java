/*
 * Shows the coin-reward web page for one topic and post in a CustomWebView, with a progress bar
 * and a refresh button that stand in for the page while it loads or after it fails. onCreate reads
 * topicId and postId from the intent, wires the views in initView, applies night styling, then
 * calls loadRewardWebView. That method blanks the page, waits Constant.DELAYMILLIS, then loads the
 * URL built from those ids, or reports error code 1 when there is no network. The
 * CustomWebViewClientListener callbacks below drive the bar and button and open tapped links. Most
 * methods first ask PatchProxy for a replacement and return early if one is supported.
 */
package com.galravia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Map;

public class RewardActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener{
    /**
     * Patch hook read by the PatchProxy.proxy calls in this class and its anonymous callbacks;
     * when an installed patch reports a call as supported, that method returns before running its
     * own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 帖子id
     */
    private int topicId;
    /**
     * Read from the postId extra and sent with topicId as parameters of the coinsReward page URL.
     */
    private int postId;

    /**
     * 活动的webView
     */
    private CustomWebView mWebView;

    /**
     * WebView的状态
     */
    private ProgressBar mBar;
    /**
     * Stands in for the page on failure: webStart hides it, webViewDidError sets its text, and
     * clicking it reruns loadRewardWebView.
     */
    private CustomRefreshButton refreshBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 668, new Class[]{Bundle.class}, Void.TYPE).isSupported){
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        Intent mIntent = getIntent();
        // A missing extra defaults to 0, and that 0 is still sent as-is in the page parameters.
        topicId = mIntent.getIntExtra("topicId", 0);
        postId = mIntent.getIntExtra("postId", 0);
        // initView must run before nightModel, because nightModel dereferences refreshBtn and
        // mBar, which only initView assigns.
        initView();
        // Passing false styles the bar and button but skips the WebView's night styling, which
        // nightModel applies only on a later mode change.
        nightModel(false);
        loadRewardWebView();
    }

    @Override
    public void onDestroy() {
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 669, new Class[0], Void.TYPE).isSupported){
            return;
        }
        super.onDestroy();
        // Clearing and nulling mWebView after super.onDestroy makes the delayed runnables from
        // loadRewardWebView and navigationClickListener find null and return, so they never touch
        // a torn-down view; any exception while clearing is swallowed.
        try {
            if (mWebView != null){
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void initView() {
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 670, new Class[0], Void.TYPE).isSupported){
            return;
        }
        super.initView();
        titleTv.setText(getString(R.string.goldReward));

        rootView = (RelativeLayout) findViewById(R.id.reward_layout);
        setNavStyle(false, true);
        mWebView = (CustomWebView) findViewById(R.id.reward_webView);
        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // Offsets the WebView's top by MainActivity's navigation height so the page starts below
        // the bar, editing the existing layout params object in place.
        webParams.topMargin = MainActivity.navigationHeight;

        //禁止webView长按事件
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });
        // Registers this activity as the client's listener, so page events arrive in the
        // CustomWebViewClientListener methods below.
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        refreshBtn = (CustomRefreshButton) findViewById(R.id.reward_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 679, new Class[]{View.class}, Void.TYPE).isSupported){
                    return;
                }
                loadRewardWebView();
            }
        });
        mBar = (ProgressBar) findViewById(R.id.reward_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if(PatchProxy.proxy(new Object[]{new Byte(modeChanged?(byte)1:(byte)0)}, this, changeQuickRedirect, false, 671, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported){
            return;
        }
        super.nightModel(modeChanged);
        // The bar and refresh button are restyled on every call, while the WebView is restyled
        // only when the mode actually changed.
        refreshBtn.refreshBtnNightModel(mBar);
        if (modeChanged){
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    public void navigationClickListener() {
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 672, new Class[0], Void.TYPE).isSupported){
            return;
        }
        if (mWebView != null){
            // The scroll to the top is posted 200 ms later; mWebView is checked again inside the
            // runnable because onDestroy may null it before the runnable runs.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 680, new Class[0], Void.TYPE).isSupported){
                        return;
                    }
                    if (mWebView != null)
                        mWebView.setScrollY(0);
                }
            }, 200);
        }
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        if(PatchProxy.proxy(new Object[]{new Byte(sessionChanged?(byte)1:(byte)0)}, this, changeQuickRedirect, false, 673, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported){
            return;
        }
        super.customOnResume(sessionChanged);
        // The page is reloaded, so the reward state shown follows the new session.
        loadRewardWebView();
    }

    @Override
    public WebView getActivityWebView() {
        return mWebView;
    }

    private void loadRewardWebView() {
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 674, new Class[0], Void.TYPE).isSupported){
            return;
        }
        //先停止在加载
        if (mWebView != null) mWebView.loadUrl("about:blank");
        // After Constant.DELAYMILLIS the field is rechecked, since onDestroy may have cleared it.
        // Online, the URL is built from act coinsReward and a map such as {topicId: 12, postId:
        // 0}. Offline, error code 1 is reported, which webViewDidError turns into the no-internet
        // message.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 681, new Class[0], Void.TYPE).isSupported){
                    return;
                }
                if (mWebView == null)
                    return;

                Context mContext = getBaseContext();
                if (SystemConfiguration.isNetworkAvailable(mContext)){
                    // The int fields are boxed into an immutable two-entry map for the URL
                    // builder.
                    Map<String, Object> infoMap = ImmutableMap.of("topicId", topicId, "postId", postId);
                    String webUrl = RequestService.getWebUrlWithAct(mContext, "coinsReward", infoMap);
                    mWebView.loadUrl(webUrl);
                } else {
                    webViewDidError(null, 1);
                }
            }
        },Constant.DELAYMILLIS);
    }

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(isClick ? (byte) 1 : (byte) 0), url}, this, changeQuickRedirect, false, 675, new Class[]{Boolean.TYPE, String.class}, Boolean.TYPE);
        if(result.isSupported){
            return (Boolean) result.result;
        }
        //进入个人主页
        StartActivity.startSomeOneActivity(this, url, false, true);
        return true;
    }

    @Override
    public void webStart(String url) {
        if(PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 676, new Class[]{String.class}, Void.TYPE).isSupported){
            return;
        }
        // Starting any load shows the bar and hides the refresh button, so a retry clears the
        // previous error state; the checks skip visibility changes that are already in place.
        if (mBar.getVisibility() != View.VISIBLE)
            mBar.setVisibility(View.VISIBLE);
        if (refreshBtn.getVisibility() != View.GONE)
            refreshBtn.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidFinish(String url, String title) {
        if(PatchProxy.proxy(new Object[]{url, title}, this, changeQuickRedirect, false, 677, new Class[]{String.class, String.class}, Void.TYPE).isSupported){
            return;
        }
        // A finished page only hides the bar; the refresh button stays hidden from webStart.
        mBar.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidError(String des,int errorCode) {
        if(PatchProxy.proxy(new Object[]{des, new Integer(errorCode)}, this, changeQuickRedirect, false, 678, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported){
            return;
        }
        if (mBar.getVisibility() != View.GONE)
            mBar.setVisibility(View.GONE);
        // A description passed in by the caller is used as-is; only when des is null does
        // errorCode choose the text: 1 (what loadRewardWebView passes when offline) gives the
        // no-internet string, 3 the past-due string, and any other code, for example 2, the
        // service-error string.
        if(des == null){
            switch (errorCode) {
                case 1:
                    des = getString(R.string.volley_error_internet);
                    break;
                case 3:
                    des = getString(R.string.volley_error_pastDue);
                    break;
                default:
                    des = getString(R.string.volley_error_service);
                    break;
            }
        }
        // The error text lands on the refresh button, whose click runs loadRewardWebView again.
        refreshBtn.setRefreshText(des);
    }
}
