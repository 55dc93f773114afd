/*
 * Shows a discussion page in a custom WebView inside a pull/push refresh layout, where pulling
 * down loads the previous page and pushing up loads the next page or reloads. The host
 * DiscussDetailActivity sets the canPreviousPage, canNextPage and canRefreshPage flags, and the
 * refresh listeners read them to choose the header and footer text and whether to act. A page
 * change runs a 350 ms slide, then blanks and hides the WebView and asks the activity for the new
 * page, and setDiscussWebUrl makes the WebView visible again. Link clicks, finished loads and
 * errors reach this class through the client listener set in setDiscussVideoFullView, and are
 * mostly passed on to the activity.
 */
package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galravia.android.R;
import com.galravia.android.ui.discuss.DiscussDetailActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.RefreshHeadView;
import com.galravia.android.widget.SuperSwipeRefreshLayout;
import com.galravia.android.widget.custom_webview.CustomWebChromeClient;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

public class DiscussDetailFragment extends Fragment implements CustomWebViewClient.CustomWebViewClientListener {
    private DiscussDetailActivity mActivity;
    private SuperSwipeRefreshLayout refreshLayout;
    private RefreshHeadView headerView;
    private RefreshHeadView footerView;
    private CustomWebView mWebView;
    private boolean scrollEnabled = true;

    private boolean canPreviousPage = false;
    private boolean canNextPage = false;
    private boolean canRefreshPage = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not a DiscussDetailActivity,
        // so this fragment only works inside that activity.
        mActivity = (DiscussDetailActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        //////////////////////刷新组件/////////////////////////////
        refreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.fragment_detail_refreshLayout);
        headerView = new RefreshHeadView(mActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enabled) {
                // With no previous page the header text is cleared, so pulling down shows no
                // prompt.
                if (canPreviousPage) {
                    // enabled is true once the pull has gone far enough that releasing will
                    // trigger onRefresh.
                    String textStr = enabled ? "释放加载上一页" : "下拉加载上一页";
                    headerView.setText(textStr);
                } else {
                    headerView.setText("");
                }
            }

            @Override
            public void onRefresh() {
                // A pull is ignored when no previous page exists. Otherwise tag 1 makes
                // onAnimationEnd call discussLoadPreviousPage.
                if (!canPreviousPage) return;
                discussWebViewStartAnimation(true, 1);
            }
        });
        footerView = new RefreshHeadView(mActivity);
        refreshLayout.setFooterView(footerView);
        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Next page takes priority over refresh. Tag 3 reaches the final else in
                // onAnimationEnd, which calls discussLoadNextPage(true). The refresh branch blanks
                // the page right away with no slide and calls discussLoadNextPage(false).
                if (canNextPage)
                    discussWebViewStartAnimation(false, 3);
                else if (canRefreshPage){
                    setDiscussWebUrl("about:blank");
                    mActivity.discussLoadNextPage(false);
                }
            }

            @Override
            public void onPushEnable(boolean enabled) {
                // The footer text stays empty when neither next page nor refresh is allowed.
                String textStr = "";
                if (canNextPage)
                    textStr = enabled ? "释放加载下一页" : "上拉加载下一页";
                else if (canRefreshPage)
                    textStr = enabled ? "释放刷新页面" : "上拉刷新页面";
                footerView.setText(textStr);
            }
        });
        //////////////////////刷新组件/////////////////////////////
        mWebView = (CustomWebView) view.findViewById(R.id.fragment_detail_webView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the fragment's resume on to the WebView, so its content resumes and pauses with
        // the fragment.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mWebView != null) {
                // Clears the WebView and nulls the field, so later calls that check for null do
                // nothing. Any exception from the cleanup is swallowed.
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the activity lets delayed callbacks and onAnimationEnd detect a detached
        // fragment and skip their work.
        mActivity = null;
    }

    public CustomWebView getDiscussDetailWebView() {
        return mWebView;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
        // Turning scrolling off also turns off the pull and push gestures. This needs onCreateView
        // to have run, because refreshLayout is null before then.
        refreshLayout.setEnabled(scrollEnabled);
    }

    public void setDiscussVideoFullView(FrameLayout fl){
        // Passing this as the listener routes enterLinkView, webViewDidFinish and webViewDidError
        // to this fragment.
        mWebView.setWebViewClient(new CustomWebViewClient(false, this));
        mWebView.setWebChromeClient(new CustomWebChromeClient(mWebView, fl) {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Cancelling the result and returning true marks every JavaScript alert as
                // handled, so no dialog is shown.
                result.cancel();
                return true;
            }
        });
    }

    public void changeDiscussStyle(boolean isStyle, boolean mode) {
        if (mActivity == null || mWebView == null) return;
        // When isStyle is true, the font size is applied through page JavaScript. Otherwise night
        // mode is set from mode.
        if (isStyle) {
            String js = "change.sizeM()";
            ConfigurationManager cManager = new ConfigurationManager(mActivity);
            int level = cManager.fontSize();
            // Font level 1 selects small and 3 selects large. Any other level, for example 2,
            // keeps change.sizeM().
            if (level == 1) js = "change.sizeS()";
            else if (level == 3) js = "change.sizeL()";
            mWebView.evaluateJavascript(js, null);
        } else
            mWebView.setCustomWebNightModel(mode);
    }

    public void discussScrollToTop(){
        if (mWebView != null){
            // Scrolling to the top waits 200 ms. The runnable reads mWebView when it runs, so if
            // onDestroy has cleared it by then, nothing is done.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) mWebView.setScrollY(0);
                }
            }, 200);
        }
    }

    public void setDiscussWebUrl(final String detailUrl) {
        if (mWebView == null) return;
        // Shows the WebView again after discussWebViewStartAnimation hid it.
        if (mWebView.getVisibility() != View.VISIBLE)
            mWebView.setVisibility(View.VISIBLE);
        // about:blank loads even when offline. Any other URL is loaded only with a network, and
        // without one webViewDidError(null, 1) reports the failure to the activity. A null
        // detailUrl throws here.
        if (detailUrl.equals("about:blank"))
            mWebView.loadUrl(detailUrl);
        else if (SystemConfiguration.isNetworkAvailable(mActivity))
            mWebView.loadUrl(detailUrl);
        else
            webViewDidError(null, 1);
    }

    public void setDiscussCanPreviousState(boolean state){
        canPreviousPage = state;
    }

    public void setDiscussCanLoadMoreState(boolean canNext, boolean canRefresh){
        canNextPage = canNext;
        canRefreshPage = canRefresh;
    }

    public void discussWebViewStartAnimation(final boolean isPrevious, final int tag) {
        if (mWebView == null) return;
        // Previous slides the layout down by its own height (Y to 1.0). Next slides it up (Y to
        // -1.0).
        TranslateAnimation mHiddenAction = isPrevious ?
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f) :
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(350);
        refreshLayout.startAnimation(mHiddenAction);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment may be destroyed or detached during the 350 ms slide, so nothing is
                // loaded then.
                if (mWebView == null || mActivity == null) return;
                mWebView.loadUrl("about:blank");
                mWebView.setVisibility(View.INVISIBLE);
                // Tag 1 loads the previous page and tag 2 calls discussLoadSomeOnePage with
                // isPrevious. Any other tag loads the next page.
                if (tag == 1) {
                    mActivity.discussLoadPreviousPage();
                } else if (tag == 2)
                    mActivity.discussLoadSomeOnePage(isPrevious);
                else
                    mActivity.discussLoadNextPage(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void webStart(String url) {
    }

    @Override
    public boolean enterLinkView(boolean byClick, String url) {
        // The four act= patterns are handled only for clicked links. Any other URL, or any URL not
        // reached by a click, goes to StartActivity.startSomeOneActivity.
        if (url.contains("act=cliqueDetails&") && byClick) {
            int sortType = 0;
            String[] arr = url.split("&");
            for (String arr1 : arr) {
                if (arr1.startsWith("sorType=")) {
                    // Both "sorType=" and "post_id=" are 8 characters, so substring(8) keeps the
                    // number, for example "sorType=2" gives 2. A missing parameter leaves 0, and a
                    // non-numeric value throws NumberFormatException.
                    sortType = Integer.parseInt(arr1.substring(8));
                    break;
                }
            }
            mActivity.discussSortAction(sortType);
        } else if (url.contains("act=getInviteShareUrl&") && byClick) {
            mActivity.addDiscussInviteView();
        } else if ((url.contains("act=quoteClique&") || url.contains("act=editClique&")) && byClick) {
            int replyId = 0, replyType;
            String[] arr = url.split("&");
            for (String arr1 : arr) {
                if (arr1.startsWith("post_id=")) {
                    replyId = Integer.parseInt(arr1.substring(8));
                    break;
                }
            }
            // A quote link gives reply type 2. An edit link gives type 3.
            if (url.contains("act=quoteClique&"))
                replyType = 2;
            else
                replyType = 3;
            // A quote waits 500 ms and an edit waits 150 ms before the reply permission check.
            int timer = replyType == 2 ? 500 : 150;
            final int finalReplyId = replyId;
            final int finalReplyType = replyType;
            // The Handler runs on the calling thread's looper. The runnable rechecks mActivity
            // because the fragment may detach during the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) mActivity.discussJudgeReplyAuth(finalReplyType, finalReplyId);
                }
            }, timer);
        } else if (url.contains("act=cliqueTeam&") && byClick) {
            mActivity.startDiscussTeamActivity();
        } else
            StartActivity.startSomeOneActivity(mActivity, url, false, true);
        // Returns true for every URL, whichever branch ran.
        return true;
    }

    @Override
    public void webViewDidFinish(final String url, final String title) {
        // Reports a finished page load to the activity. url and title are not used.
        mActivity.discussInfoSuccess();
    }

    @Override
    public void webViewDidError(String description, int errorID) {
        // description is null when the offline path in setDiscussWebUrl reports error 1.
        mActivity.discussInfoFail(description, errorID);
    }
}
