/*
 * Shows a topic's reply list in a web view and routes taps made inside it. onCreate reads the
 * topic and board ids and builds the views, then loadReplyListService clears the page and loads a
 * URL built from the topic id, or reports an offline error. The CustomWebViewClient callbacks
 * drive the progress bar and refresh button: webStart shows the bar, webViewDidFinish and
 * webViewDidError hide it, and the error path puts a message on the refresh button. Link taps come
 * back through enterLinkView. The reply button sends the user through login and phone
 * authentication before opening the reply composer.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.ui.topic.ReplyTopicActivity;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.net.URLDecoder;
import java.util.Map;

public class ReplyListActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {

    /**
     * Static redirect consulted by every PatchProxy.proxy guard in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Both default to 0 when the launching intent lacks the extra; topicId feeds the page URL and
     * is forwarded with boardId to the reply screens.
     */
    private int topicId, boardId;

    private CustomWebView mWebView;
    private Button replyBtn;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private CustomToast mToast;
    /**
     * Latest phone-authentication request, passed back into phoneAuthentication on each new
     * attempt and cancelled in onPause.
     */
    private CustomRequest authRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the proxy reports the call as supported, the rest of the body is skipped; each
        // method here opens with the same guard under its own index.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 589, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_custom);
        //获取传递过来的值
        Intent mIntent=getIntent();
        topicId=mIntent.getIntExtra("topicId",0);
        boardId=mIntent.getIntExtra("boardId",0);

        // initView must run first: it assigns rootView, which addToastView casts, and finds
        // mWebView and the buttons used by the following calls.
        initView();
        mToast = addToastView((RelativeLayout)rootView);
        initReplyListWebView();
        // Passing false recolours the button and refresh controls but leaves the web view alone.
        nightModel(false);
        loadReplyListService();
    }

    @Override
    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 590, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onPause();
        // Stops a pending phone-authentication request so its callback does not run while the
        // screen is paused.
        Tools.cancelRequest(authRequest);
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 591, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        // Any exception from tearing down the web view is swallowed so destruction continues.
        try{
            if (mWebView != null){
                mWebView.stopLoading();
                mWebView.removeAllViews();
                mWebView.destroy();
            }
        }catch (Exception e){

        }
    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 592, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();
        // Queue name used for SpecificRequest calls made from this screen.
        QueueName = "reply_list_queue";
        rootView = (RelativeLayout) findViewById(R.id.reply_custom_layout);
        titleTv.setText(getString(R.string.replyList));
        setNavStyle(false, true);

        mWebView = (CustomWebView) findViewById(R.id.reply_custom_webView);
        replyBtn = (Button) findViewById(R.id.reply_custom_replyBtn);
        replyBtn.setOnClickListener(this);
        replyBtn.setText(getString(R.string.saySomething));
        refreshBtn = (CustomRefreshButton) findViewById(R.id.reply_custom_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.reply_custom_bar);

        View shadowView = findViewById(R.id.reply_custom_shadow);
        // Black-to-transparent gradient anchored at the bottom, giving a shadow over the content.
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, Gravity.BOTTOM);
        shadowView.setBackgroundDrawable(mDrawable);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(350L);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rootView.startAnimation(alphaAnimation);
        // Slides the bottom bar up from one full height of itself to its place; with the 200 ms
        // offset and 300 ms duration it settles at 500 ms, after the 350 ms fade of the whole
        // layout.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(300L);
        translateAnimation.setStartOffset(200L);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        findViewById(R.id.reply_custom_bottom).startAnimation(translateAnimation);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 593, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);
        nightModelUtil.backgroundColor(replyBtn, R.color.nav_bg_d, R.color.nav_bg_n);
        nightModelUtil.textColor(replyBtn, R.color.color_c6, R.color.color_6);
        refreshBtn.refreshBtnNightModel(mBar);
        if (modeChanged) {
            // The web view is only recoloured on an actual mode switch, not on the first call from
            // onCreate.
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    public void navigationClickListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 594, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Scrolls the page back to the top after a 200 ms delay.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 603, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                mWebView.setScrollY(0);
            }
        }, 200L);
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 595, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        super.customOnResume(sessionChanged);
        // Reloads the list on every resume, so a page opened before a session change is refreshed.
        loadReplyListService();
    }

    //初始化WebView
    private void initReplyListWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 596, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        //禁止长按事件
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the web view shows no default
                // long-press handling.
                return true;
            }
        });
        //设置WebViewClient
        mWebView.setWebViewClient(new CustomWebViewClient(this));
    }

    //加载内容
    private void loadReplyListService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 597, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Clears the old content first; webStart sees this blank URL and leaves the refresh button
        // as it is.
        mWebView.loadUrl("about:blank");
        //地址拼接
        RequestService mService = new RequestService(this);
        Map<String, String> infoMap = ImmutableMap.of("topicId", String.valueOf(topicId));
        String webUrl = mService.getWebUrlWithAct("storyComment", infoMap);
        //链接加载
        if (SystemConfiguration.isNetworkAvailable(this)){
            mWebView.loadUrl(webUrl);
        } else {
            // Offline case goes straight to the error path with code 1, which shows the internet
            // error text on the refresh button.
            webViewDidError(null, 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 598, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        switch (v.getId()) {
            case R.id.reply_custom_replyBtn:
                // Three states: no session opens login; a session with mobileAuth set opens the
                // composer; otherwise phone authentication runs first.
                if (TextUtils.isEmpty(sessionHash)) {
                    //登录
                    StartActivity.startLogInActivity(ReplyListActivity.this, null);
                } else if (mobileAuth) {
                    Intent mIntent = new Intent(ReplyListActivity.this, ReplyTopicActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("topicId", topicId);
                    mBundle.putInt("boardId", boardId);
                    // A quoteId of 0 opens the composer as a plain reply to the topic rather than
                    // to a quoted post.
                    mBundle.putInt("quoteId", 0);
                    mIntent.putExtra("replyTopicInfo", mBundle);
                    startActivity(mIntent);
                } else {
                    SpecificRequest specificRequest = new SpecificRequest(this, QueueName);
                    authRequest = specificRequest.phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {
                        @Override
                        public void specificRequestSuccess(Object object) {
                            if (PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 604, new Class[]{Object.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            // Setting mobileAuth before re-entering onClick makes the second pass
                            // take the composer branch, as long as sessionHash is still set.
                            mobileAuth = true;
                            onClick(replyBtn);
                        }

                        @Override
                        public void specificRequestFail(String error) {
                            if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 605, new Class[]{String.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            // Authentication failure only shows the error text; the user must tap
                            // again to retry.
                            mToast.setToastTitle(error);
                        }
                    });
                }
                break;
            case R.id.reply_custom_refreshBtn:
                loadReplyListService();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 599, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            // A patched result replaces the normal return value.
            return (Boolean) result.result;
        }
        // Reply-dialog links open ReplyDetailActivity; all other links are handed to
        // StartActivity.startSomeOneActivity.
        if (url.contains("act=storyDialog&")) {
            //点击回复按钮
            String linkUrl = URLDecoder.decode(url);
            int poster_id = 0;
            String poster_name = "";
            // After decoding, parameters are split on '&'; for
            // "act=storyDialog&post_id=42&poster=abc" the loop yields id 42 (text after the 8-char
            // "post_id=") and name "abc" (after the 7-char "poster=").
            for (String subUrl : linkUrl.split("&")) {
                if (subUrl.startsWith("post_id=")) {
                    poster_id = Integer.parseInt(subUrl.substring(8));
                } else if (subUrl.startsWith("poster=")) {
                    poster_name = subUrl.substring(7);
                }
            }
            // Needs both a non-zero id and a non-empty name; otherwise the tap does nothing.
            if (poster_id != 0 && !TextUtils.isEmpty(poster_name)) {
                Intent mIntent = new Intent(this, ReplyDetailActivity.class);
                mIntent.putExtra("topicId", topicId);
                mIntent.putExtra("boardId", boardId);
                mIntent.putExtra("posterId", poster_id);
                mIntent.putExtra("posterName", poster_name);
                startActivity(mIntent);
            }
        } else {
            StartActivity.startSomeOneActivity(this, url, false, true);
        }
        // Always true, so every link is consumed here and the web view never navigates to it
        // itself.
        return true;
    }

    @Override
    public void webStart(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 600, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        // The refresh button is hidden while loading, except the blank page loaded first.
        if (!"about:blank".equals(url) && refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidFinish(String url, String title) {
        if (PatchProxy.proxy(new Object[]{url, title}, this, changeQuickRedirect, false, 601, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only the progress bar is hidden on finish; refresh button visibility is left unchanged.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidError(String errorMsg, int errorCode) {
        if (PatchProxy.proxy(new Object[]{errorCode}, this, changeQuickRedirect, false, 602, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        int stringResId;
        // Maps codes to messages: 1 no internet, 3 expired, 4 service not found, any other code a
        // general service error.
        if (errorCode == 1){
            stringResId = R.string.volley_error_internet;
        } else if (errorCode == 3){
            stringResId = R.string.volley_error_pastDue;
        } else if (errorCode == 4){
            stringResId = R.string.notFindService;
        } else {
            stringResId = R.string.volley_error_service;
        }
        refreshBtn.setRefreshText(getString(stringResId));
    }

}
