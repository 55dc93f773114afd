/*
 * Hosts the discovery page in a web view below the navigation bar and turns taps on recognised
 * links into native screens, a WeChat mini-program or Sina Weibo. loadFindWebView blanks the view,
 * then after a delay either loads the page or reports a network error. CustomWebViewClient reports
 * page start, finish, errors and link taps back through the listener methods, which drive the
 * progress bar and the refresh button. The page is loaded on creation, on a refresh tap and on
 * resume after a session change. mWebView is shared with delayed runnables, so onDestroy nulls it
 * and both runnables re-check it before use.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.stick.StickListActivity;
import com.galravia.android.ui.wish.WishActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLDecoder;

public class FindActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener {
    private ProgressBar mBar;
    private CustomWebView mWebView;
    private CustomRefreshButton refreshBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        // initView must run before nightModel, which styles refreshBtn and mBar that initView
        // looks up; passing false leaves the web view's own night styling alone on this first
        // pass.
        initView();
        nightModel(false);
        loadFindWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the web view and nulling the field makes any pending delayed load or scroll
        // reset skip its work; an exception while clearing is ignored so destruction still
        // completes.
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        }catch (Exception e){}
    }

    /**
     * 界面初始化操作
     */
    @Override
    public void initView() {
        super.initView();
        rootView = findViewById(R.id.find_layout);

        titleTv.setText("发现");
        setNavStyle(false, false);

        mWebView = findViewById(R.id.find_webView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // Pushes the web view down by the navigation bar height so the page starts below it; the
        // params object is changed in place during onCreate, before the first layout pass.
        params.topMargin = MainActivity.navigationHeight;
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
                //返回false会弹出复制
            }
        });
        // The client reports page events and link taps back to this activity through
        // enterLinkView, webStart, webViewDidFinish and webViewDidError.
        mWebView.setWebViewClient(new CustomWebViewClient(false, this));

        refreshBtn = findViewById(R.id.find_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFindWebView();
            }
        });
        mBar = findViewById(R.id.find_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        // The refresh button is restyled on every call, with the progress bar passed in; the web
        // view is restyled only when the mode actually changed, so the first call from onCreate
        // leaves it as it is.
        refreshBtn.refreshBtnNightModel(mBar);
        if (modeChanged) {
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        // A changed session reloads the page so its content matches the new session.
        if (sessionChanged) {
            loadFindWebView();
        }
    }

    @Override
    protected void navigationClickListener() {
        // The scroll reset is delayed 200 ms and re-checks the field, so it is skipped if the web
        // view was cleared in the meantime.
        if (mWebView != null) {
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

    private void loadFindWebView() {
        if (mWebView != null) {
            // Blanking first removes the previous page or error content while the delayed load is
            // pending.
            mWebView.loadUrl("about:blank");
        }
        // The Handler is created on the main thread here, so the load runs there after
        // Constant.DELAYMILLIS; mWebView is checked again because onDestroy may have nulled it in
        // between.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    if (SystemConfiguration.isNetworkAvailable(getBaseContext())) {
                        mWebView.loadUrl(RequestService.getWebUrlWithAct("assemble"));
                    } else {
                        // Offline, a null description with errorType 1 makes webViewDidError put
                        // the no-internet message on the refresh button.
                        webViewDidError(null, 1);
                    }
                }
            }
        }, Constant.DELAYMILLIS);
    }

    private void openWeiBo(String url) {
        // An empty link cannot be opened, so a failure toast is shown instead; otherwise the link
        // goes to BrowserActivity under the linkUrl extra.
        if (url.length() == 0) {
            new Tools().showSystemToast("操作失败");
        } else {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("linkUrl", url);
            startActivity(intent);
        }
    }

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        // Each marker includes its trailing '&', so an act value must be followed by another
        // parameter to match; a URL ending in act=quiz falls through to the last branch. Only taps
        // (isClick) open native screens; every other URL goes to
        // StartActivity.startSomeOneActivity.
        if (url.contains("act=wishList&") && isClick) {
            //心愿
            Intent intent = new Intent(this, WishActivity.class);
            intent.putExtra("appointWishId", 0);
            startActivity(intent);
        } else if (url.contains("act=quiz&") && isClick) {
            Intent intent = new Intent(this, CustomListActivity.class);
            intent.putExtra("listName", "问答");
            startActivity(intent);
        } else if (url.contains("act=stickerList&") && isClick) {
            Intent intent = new Intent(this, StickListActivity.class);
            startActivity(intent);
        } else if ((url.contains("act=OfficialAccounts&") || url.contains("act=Association&")) && isClick) {
            // Split before decoding, so encoded '&' characters inside values stay part of the
            // value.
            boolean isOfficialAccounts = false;
            if (url.contains("act=OfficialAccounts&")) {
                isOfficialAccounts = true;
            }
            String[] array = url.split("&");
            // Both prefixes are five characters long, so substring(5) below strips either one. For
            // example link=a%26b decodes to a&b and gives the path
            // /pages/webview/webview?link=a&b, while type=3 gives
            // /pages/webview/qrcode/qrcode?type=3; with no matching parameter the value is empty.
            String prefix = isOfficialAccounts ? "link=" : "type=";
            String suffix = "";
            for (String string : array) {
                if (string.startsWith(prefix)) {
                    suffix = URLDecoder.decode(string.substring(5));
                    break;
                }
            }
            String path = "/pages/webview/" + (isOfficialAccounts ? "webview?link" : "qrcode/qrcode?type") + "=" + suffix;
            MainActivity mainActivity = CustomApplication.getInstance().getMainActivity();
            // Without a main activity the tap is dropped, though true is still returned.
            if (mainActivity != null) {
                mainActivity.openWXMiniProgram(path);
            }
        } else if (url.contains("act=OpenWeibo&") && isClick) {
            String uid = "", link = "";
            // Unlike the mini-program branch, uid and link are taken raw, without URL decoding;
            // the loop does not stop early, so when a parameter appears twice the last one wins.
            for (String string : url.split("&")) {
                if (string.startsWith("uid=")) {
                    uid = string.substring(4);
                } else if (string.startsWith("link=")) {
                    link = string.substring(5);
                }
            }
            // With Sina Weibo installed and a uid present, the sinaweibo scheme opens that user's
            // profile in the app; in every other case the link goes to openWeiBo, which shows a
            // toast when it is empty.
            boolean isOpen = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.SINA);
            if (isOpen) {
                if (uid.length() == 0) {
                    openWeiBo(link);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    Uri uri = Uri.parse("sinaweibo://userinfo?uid=" + uid);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }else {
                openWeiBo(link);
            }
        } else {
            StartActivity.startSomeOneActivity(this, url, false, true);
        }
        // true is returned on every path, including the fallback to startSomeOneActivity.
        return true;
    }

    @Override
    public void webStart(String url) {
        // Hiding the refresh button while a page loads takes any earlier error state off the
        // screen.
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidFinish(String url, String title) {
        // Only the bar is hidden; the refresh button stays as webStart left it.
        mBar.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidError(String description, int errorType) {
        mBar.setVisibility(View.GONE);
        // A supplied description is shown as it is; a null one is chosen from errorType: 1 gives
        // the no-internet message, 3 the pastDue message, and anything else the service error.
        if (description == null) {
            if (errorType == 1) {
                description = getString(R.string.volley_error_internet);
            } else if (errorType == 3) {
                description = getString(R.string.volley_error_pastDue);
            } else {
                description = getString(R.string.volley_error_service);
            }
        }
        refreshBtn.setRefreshText(description);
    }
}
