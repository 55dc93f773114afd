/*
 * Shows a web page for changing the login password or the bound mobile number, chosen by the
 * viewId extra, and closes itself when the page reports success. initView builds webUrl from the
 * intent. The page loads 350 ms after onCreate, on each resume and from the refresh button.
 * BrowserWebViewClient reports load progress and links, and browserEnterLinkView looks through
 * link URLs for login, mobile-verification and success markers. On success the code may mark the
 * user as mobile-verified, tells each open AccountSetActivity through changeSuccess(viewId), and
 * finishes.
 */
package com.galravia.android.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.BrowserWebViewClient;
import com.galravia.android.widget.custom_webview.CustomWebView;

import java.util.List;

/**
 * 认证成功、修改登录密码和修改绑定手机号
 */
public class ChangeActivity extends BaseActivity implements BrowserWebViewClient.BrowserWebViewClientListener {

    // ---------------------------------- 声明控件 ----------------------------------
    //webView
    private CustomWebView mWebView;
    //重新获取按钮
    private CustomRefreshButton refreshBtn;
    //加载的progress
    private ProgressBar mBar;
    // ---------------------------------- 声明变量 ----------------------------------
    private String webUrl, changePsdSuccess, authSuccess;
    /**
     * Set from the viewId extra, which defaults to 1. The value 1 loads the password page and any
     * other value loads the mobile page. The same value is passed on to
     * AccountSetActivity.changeSuccess.
     */
    private int viewId;

    //生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);

        // browserEnterLinkView searches link URLs for these two markers.
        changePsdSuccess = "MODIFY_PASSWORD_SUCCESS";
        authSuccess = "AUTH_SUCCESS";
        //初始化控件
        initView();
        //初始化webView
        initChangeWebView();
        //设置菜单和夜间模式
        nightModel(false);
        //加载账号安全web
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadChangeWebView();
            }
        }, 350);
    }

    @Override
    public void finish() {

        mWebView.stopLoading();

        super.finish();
    }

    // ---------------------------------- 初始化 ----------------------------------
    //初始化控件
    @Override
    public void initView() {
        super.initView();

        //取消请求的队列名称
        QueueName = "change_queue";

        //获取传值
        Intent mIntent = getIntent();
        if (mIntent != null) {
            //认证ID.1密码修改，2认证
            viewId = mIntent.getIntExtra("viewId", 1);

            //构造url
            RequestService mService = new RequestService(this);
            // Example: viewId 1 gives setlogin.php?redirect=password.php, while 2 or any other
            // value gives setlogin.php?redirect=mobile.php.
            if (viewId == 1) {
                webUrl = mService.getWebUrlWithAct("setlogin.php" + "?redirect=password.php", null);
            } else {
                webUrl = mService.getWebUrlWithAct("setlogin.php" + "?redirect=mobile.php", null);
            }

            //标题
            String navTitle = mIntent.getStringExtra("navTitle");
            titleTv.setText(navTitle);
        }

        //隐藏菜单的右键
        navLayout.removeView(rightBtn);

        //实例化webView
        mWebView = (CustomWebView) findViewById(R.id.change_webView);
        //重新获取按钮
        refreshBtn = (CustomRefreshButton) findViewById(R.id.change_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新获取
                loadChangeWebView();
            }
        });
        //progressBar
        mBar = (ProgressBar) findViewById(R.id.change_bar);
    }

    //夜间模式
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.change_layout);
        nightModelUtil.backgroundColor(mLayout, R.color.view_bg_d, R.color.view_bg_n);
        //更新webView
        if (modeChanged) mWebView.customWebViewNightModel(nightModelUtil);
    }

    // ---------------------------------- 菜单导航事件 ----------------------------------
    //导航点击的返回
    @Override
    protected void navigationClickListener() {
        super.navigationClickListener();

        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //置于顶部
                mWebView.setScrollY(0);
            }
        }, 200);
    }

    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);

        //重新加载
        loadChangeWebView();
    }

    // ---------------------------------- web view ----------------------------------
    //初始化修改密码webView
    private void initChangeWebView() {

        //禁用长按事件,阻止默认长按事件往下的操作,例如：copy,write等等
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //false:没有完全处理长按事件,所以这里返回true
                return true;
            }
        });

        //自定义的webViewClient
        BrowserWebViewClient mClient = new BrowserWebViewClient();
        mWebView.setWebViewClient(mClient);
        mClient.setBrowserWebViewClientListener(this);
    }

    //加载账号安全web
    private void loadChangeWebView() {

        // When offline, nothing is requested, and failCode 1 shows the volley_error_internet text.
        if (SystemConfiguration.isNetworkAvailable(this)) {
            mWebView.loadUrl(webUrl);
        } else {
            browserWebViewError(1);
        }
    }

    // ---------------------------------- 监听webViewClient的回调 ----------------------------------
    @Override
    public boolean browserEnterLinkView(String linkUrl) {

        // The checks run in this order, so a URL holding both the login marker and a success
        // marker only starts login. After login starts, the method reaches the final return false.
        if (linkUrl.contains("portal.example/login")) {
            //启动登录
            StartActivity.startLogInActivity(this, null);
        } else if (linkUrl.contains("mobile.php?redirect=")) {

            // 手机号认证,如果是修改，则不接入手机验证
            if (viewId == 2) return false;
            // With viewId 2 the mobile-verification link is returned unhandled. For any other
            // viewId the verification screen opens and true is returned.
            StartActivity.startMobileAuthActivity(this);
            return true;

        } else if (linkUrl.contains(changePsdSuccess) || linkUrl.contains(authSuccess)) {

            //修改密码/手机号认证成功,重新加载数据并且这个控制器退出
            if (linkUrl.contains(authSuccess) && !mobileAuth) {
                //设置为已认证
                ConfigurationManager manager = new ConfigurationManager(this);
                // Stored only for AUTH_SUCCESS links and only while mobileAuth is false; a
                // password change never sets it.
                manager.setUserMobileAuth();
            }

            //修改当前的账号安全为已经认证（判断activity的名称是否是账号安全）
            List<Activity> activityList = CustomApplication.getInstance().getActivities();
            // Every AccountSetActivity still in the application's activity list gets this screen's
            // viewId before this screen finishes.
            for (Activity activity : activityList) {
                if (activity instanceof AccountSetActivity) {
                    AccountSetActivity accountSetActivity = (AccountSetActivity) activity;
                    accountSetActivity.changeSuccess(viewId);
                }
            }

            //退出当前modal出来的此界面
            finish();
            return true;
        }

        return false;
    }

    @Override
    public void browserWebViewStarted(String url) {

        //为空或者隐藏将要显示
        if (mBar.getVisibility() != View.VISIBLE) mBar.setVisibility(View.VISIBLE);
        // The refresh button is hidden at the start of every load, including a retry after an
        // error.
        if (refreshBtn.getVisibility() != View.GONE) refreshBtn.setVisibility(View.GONE);
    }

    @Override
    public void browserWebViewFinish(String url, String webTitle) {

        //隐藏进度条
        if (mBar.getVisibility() != View.GONE) mBar.setVisibility(View.GONE);

        //显示webView内容
        if (refreshBtn.getVisibility() == View.GONE && mWebView.getVisibility() != View.VISIBLE) {
            // Example: after an error the web view is GONE. A retry hides the refresh button in
            // browserWebViewStarted, so when that load finishes the web view becomes visible
            // again.
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void browserWebViewError(int failCode) {

        if (mBar.getVisibility() != View.GONE) mBar.setVisibility(View.GONE);
        // The web view is hidden so that the refresh button with the failure text is what remains.
        // It stays hidden until a later load finishes while the refresh button is gone.
        if (mWebView.getVisibility() != View.GONE) mWebView.setVisibility(View.GONE);

        //获取失败原因
        String failMsg;
        // failCode 1 gives the internet text, 3 gives the pastDue text, and any other value gives
        // the service text.
        if (failCode == 1) {
            failMsg = getString(R.string.volley_error_internet);
        } else if (failCode == 3) {
            failMsg = getString(R.string.volley_error_pastDue);
        } else {
            failMsg = getString(R.string.volley_error_service);
        }
        //设置失败msg
        refreshBtn.setRefreshText(failMsg);
    }

    // ---------------------------------- 返回 ----------------------------------
    @Override
    public void onBackPressed() {

        // Back walks the web page history first and closes the screen only when there is no page
        // left to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
