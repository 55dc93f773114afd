/*
 * Shows the user's coin page in a WebView under a transparent navigation bar that has a consume
 * button added in code, along with a rules button and a refresh prompt. loadGoldWebView blanks the
 * page and, after Constant.DELAYMILLIS, loads the "coins" act URL or reports error code 1 when
 * there is no network. onCreate, customOnResume and a tap on the refresh prompt all start this
 * load. CustomWebViewClient reports the load through webStart, webViewDidFinish, webViewDidError
 * and enterLinkView, which switch between the progress bar and the refresh prompt. nightModel uses
 * the buttons that initView creates, so initView must run first.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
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
 * 我的金币
 */
public class GoldActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {
    /**
     * Passed to every PatchProxy.proxy call here; when a call reports isSupported, the method
     * returns at once, or returns the proxied result, and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 金币消费
     */
    private Button rightBtn;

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

    /**
     * Opens the coin rules page; onClick reaches it through its final fallback branch.
     */
    private Button ruleBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 518, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold);
        initView();
        // nightModel uses rightBtn, ruleBtn and refreshBtn, so it only works after initView has
        // set them.
        nightModel(false);
        loadGoldWebView();
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 519, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        try {
            if (mWebView != null) {
                // Clearing and nulling mWebView means a delayed load that is still pending finds
                // null and does nothing; any exception thrown while clearing is ignored.
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception mE) {
        }
    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 520, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();

        titleTv.setText(getString(R.string.myGold));

        rootView = (RelativeLayout) findViewById(R.id.gold_layout);

        //设置nav样式
        setNavStyle(false, false);

        //金币消费
        rightBtn = new Button(this);
        rightBtn.setBackgroundColor(Color.TRANSPARENT);
        rightBtn.setText(getString(R.string.goldConsume));
        rightBtn.setTextAppearance(this, 0);
        rightBtn.setAllCaps(false);
        float mSize = getResources().getDimension(R.dimen.textSize_small);
        // getDimension returns pixels, and the value is converted with px2dip before it goes to
        // setTextSize(float).
        rightBtn.setTextSize(SystemConfiguration.px2dip(this, mSize));
        int btnWidth = SystemConfiguration.dip2px(this, 90);
        int btnHeight = (int) getResources().getDimension(R.dimen.button_width);

        // The button is 90 dp wide, as tall as the button_width dimension, and pinned to the right
        // edge of the nav bar, level with the back button.
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_backBtn);
        navLayout.addView(rightBtn, mParams);
        rightBtn.setOnClickListener(this);

        //网页
        mWebView = (CustomWebView) findViewById(R.id.gold_webView);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling does not run.
                return true;
            }
        });
        // This activity is the listener that receives the start, finish, error and link callbacks
        // below.
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        //提示框
        refreshBtn = (CustomRefreshButton) findViewById(R.id.gold_refreshBtn);
        refreshBtn.setOnClickListener(this);

        //进度条
        mBar = (ProgressBar) findViewById(R.id.gold_bar);

        //金币规则
        ruleBtn = (Button) findViewById(R.id.gold_ruleBtn);
        ruleBtn.setOnClickListener(this);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 521, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);
        // Both modes use light status-bar icons and a transparent nav bar over the page.
        mImmersionBar.statusBarDarkFont(false).init();
        navLayout.setBackgroundColor(Color.TRANSPARENT);

        //字体颜色
        int wordColor = Color.WHITE;
        // In night mode the text takes word_color_n; in day mode the text stays white and the back
        // icon is switched to the white image.
        if (nightModelUtil.isNightModel()) {
            wordColor = getResources().getColor(R.color.word_color_n);
        } else {
            backBtn.setImageDrawable(getResources().getDrawable(R.mipmap.back_white));
        }
        titleTv.setTextColor(wordColor);
        rightBtn.setTextColor(wordColor);

        //规则按钮
        nightModelUtil.backgroundColor(ruleBtn, R.color.item_normal_d, R.color.item_normal_n);
        //刷新按钮
        refreshBtn.refreshBtnNightModel(mBar);

        // The page content is restyled only on an actual mode switch, not on the first call from
        // onCreate.
        if (modeChanged) {
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    /**
     * 返回页面刷新
     */
    @Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 522, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        super.customOnResume(sessionChanged);
        loadGoldWebView();
    }

    @Override
    public WebView getActivityWebView() {
        // Returns the field directly, so the result is null after onDestroy.
        return mWebView;
    }

    /**
     * 金币界面
     */
    private void loadGoldWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 523, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        //清空网页加载
        if (mWebView != null) {
            // Blanking the page first keeps the old content from staying visible while the delayed
            // load waits.
            mWebView.loadUrl("about:blank");
        }

        // A Handler created with no arguments posts to the calling thread's looper, so the
        // runnable runs on that thread after Constant.DELAYMILLIS.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 529, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (mWebView != null) {
                    // The network is checked when the delay ends, not when the reload was
                    // requested.
                    boolean isAvailable = SystemConfiguration.isNetworkAvailable(getBaseContext());
                    if (isAvailable) {
                        //网址
                        String webUrl = RequestService.getWebUrlWithAct(getBaseContext(), "coins", null);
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

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 524, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Views are told apart by identity. Only rightBtn, refreshBtn and ruleBtn get this
        // listener, so the final branch serves ruleBtn.
        if (v == rightBtn) {
            startActivity(new Intent(this, GoldDetailActivity.class));
        } else if (v == refreshBtn) {
            loadGoldWebView();
        } else {
            Intent mIntent = new Intent(this, BrowserActivity.class);
            String url = "https://m.forum.example/newService/module.php?act=coinsRule";
            mIntent.putExtra("linkUrl", url);
            startActivity(mIntent);
        }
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
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(isClick ? (byte) 1 : (byte) 0), url}, this, changeQuickRedirect, false, 525, new Class[]{boolean.class, String.class}, Boolean.TYPE);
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
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 526, new Class[]{String.class}, Void.TYPE).isSupported) {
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
        if (PatchProxy.proxy(new Object[]{url, title}, this, changeQuickRedirect, false, 527, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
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
        if (PatchProxy.proxy(new Object[]{errorMsg, new Integer(errorCode)}, this, changeQuickRedirect, false, 528, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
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
