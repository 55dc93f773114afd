/*
 * Shows a list of topics in a WebView and keeps the refresh button and progress bar in step with
 * the page's load state. setTopicListWebUrl records the address and its act parameter, blanks the
 * page, then loads the address after a delay, or reports a network error instead.
 * CustomWebViewClient reports back through webStart, webViewDidFinish, webViewDidError and
 * enterLinkView, and a JavaScript prompt bridge answers the page's read-topic queries from the
 * local database. The refresh button either reloads the stored address or hands reloading to a
 * registered TopicListListener.
 */
package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.DatabaseHelper;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

public class TopicListFragment extends Fragment implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {

    private CustomWebView mWebView;
    private ProgressBar mBar;
    private CustomRefreshButton refreshBtn;

    /**
     * The first act= segment of the current list address, or empty; enterLinkView uses it to drop
     * links back to the same list.
     */
    private String actStr;

    /**
     * Last address given to setTopicListWebUrl; the refresh button reloads it when no
     * TopicListListener is set.
     */
    private String webUrl;

    private TopicListListener topicListListener;

    private TopicListEnterLinkListener topicListEnterLinkListener;


    /**
     * 贴子列表页面 重定义事件接口
     */
    public interface TopicListListener {
        /**
         * 加载数据事件
         */
        void topicListLoadData();
    }

    /**
     * 贴子列表页面 内嵌页面跳转接口
     */
    public interface TopicListEnterLinkListener {
        /**
         * 页面跳转
         *
         * @param doPost 是否为 post 请求
         * @param url    链接地址
         */
        void enterLinkView(boolean doPost, String url);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_list, container, false);
        mWebView = view.findViewById(R.id.fragment_topicList_webView);
        mBar = view.findViewById(R.id.fragment_topicList_bar);
        refreshBtn = view.findViewById(R.id.fragment_topicList_refreshBtn);
        refreshBtn.setOnClickListener(this);

        // Needs mWebView from the inflated layout, so it must follow the findViewById calls.
        initWebView();

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
            }
        } catch (Exception ignored) {

        }
    }




    /**
     * 初始化 WebView
     */
    private void initWebView() {
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Consuming every long press keeps the WebView from starting its own long-press handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setWebViewClient(new CustomWebViewClient(this));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The page asks for read state through a prompt whose message starts with this
                // 17-character prefix, which substring(17) strips.
                String androidStr = "js://ReadedTopic?";
                if (message != null && message.startsWith(androidStr)) {
                    String str = message.substring(17);
                    String[] topicIds = str.split(",");
                    CustomApplication mContext = CustomApplication.getInstance();
                    String returnStr = DatabaseHelper.getInstance(mContext).judgeTopicRead(topicIds);
                    if (returnStr != null) {
                        // The database answer is placed unquoted into the call, so it must already
                        // be valid JavaScript argument text.
                        String javaStr = "visitedFromApp(" + returnStr + ")";
                        mWebView.evaluateJavascript(javaStr, null);
                    }
                    // Cancelling the result and returning true ends the prompt with no dialog
                    // shown; other prompts go to the default handling.
                    result.cancel();
                    return true;
                }

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    /*--------------------------------------------------------各 个   事 件 （start）----------------------------------------------*/

    /**
     * 设置监听事件
     *
     * @param topicListListener 自定义监听接口
     */
    public void setTopicListListener(TopicListListener topicListListener) {
        this.topicListListener = topicListListener;
    }

    /**
     * 设置页面跳转监听事件
     *
     * @param topicListEnterLinkListener 跳转自定义接口
     */
    public void setTopicListEnterLinkListener(TopicListEnterLinkListener topicListEnterLinkListener) {
        this.topicListEnterLinkListener = topicListEnterLinkListener;
    }

    /**
     * 设置一些 margin
     *
     * @param topPx 第一个 top 偏移量
     */
    public void setMarginTop(float topPx) {
        // Both controls are centred around half the screen height, less the offset above the list.
        // With a 1920 px screen, topPx 100, navigationHeight 150 and a 120 px button: height is
        // 860, the button's top margin 860 - 150 - 60 = 650, the bar's 860 - 225 = 635.
        float height = SystemConfiguration.getScreenHeight(getActivity()) * 0.5f;
        height = height - topPx;
        float refreshBtnH = getResources().getDimension(R.dimen.refreshBtn_height);
        RelativeLayout.LayoutParams reParams = (RelativeLayout.LayoutParams) refreshBtn.getLayoutParams();
        reParams.topMargin = (int) (height - MainActivity.navigationHeight - refreshBtnH * 0.5);

        RelativeLayout.LayoutParams biParams = (RelativeLayout.LayoutParams) mBar.getLayoutParams();
        biParams.topMargin = (int) (height - (MainActivity.navigationHeight * 1.5f));
    }

    /**
     * 加载 WebView 内容
     *
     * @param url 链接地址
     */
    public void setTopicListWebUrl(String url) {
        // Must be called after onCreateView, since it uses mWebView right away.
        this.webUrl = url;
        actStr = "";
        String replaceStr = "https://m.board.example/newService/module.php?";
        // Removing the fixed prefix leaves the query string, so "…module.php?act=list&fid=5"
        // splits into "act=list" and "fid=5", and actStr becomes "act=list".
        String str = url.replace(replaceStr, "");
        String[] strs = str.split("&");
        for (String s : strs) {
            if (s.contains("act=")) {
                actStr = s;
                break;
            }
        }

        // Blanking first drops the old list while the new one waits for the delay.
        mWebView.loadUrl("about:blank");
        if ("about:blank".equals(webUrl)) {
            // A blank target has nothing to load, so the load-start state is set here directly.
            webStart(webUrl);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A fragment that has left its activity by then loads nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    if (!SystemConfiguration.isNetworkAvailable(getActivity())) {
                        // Type 1 with no message shows the no-internet text on the refresh button.
                        webViewDidError(null, 1);
                    } else {
                        mWebView.loadUrl(webUrl);
                    }
                }
            }, Constant.DELAYMILLIS);
        }
    }

    /**
     * The refresh button gets the progress bar so that both can switch to the night colours.
     */
    public void topicListNightModel(NightModelUtil nightModelUtil) {
        refreshBtn.refreshBtnNightModel(mBar);
        mWebView.customWebViewNightModel(nightModelUtil);
    }

    /**
     * 滚动到顶部
     */
    public void topicListScrollToTop() {
        // The 200 ms delay lets pending page layout settle before the scroll is reset.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.setScrollY(0);
            }
        }, 200);
    }

    public CustomWebView getTopicListWebView() {
        return mWebView;
    }


    /*--------------------------------------------------------各 个   事 件 (end)----------------------------------------------*/

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        // Links that carry this list's act parameter are dropped here. Other links, and every
        // link of a list without one, go to the registered listener, or else open a new activity.
        if (actStr.isEmpty() || !url.contains(actStr)) {
            if (topicListEnterLinkListener == null) {
                StartActivity.startSomeOneActivity(getActivity(), url, false, true);
            } else {
                topicListEnterLinkListener.enterLinkView(isClick, url);
            }
        }

        // Returns true on every path, whether the link was forwarded, opened or dropped.
        return true;
    }

    @Override
    public void webStart(String url) {
        // Shows only the progress bar while a page loads; the visibility checks skip setting a
        // value that is already in place.
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void webViewDidFinish(String url, String title) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidError(String error, int type) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }

        // A message from the client is shown as is; with none, type 1 picks the internet text,
        // type 3 the pastDue text, and any other type the service text.
        String errorStr;
        if (error == null) {
            if (type == 1) {
                errorStr = getString(R.string.volley_error_internet);
            } else if (type == 3) {
                errorStr = getString(R.string.volley_error_pastDue);
            } else {
                errorStr = getString(R.string.volley_error_service);
            }
        } else {
            errorStr = error;
        }
        // The bar is hidden, so this sets the failure text on the refresh button in its place.
        refreshBtn.setRefreshText(errorStr);
    }

    @Override
    public void onClick(View v) {
        // A registered listener takes over reloading; without one the stored address is loaded
        // again.
        if (topicListListener == null) {
            this.setTopicListWebUrl(this.webUrl);
        } else {
            topicListListener.topicListLoadData();
        }
    }
}
