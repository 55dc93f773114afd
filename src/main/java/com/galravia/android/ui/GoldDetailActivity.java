/*
 * Shows the coin consumption details in a WebView placed below the navigation bar, with a progress
 * bar and a refresh prompt. loadGoldDetailWebView blanks the page and, after Constant.DELAYMILLIS,
 * loads the "coinsDetail" act URL, or reports error code 1 when there is no network. onCreate,
 * customOnResume and a tap on the refresh prompt all start this load. CustomWebViewClient
 * callbacks switch between the progress bar and the refresh prompt and send tapped links to other
 * screens. A tap on the navigation bar scrolls the page back to its top.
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
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 金币详情
 */
public class GoldDetailActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener {
    /**
     * Passed to every PatchProxy.proxy call, including those in the anonymous listeners; when a
     * call reports isSupported, that method's body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 提示框
     */
    private CustomRefreshButton refreshBtn;

    /**
     * 内容加载
     */
    private CustomWebView mWebView;

    /**
     * 进度条
     */
    private ProgressBar mBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 530, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_detail);
        initView();
        // nightModel uses refreshBtn and mBar, so it has to follow initView.
        nightModel(false);
        loadGoldDetailWebView();
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 531, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        try {
            if (mWebView != null) {
                // Clearing and nulling mWebView stops pending delayed loads and scroll resets,
                // since each checks for null first; any exception thrown while clearing is
                // ignored.
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception mE) {
        }
    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 532, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();

        titleTv.setText(getString(R.string.goldConsume));

        rootView = (RelativeLayout) findViewById(R.id.goldDetail_layout);

        //设置nav样式
        setNavStyle(false, false);

        //网页
        mWebView = (CustomWebView) findViewById(R.id.goldDetail_webView);
        // The existing params are edited in place, moving the page down by
        // MainActivity.navigationHeight so it is not hidden under the navigation bar.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        mParams.topMargin = MainActivity.navigationHeight;
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling does not run.
                return true;
            }
        });
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        //提示框
        refreshBtn = (CustomRefreshButton) findViewById(R.id.goldDetail_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 541, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A tap on the refresh prompt starts the same blank-then-delayed load used on
                // create and resume.
                loadGoldDetailWebView();
            }
        });

        //进度条
        mBar = (ProgressBar) findViewById(R.id.goldDetail_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 533, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        // Unlike GoldActivity, this leaves the nav bar and title colours to the base class.
        super.nightModel(modeChanged);
        //刷新按钮
        refreshBtn.refreshBtnNightModel(mBar);
        // Only a mode switch restyles the page content; the first call from onCreate leaves it as
        // it is.
        if (modeChanged) {
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    public void navigationClickListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 534, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mWebView != null) {
            // Tapping the nav bar scrolls back to the top after 200 ms, unless the activity has
            // been destroyed by then.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 542, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // The field is read again here because onDestroy may have set it to null
                    // during the 200 ms wait.
                    if (mWebView != null) mWebView.setScrollY(0);
                }
            }, 200);
        }
    }

    /**
     * 返回页面刷新
     */
    @Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 535, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        super.customOnResume(sessionChanged);
        //网页
        loadGoldDetailWebView();
    }

    @Override
    public WebView getActivityWebView() {
        // Returns the field directly, so the result is null after onDestroy.
        return mWebView;
    }

    /**
     * 金币详情界面
     */
    private void loadGoldDetailWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 536, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        //清空网页加载
        if (mWebView != null) {
            // Blanking the page first keeps the old content from staying visible while the delayed
            // load waits.
            mWebView.loadUrl("about:blank");
        }

        // A Handler created with no arguments posts to the calling thread's looper; the network
        // check and the URL are both done when the delay ends.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 543, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (mWebView != null) {
                    // The base context is used for both the network check and the URL.
                    Context mContext = getBaseContext();
                    boolean isAvailable = SystemConfiguration.isNetworkAvailable(mContext);
                    if (isAvailable) {
                        //网址
                        String webUrl = RequestService.getWebUrlWithAct(mContext, "coinsDetail", null);
                        //加载
                        mWebView.loadUrl(webUrl);
                    } else {
                        // A null message with code 1 makes webViewDidError show the no-internet
                        // text.
                        webViewDidError(null, 1);
                    }
                }
            }
        }, Constant.DELAYMILLIS);
    }

    /**
     * 点击链接跳转
     *
     * @param isClick true unless the load is a redirect
     * @param url       地址
     * @return 是否执行loadUrl
     */
    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(isClick ? (byte) 1 : (byte) 0), url}, this, changeQuickRedirect, false, 537, new Class[]{boolean.class, String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // isClick is not consulted: every URL, clicked or redirected, is passed to
        // StartActivity.startSomeOneActivity, and true is returned.
        StartActivity.startSomeOneActivity(this, url, false, true);
        return true;
    }

    /**
     * 网页开始加载
     *
     * @param url 地址
     */
    @Override
    public void webStart(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 538, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        //进度条
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        //提示框
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 网页加载完成
     *
     * @param url   地址
     * @param title 标题
     */
    @Override
    public void webViewDidFinish(String url, String title) {
        if (PatchProxy.proxy(new Object[]{url, title}, this, changeQuickRedirect, false, 539, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only the progress bar is hidden here; the refresh prompt keeps whatever state it was
        // left in.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    /**
     * 网页加载失败或异常
     *
     * @param errorMsg  错误信息
     * @param errorCode 错误类型
     */
    @Override
    public void webViewDidError(String errorMsg, int errorCode) {
        if (PatchProxy.proxy(new Object[]{errorMsg, new Integer(errorCode)}, this, changeQuickRedirect, false, 540, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        //进度条
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        //错误类型
        if (errorMsg == null) {
            // When no message is given, the code picks the text: 1 gives the no-internet text, 3
            // the pastDue text, and any other value the service error. A non-null errorMsg is
            // shown as it is.
            if (errorCode == 1) {
                errorMsg = getString(R.string.volley_error_internet);
            } else if (errorCode == 3) {
                errorMsg = getString(R.string.volley_error_pastDue);
            } else {
                errorMsg = getString(R.string.volley_error_service);
            }
        }
        //显示错误提示
        refreshBtn.setRefreshText(errorMsg);
    }
}
