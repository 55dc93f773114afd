/*
 * Hosts one account-setting web page (password, mobile number or account write-off, chosen by the
 * "viewId" extra) in a CustomWebView and reacts to the links that page opens. onCreate builds the
 * page path, resolves it through RequestService and calls loadChangeWebView, which blanks the view
 * and loads the URL after a delay; the refresh button and customOnResume run the same load again.
 * BrowserWebViewClient reports start, finish and error back through the listener methods, which
 * switch between the web view, the progress bar and the refresh text. browserEnterLinkView matches
 * marker substrings in visited URLs to close this screen, notify other screens or clear stored
 * login data.
 */
package com.galravia.android.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.BrowserWebViewClient;
import com.galravia.android.widget.custom_webview.CustomWebView;

import java.util.List;

/**
 * @Description: 功能设置web页面
 */
public class ChangeActivity extends BaseActivity implements BrowserWebViewClient.BrowserWebViewClientListener {

    private CustomRefreshButton refreshBtn;
    private CustomWebView mWebView;
    private ProgressBar mBar;
    private String webUrl;
    /**
     * Any value other than 2 or 3, including the default of 1 when the extra is absent, selects
     * the password page.
     */
    private int viewId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before nightModel, because nightModel dereferences refreshBtn and
        // mBar, which initView assigns.
        setContentView(R.layout.activity_change);

        //说明：1.修改密码、2.手机号、3.注销账号
        viewId = getIntent().getIntExtra("viewId", 1);

        // 初始化UI
        initView();

        // 加载夜间或日间模式
        nightModel(false);

        // 访问链接
        StringBuilder subUrlSB = new StringBuilder("setlogin.php?redirect=");
        // Example: viewId 3 builds "setlogin.php?redirect=writeoff.php"; viewId 7 builds
        // "setlogin.php?redirect=password.php".
        if (viewId == 2) {
            subUrlSB.append("mobile");
        } else if (viewId == 3) {
            subUrlSB.append("writeoff");
        } else {
            subUrlSB.append("password");
        }
        subUrlSB.append(".php");

        // webUrl is resolved once here and reused by every later reload.
        webUrl = RequestService.getWebUrlWithAct(this, subUrlSB.toString(), null);
        loadChangeWebView();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Tools mTools = new Tools();
        mTools.closeActivityKeyboard(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                // With the field nulled, the delayed runnables in loadChangeWebView and
                // navigationClickListener skip their work if they fire after destruction.
                mWebView = null;
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void initView() {
        super.initView();

        // 标示当前队列名
        QueueName = "change_queue";

        rootView = findViewById(R.id.change_layout);

        // 设置导航条文字
        titleTv.setText(getIntent().getStringExtra("navTitle"));

        // 设置导航条按钮样式
        setNavStyle(false, true);

        // 设置webView
        mWebView = findViewById(R.id.change_webView);
        // Returning true consumes every long press, so the web view does no default long-press
        // handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // WebViewClient
        BrowserWebViewClient mClient = new BrowserWebViewClient();
        mWebView.setWebViewClient(mClient);
        // Registering this activity routes page start, finish, error and link events back to the
        // browser* methods below.
        mClient.setBrowserWebViewClientListener(this);

        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // Pushes the page below the navigation bar by editing the existing layout params object in
        // place.
        webParams.topMargin = MainActivity.navigationHeight;

        // 重新加载UI
        refreshBtn = findViewById(R.id.change_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadChangeWebView();
            }
        });

        // 设置进度条
        mBar = findViewById(R.id.change_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        // 重新加载页面按钮夜间模式
        refreshBtn.refreshBtnNightModel(mBar);

        // 仅在夜间模式时修改WebView样式
        if (modeChanged) {
            // Only a mode switch restyles the web view; the first call from onCreate passes false
            // and skips this.
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    public void navigationClickListener() {
        if (mWebView != null) {
            // Scrolls to the top after 200 ms; the field is checked again inside because onDestroy
            // may have nulled it in the meantime.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) mWebView.setScrollY(0);
                }
            }, 200);
        }
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        // The page is loaded again after a session change or a phone verification.
        super.customOnResume(sessionChanged);

        // 确保加载新HTML内容
        loadChangeWebView();
    }

    /**
     * 加载功能设置详情页面
     */
    private void loadChangeWebView() {

        // clear the mWebView contents
        if (mWebView != null) {
            // Loading a blank page first removes the previous content while the delayed load is
            // pending.
            mWebView.loadUrl("about:blank");
        }

        // This Handler is bound to the calling thread's looper, so the runnable runs on the UI
        // thread after Constant.DELAYMILLIS.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (mWebView != null) {

                    Context mContext = getBaseContext();

                    if (SystemConfiguration.isNetworkAvailable(mContext)) {
                        mWebView.loadUrl(webUrl);

                    } else {
                        // With no network the page is not requested; error code 1 shows the
                        // internet error text.
                        ChangeActivity.this.browserWebViewError(1);
                    }
                }
            }

        }, Constant.DELAYMILLIS);

    }

    /**
     * 注销成功，全部退出
     */
    private void logoutSuccess() {
        // 清除本地存储的登录信息
        ConfigurationManager cManager = new ConfigurationManager(getBaseContext());
        // Clearing the stored user info logs the user out locally.
        cManager.setUserInfo(null);

        // 关闭所有打开的Activity，除去首页
        List<Activity> activityList = CustomApplication.getInstance().getActivities();
        for (Activity mActivity : activityList) {
            // Every tracked activity except MainActivity instances is finished; the caller still
            // calls finish() on this one afterwards.
            if (!(mActivity instanceof MainActivity)) {
                mActivity.finish();
            }
        }
    }

    /**
     * 页面内链接点击后处理
     *
     * @param urlString 点击链接路径
     */
    @Override
    public boolean browserEnterLinkView(String urlString) {

        // Only branches that set isHandled return true; the login branch starts the login screen
        // yet still returns false, as do unmatched URLs.
        boolean isHandled = false;

        Tools mTools = new Tools();
        boolean isLIBAURL = mTools.judgeIsLiBaUrl(urlString);

        // Every branch requires isLIBAURL, and the first matching substring wins, so a URL
        // containing both "/login" and "AUTH_SUCCESS" takes this login branch.
        if (urlString.contains("/login") && isLIBAURL) {
            // 在登录页面，跳转登录界面
            StartActivity.startLogInActivity(this, null);

        } else if (urlString.contains("mobile.php?redirect=") && isLIBAURL) {

            // 非手机号页面时，跳转手机认证页面
            if (viewId != 2) {
                // On the mobile page itself (viewId 2) the link is left unhandled and false is
                // returned.
                StartActivity.startMobileAuthActivity(this);
                isHandled = true;
            }

        } else if (urlString.contains("MODIFY_PASSWORD_SUCCESS") && isLIBAURL) {
            // 修改密码成功，通知账号安全页面
            List<Activity> activityList = CustomApplication.getInstance().getActivities();
            for (Activity mActivity : activityList) {
                // Every open AccountSafeActivity is notified before this screen closes.
                if (mActivity instanceof AccountSafeActivity) {
                    ((AccountSafeActivity) mActivity).changePsdSuccess();
                }
            }
            finish();
            isHandled = true;
        } else if (urlString.contains("AUTH_SUCCESS") && isLIBAURL) {
            // 手机认证成功，记录认证状态
            if (!mobileAuth) {
                // The inherited mobileAuth flag keeps the stored state from being written again
                // once set.
                ConfigurationManager cManager = new ConfigurationManager(this);
                cManager.setUserMobileAuth();
                mobileAuth = true;
            }
            finish();
            isHandled = true;
        } else if (urlString.contains("WRITEOFF_SUCCESS") && isLIBAURL) {
            // 注销成功
            logoutSuccess();
            finish();
            isHandled = true;
        } else if (urlString.contains("act=CancelWriteOff") && isLIBAURL) {
            // 取消注销
            finish();
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public void browserWebViewStarted(String pageUrl) {
        // 开始加载页面时，显示webView，隐藏重新加载按钮
        if (mWebView.getVisibility() != View.VISIBLE) {
            mWebView.setVisibility(View.VISIBLE);
        }
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
        // The bar is shown only when there is no back history, so later in-page navigations do not
        // bring it back.
        if (!mWebView.canGoBack() && mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void browserWebViewFinish(String webView, String urlStr) {
        if (mBar.getVisibility() != View.GONE)
            mBar.setVisibility(View.GONE);
    }

    @Override
    public void browserWebViewError(int errorCode) {

        // 隐藏进度条和webview
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }

        if (mWebView.getVisibility() != View.GONE) {
            mWebView.setVisibility(View.GONE);
        }

        String failMsg;
        // Code 1 picks the internet message, code 3 the pastDue message, and any other code the
        // service message.
        if (errorCode == 1) {
            failMsg = getString(R.string.volley_error_internet);
        } else if (errorCode == 3) {
            failMsg = getString(R.string.volley_error_pastDue);
        } else {
            failMsg = getString(R.string.volley_error_service);
        }
        refreshBtn.setRefreshText(failMsg);

    }
}
