/*
 * Runs the login flow inside a web view: a login page, built with flags for which social apps are
 * installed, loads after a short delay, and each link the page opens goes through
 * browserEnterLinkView. Marker strings in those URLs decide the outcome: success finishes the
 * activity, failure or recovery reloads the root page, and social authorize URLs go to the Umeng
 * SDK, whose onComplete loads an openApp login URL back into the same view. Page starts, the
 * refresh button and onComplete all share webUrl. Each method first passes its arguments to
 * PatchProxy and returns at once when it reports the call as supported.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.common.internal.ImmutableMap;
import com.gyf.immersionbar.ImmersionBar;
import com.galravia.android.R;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.BrowserWebViewClient;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LogInActivity extends BaseActivity implements View.OnClickListener,
        BrowserWebViewClient.BrowserWebViewClientListener, UMAuthListener {
    /**
     * Passed to every PatchProxy.proxy call in this class, together with the call's arguments and
     * types.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private ImageButton closeBtn;                       //退出按钮
    private CustomRefreshButton refreshBtn;             //刷新按钮
    private CustomWebView mWebView;                     //网页视图
    private ProgressBar mBar;                           //进度条
    private String logInSuccess;                        //登录成功标示
    private String findNameSuccess;                     //找回用户名成功标示
    private String findPsdSuccess;                      //找回密码成功标示
    private String weiBoLogIn;                          //微博登录标示
    private String qqLogIn;                             //QQ登录标示
    private String weiXinLogIn;                         //微信登录标示
    private String appLogInFail;                        //登录失败标示
    private String rootWebUrl;                          //登录跳转的根链接
    /**
     * Unlike rootWebUrl, which is fixed once initialize runs, this changes on each page start and
     * after social authorization, and a reload always loads this one.
     */
    private String webUrl;                              //登录加载的网页链接
    private BrowserWebViewClient mClient;               //自定义webview客户端
    private CustomToast mToast;                          //提示框

    /**
     * 初始化一次性变量
     */
    private void initialize() {
        // Returns without setting any field when the proxy takes over the call, so later steps
        // would see null markers and URLs.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 544, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // These markers are matched with contains() against every URL the page opens, so each must
        // be a substring that appears in no other kind of URL.
        logInSuccess = "LOGINSUCCESS";
        findNameSuccess = "FIND_USERNAME_SUCCESS";
        findPsdSuccess = "FIND_PASSWORD_SUCCESS";
        weiBoLogIn = "api.weibo.com/oauth2/authorize?";
        qqLogIn = "graph.qq.com/oauth2.0/authorize?";
        weiXinLogIn = "open.weixin.qq.com/connect/oauth2/authorize?";
        appLogInFail = "LICENSE_LOGIN_FALL";

        UMShareAPI umShareAPI = UMShareAPI.get(this);
        //微信是否安装
        boolean weiXinInstall = umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
        // Each platform flag is 1 when its app is installed and 2 when it is not; for example,
        // WeChat installed and QQ missing gives WX=1 and QQ=2.
        int WX = weiXinInstall ? 1 : 2;
        //QQ是否安装
        boolean qqInstall = umShareAPI.isInstall(this, SHARE_MEDIA.QQ);
        int QQ = qqInstall ? 1 : 2;
        //微博是否安装
        boolean weiBoInstall = umShareAPI.isInstall(this, SHARE_MEDIA.SINA);
        int WEIBO = weiBoInstall ? 1 : 2;

        Map<String, Object> infoMap = ImmutableMap.of(
                "WX", WX,
                "QQ", QQ,
                "WEIBO", WEIBO);
        // The flags go into the login URL so the page can reflect which social apps are installed;
        // webUrl starts equal to this root URL.
        rootWebUrl = RequestService
                .getWebUrlWithAct(this, "login.php?redirect=app", infoMap);
        webUrl = rootWebUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 545, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);

        // The order below matters: initView needs the inflated layout, addToastView needs the
        // rootView that initView assigns, and loadLogInWebView needs both webUrl from initialize
        // and mWebView.
        setContentView(R.layout.activity_login);

        initialize();
        initView();

        mToast = addToastView(rootView);

        loadLogInWebView();
    }

    @Override
    public void onRestart() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 546, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onRestart();
        // Hides any keyboard left open when the user comes back to this screen, for example after
        // switching to a social app to authorize.
        new Tools().closeActivityKeyboard(this);
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 547, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        // Releases the SDK for this activity, then clears the web view and nulls the field so any
        // pending delayed load finds no view and does nothing.
        UMShareAPI.get(this).release();
        // Failures while clearing the web view are ignored so they cannot interrupt destroying the
        // activity.
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * 初始化布局
     */
    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 548, new Class[0],
                Void.TYPE).isSupported) {
            return;
        }
        // Dark status-bar icons; the navigation bar is set to white only when the device reports
        // no navigation bar.
        mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
        //没有底部导航条时设置导航栏背景色
        boolean hasNavigationBar = ImmersionBar.hasNavigationBar(this);
        if (!hasNavigationBar) {
            mImmersionBar.navigationBarColor(R.color.white);
        }
        mImmersionBar.init();

        rootView = (RelativeLayout) findViewById(R.id.logIn_layout);

        //退出按钮，顶部留出状态栏高度
        closeBtn = (ImageButton) findViewById(R.id.logIn_btn);
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeBtn
                .getLayoutParams();
        // Pushes the close button below the status bar, using the height MainActivity has stored.
        closeParams.topMargin = MainActivity.statusHeight;
        closeBtn.setOnClickListener(this);

        //初始化网页控件
        mWebView = (CustomWebView) findViewById(R.id.logIn_webView);
        // Consumes every long press, so the web view does no long-press handling of its own.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mClient = new BrowserWebViewClient();
        mWebView.setWebViewClient(mClient);
        // The client reports page starts, finishes, errors and link requests back to this activity
        // through the listener methods below.
        mClient.setBrowserWebViewClientListener(this);

        //刷新按钮
        refreshBtn = (CustomRefreshButton) findViewById(R.id.logIn_refreshBtn);
        refreshBtn.setOnClickListener(this);

        mBar = (ProgressBar) findViewById(R.id.logIn_bar);
    }

    /**
     * 加载登录的url
     */
    private void loadLogInWebView() {
        // Called from onCreate, the refresh button and onComplete; it always loads the current
        // webUrl, not necessarily the root page.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 549, new Class[0],
                Void.TYPE).isSupported) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 561, new Class[0],
                        Void.TYPE).isSupported) {
                    return;
                }
                // The null check covers a load that fires after onDestroy has cleared the view.
                if (mWebView != null) {
                    boolean isHaveNetwork = SystemConfiguration.isNetworkAvailable(getBaseContext());
                    if (isHaveNetwork) {
                        mWebView.loadUrl(webUrl);
                    } else {
                        // With no network nothing is loaded; error code 1 shows the internet error
                        // text instead of the service one.
                        browserWebViewError(1);
                    }
                }
            }
        }, Constant.DELAYMILLIS);
    }

    /**
     * 登录成功之后执行跳转动作
     */
    private void loginSuccessAction() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 550, new Class[0],
                Void.TYPE).isSupported) {
            return;
        }
        //如果启动Activity的来源是其它页面等等，则在登录成功之后直接启动它
        Intent mIntent = getIntent();
        // Only the "link" and "paste" sources reopen anything; with no source extra, or any other
        // value, the activity just finishes.
        final String sourceStr = mIntent.getStringExtra("source");
        if (sourceStr != null) {
            final String firstParam = mIntent.getStringExtra("firstParam");
            // The 350 ms delay runs after finish() below has already been called, so the follow-up
            // starts once this screen is on its way out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 562, new Class[0],
                            Void.TYPE).isSupported) {
                        return;
                    }
                    if (sourceStr.equals("link")) {
                        StartActivity
                                .startSomeOneActivity(LogInActivity.this, firstParam, false, true);
                    } else if (sourceStr.equals("paste")) {
                        String hintStr = new Tools().copyContent(LogInActivity.this, firstParam);
                        // Pasted content is only checked when copyContent returns exactly the
                        // copy-success text.
                        if (hintStr.equals(getString(R.string.copySuccess))) {
                            new StartActivity().judgePasteContent();
                        }
                    }
                }
            }, 350);
        }
        finish();
    }

    @Override
    public boolean browserEnterLinkView(String url) {
        // Branches are tested in order, so a URL holding both "404.php" and the success marker
        // takes the 404 branch. The 404, success, social and install-missing cases return true;
        // the failure and recovery branches return false.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 551,
                new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        boolean canNext = false;
        if (url.contains("404.php")) {
            mBar.setVisibility(View.GONE);
            mToast.setToastTitle(getString(R.string.volley_error_service));
            canNext = true;
            //登录成功
        } else if (url.contains(logInSuccess)) {
            // The URL itself carries the login result; even when parsing fails, true is still
            // returned after the failure toast.
            boolean isSuccess = ParseJsonData.parseLogIn(url, this);
            if (isSuccess) {
                loginSuccessAction();
            } else {
                mToast.setToastTitle(getString(R.string.logInFail));
            }
            canNext = true;
            //App登录授权失败
        } else if (url.contains(appLogInFail)) {
            // Sets the client's clear-history flag before reloading the root page, then shows the
            // failure toast.
            mClient.setNeedClearHistory(true);
            mWebView.loadUrl(rootWebUrl);
            mToast.setToastTitle(getString(R.string.logInFail));
        } else if (url.contains(findNameSuccess) || url.contains(findPsdSuccess)) {
            mClient.setNeedClearHistory(true);
            mWebView.loadUrl(rootWebUrl);
            //第三方登陆
        } else if (url.contains(weiXinLogIn) || url.contains(qqLogIn) || url
                .contains(weiBoLogIn)) {
            UMShareAPI shareAPI = UMShareAPI.get(this);
            SHARE_MEDIA share_media;
            String mediaName;
            // WeChat is tested first, then QQ; anything else here can only be the Weibo authorize
            // URL.
            if (url.contains(weiXinLogIn)) {
                share_media = SHARE_MEDIA.WEIXIN;
                mediaName = "微信";
            } else if (url.contains(qqLogIn)) {
                share_media = SHARE_MEDIA.QQ;
                mediaName = "QQ";
            } else {
                share_media = SHARE_MEDIA.SINA;
                mediaName = "微博";
            }
            boolean isInstall = shareAPI.isInstall(this, share_media);
            if (isInstall) {
                // Starts SDK authorization with this activity as the listener, so the result comes
                // back through onComplete, onError or onCancel.
                shareAPI.getPlatformInfo(this, share_media, this);
            } else {
                String str = "请安装" + mediaName + "手机客户端再登录";
                mToast.setToastTitle(str);
            }
            return true;
        } else {
            // Any other URL goes to startSomeOneActivity; false is returned only when its result
            // map holds act "none", and a missing act gives true.
            String act = (String) StartActivity.startSomeOneActivity(this, url, false, false)
                    .get("act");
            return act == null || !act.equals("none");
        }
        return canNext;
    }

    @Override
    public void browserWebViewStarted(String webUrl) {
        if (PatchProxy.proxy(new Object[]{webUrl}, this, changeQuickRedirect, false, 552,
                new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Recording the started URL lets the refresh button reload this page rather than the login
        // root.
        this.webUrl = webUrl;
        // A starting page means any earlier error is over, so the progress bar replaces the
        // refresh button.
        if (refreshBtn.getVisibility() != View.GONE) {
            mBar.setVisibility(View.VISIBLE);
            refreshBtn.setVisibility(View.GONE);
        }
        // For the root login page or the openApp login URL, the bar is also shown when there is no
        // forward history.
        if (this.webUrl.equals(rootWebUrl) || this.webUrl
                .contains("openApp.php?act=login")) {
            boolean canNext = mWebView.canGoForward();
            if (!canNext && mBar.getVisibility() != View.VISIBLE) {
                mBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void browserWebViewFinish(String webUrl, String webTitle) {
        if (PatchProxy.proxy(new Object[]{webUrl, webTitle}, this, changeQuickRedirect, false,
                553,
                new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // On finish the bar is hidden, and the web view is shown again only when the refresh
        // button is gone, as it is after an error and a later page start.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        if (refreshBtn.getVisibility() == View.GONE && mWebView
                .getVisibility() != View.VISIBLE) {
            mWebView.setVisibility(View.VISIBLE);
        }

        Tools mTools = new Tools();
        boolean canShow = false;
        // The close button appears only on a URL that judgeIsLiBaUrl accepts and whose path is the
        // login or register page.
        if (mTools.judgeIsLiBaUrl(webUrl)) {
            if (webUrl.contains(".com/login.php?") || webUrl.contains(".com/register.php?")) {
                canShow = true;
            }
        }
        if (canShow) {
            // Shown after 350 ms; other pages get INVISIBLE, which hides the button but keeps its
            // space in the layout.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 563, new Class[0],
                            Void.TYPE).isSupported) {
                        return;
                    }
                    closeBtn.setVisibility(View.VISIBLE);
                }
            }, 350);
        } else {
            closeBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void browserWebViewError(int errorId) {
        if (PatchProxy
                .proxy(new Object[]{new Integer(errorId)}, this, changeQuickRedirect, false, 554,
                        new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // On an error the bar and web view are hidden and the close button is always shown, so the
        // user can still leave.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        if (mWebView.getVisibility() != View.GONE) {
            mWebView.setVisibility(View.GONE);
        }
        if (closeBtn.getVisibility() != View.VISIBLE) {
            closeBtn.setVisibility(View.VISIBLE);
        }
        int errorStr;
        // Code 1 is the no-network case sent by loadLogInWebView; any other code gets the service
        // error text.
        if (errorId == 1) {
            errorStr = R.string.volley_error_internet;
        } else {
            errorStr = R.string.volley_error_service;
        }
        refreshBtn.setRefreshText(getString(errorStr));
    }

    @Override
    public void onClick(View view) {
        if (PatchProxy
                .proxy(new Object[]{view}, this, changeQuickRedirect, false, 555,
                        new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        switch (view.getId()) {
            case R.id.logIn_btn:
                finish();
                break;
            // Reloads the current webUrl after the same delay and network check as the first load.
            case R.id.logIn_refreshBtn:
                loadLogInWebView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        if (PatchProxy.proxy(new Object[]{platform, new Integer(action), data}, this,
                changeQuickRedirect, false, 556,
                new Class[]{SHARE_MEDIA.class, Integer.TYPE, Map.class}, Void.TYPE).isSupported) {
            return;
        }
        // Null data, a missing access token or a missing open id all end in the same
        // authorization-failed toast.
        if (data != null) {
            String token = data.get("accessToken");
            String pro;
            String openId;
            String unionId = "";
            // WeChat sends openid plus uid, which goes in as unionid; QQ sends openid with an
            // empty unionid; any other platform is treated as Weibo and uses uid as the open id.
            if (platform == SHARE_MEDIA.WEIXIN) {
                pro = "WEIXIN";
                openId = data.get("openid");
                unionId = data.get("uid");
            } else if (platform == SHARE_MEDIA.QQ) {
                pro = "QQ";
                openId = data.get("openid");
            } else {
                pro = "WEIBO";
                openId = data.get("uid");
            }
            if (token != null && openId != null) {
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("openId", openId);
                infoMap.put("pro", pro);
                infoMap.put("accessToken", token);
                infoMap.put("unionid", unionId);
                // For example, a QQ result with accessToken and openid gives openId, pro "QQ",
                // accessToken and an empty unionid on the openApp login URL, which then becomes
                // webUrl and is loaded after the usual delay.
                webUrl = RequestService.getWebUrlWithAct(this, "openApp.php?act=login", infoMap);
                loadLogInWebView();
            } else {
                mToast.setToastTitle(getString(R.string.authFail));
            }
        } else {
            mToast.setToastTitle(getString(R.string.authFail));
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if (PatchProxy
                .proxy(new Object[]{share_media}, this, changeQuickRedirect, false, 557,
                        new Class[]{SHARE_MEDIA.class}, Void.TYPE).isSupported) {
            return;
        }
        // Called when SDK authorization begins; shows an in-progress message until onComplete or
        // onError replaces it.
        mToast.setToastTitle(getString(R.string.authing));
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
        if (PatchProxy.proxy(new Object[]{share_media, new Integer(action), throwable}, this,
                changeQuickRedirect, false, 558,
                new Class[]{SHARE_MEDIA.class, Integer.TYPE, Throwable.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        mToast.setToastTitle(getString(R.string.authFail));
    }

    /**
     * Cancelling authorization shows no message and leaves the current page as it is.
     */
    @Override
    public void onCancel(SHARE_MEDIA share_media, int action) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.proxy(new Object[]{new Integer(requestCode), new Integer(resultCode), data},
                this, changeQuickRedirect, false, 559,
                new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the SDK, which needs it to report the social login back through
        // this activity's listener methods.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 560, new Class[0],
                Void.TYPE).isSupported) {
            return;
        }
        // Back steps through the web view's history first and closes the activity only when there
        // is no earlier page.
        if (this.mWebView.canGoBack()) {
            this.mWebView.goBack();
        } else {
            finish();
        }
    }
}
