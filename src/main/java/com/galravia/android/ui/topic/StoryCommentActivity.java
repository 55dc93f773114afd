/*
 * An Android screen that shows a story's comments in a web view and lets the user add or quote
 * replies. onCreate reads topicId and boardId from the launching intent, builds the views, applies
 * the day or night theme and starts the page load. Page progress and errors arrive through the
 * CustomWebViewClient callbacks, which switch between the progress bar and the refresh button.
 * Tapping the comment button asks SpecificRequest for phone authentication and then opens
 * ReplyTopicActivity; its result is handed back to the page as a JavaScript call built from
 * topicId and the stored postId. Every method first offers the call to PatchProxy and returns at
 * once when the proxy reports it handled it.
 */
package com.galravia.android.ui.topic;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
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

import java.util.Map;

public class StoryCommentActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {
    /**
     * Read by every PatchProxy.proxy call in this class; each call returns early only when the
     * proxy result reports isSupported.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * topicId and boardId come from the intent, defaulting to 0; postId holds the post being
     * quoted, with 0 meaning a plain comment, and is read again in onActivityResult.
     */
    private int topicId, boardId, postId;
    private CustomWebView mWebView;
    private Button commentBtn;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private CustomToast mToast;
    /**
     * Kept so onPause can cancel it, and passed back into the next phoneAuthentication call.
     */
    private CustomRequest authRequest;

    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1817, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_comment);
        Intent mIntent = getIntent();
        this.topicId = mIntent.getIntExtra("topicId", 0);
        this.boardId = mIntent.getIntExtra("boardId", 0);
        // initView must run before nightModel, because nightModel uses commentBtn, refreshBtn,
        // mBar and the button's parent layout that initView looks up.
        initView();
        this.mToast = addToastView(this.rootView);
        // false keeps nightModel from touching the web view's own theme, since nothing has been
        // loaded into it yet.
        nightModel(false);
        loadStoryCommentService();
    }

    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1818, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onPause();
        // Cancels a pending phone authentication so its listener does not open the reply screen
        // after the user has left.
        Tools.cancelRequest(this.authRequest);
    }

    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1819, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        try {
            if (this.mWebView != null) {
                Tools.clearWebView(this.mWebView);
                // Nulling the field makes the delayed runnables from loadStoryCommentService and
                // navigationClickListener skip their work if they fire after destruction; any
                // exception from the cleanup is ignored.
                this.mWebView = null;
            }
        } catch (Exception e) {
        }
    }

    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1820, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();
        // The queue name is passed to SpecificRequest when the authentication request is built in
        // onClick.
        this.QueueName = "storyComment_queue";
        this.rootView = (RelativeLayout) findViewById(R.id.storyComment_layout);
        this.titleTv.setText(getString(R.string.storyComment));
        setNavStyle(false, true);
        this.mWebView = (CustomWebView) findViewById(R.id.storyComment_webView);
        ((RelativeLayout.LayoutParams) this.mWebView.getLayoutParams()).topMargin = MainActivity.navigationHeight;
        this.mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Returning true consumes the long press, so the web view's default long-press
            // handling does not run.
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Passing this makes the activity the listener for webStart, webViewDidFinish,
        // webViewDidError and enterLinkView.
        this.mWebView.setWebViewClient(new CustomWebViewClient(this));
        this.commentBtn = (Button) findViewById(R.id.storyComment_btn);
        this.commentBtn.setOnClickListener(this);
        this.refreshBtn = (CustomRefreshButton) findViewById(R.id.storyComment_refreshBtn);
        this.refreshBtn.setOnClickListener(this);
        this.mBar = (ProgressBar) findViewById(R.id.storyComment_bar);
        View shadowView = findViewById(R.id.storyComment_shadow);
        // Gives the shadow view a gradient scrim built by ScrimUtil from the given color, alpha
        // end value and step count.
        shadowView.setBackgroundDrawable(ScrimUtil.makeCubicGradientScrimDrawable(-16777216, 0, 80));
    }

    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1821, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);
        Drawable mDrawable;
        Resources mResources = getResources();
        boolean isNightModel = this.nightModelUtil.isNightModel();
        // The bottom bar is taken as the comment button's parent, so the button must stay a direct
        // child of a RelativeLayout.
        RelativeLayout bottomRl = (RelativeLayout) this.commentBtn.getParent();
        if (isNightModel) {
            bottomRl.setBackgroundColor(mResources.getColor(R.color.nav_bg_n));
            this.commentBtn.setBackground(mResources.getDrawable(R.drawable.stroke_reply_n));
            this.commentBtn.setTextColor(Color.rgb(141, 145, 149));
            mDrawable = mResources.getDrawable(R.mipmap.reply_icon_n);
        } else {
            bottomRl.setBackgroundColor(mResources.getColor(R.color.nav_bg_d));
            this.commentBtn.setBackground(mResources.getDrawable(R.drawable.stroke_reply_d));
            this.commentBtn.setTextColor(mResources.getColor(R.color.color_9));
            mDrawable = mResources.getDrawable(R.mipmap.reply_icon_d);
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set from
        // its minimum size first.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        this.commentBtn.setCompoundDrawables(mDrawable, null, null, null);
        this.refreshBtn.refreshBtnNightModel(this.mBar);
        // Only a real mode change restyles the page; the initial call from onCreate passes false.
        if (modeChanged) {
            this.mWebView.setCustomWebNightModel(isNightModel);
        }
    }

    public void navigationClickListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1822, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (this.mWebView != null) {
            // The scroll to top runs 200 ms after the navigation tap, unless the view was
            // destroyed in the meantime.
            this.mWebView.postDelayed(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                public void run() {
                    if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1833, new Class[0], Void.TYPE).isSupported) {
                        if (StoryCommentActivity.this.mWebView != null) StoryCommentActivity.this.mWebView.setScrollY(0);
                    }
                }
            }, 200);
        }
    }

    /**
     * Reloads the comment page from scratch after a session change or a phone verification, so
     * scroll position and expanded content are not kept.
     */
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1823, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.customOnResume(sessionChanged);
        loadStoryCommentService();
    }

    public WebView getActivityWebView() {
        return this.mWebView;
    }

    /**
     * Maps the saved font size setting to one of three page scripts: 1 gives change.sizeS(), 3
     * gives change.sizeL(), and 2 or any other value keeps change.sizeM().
     */
    public void refreshFontSize() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1824, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String jsStr = "change.sizeM()";
        int fontSize = new ConfigurationManager(this).fontSize();
        if (fontSize == 1) {
            jsStr = "change.sizeS()";
        } else if (fontSize == 3) {
            jsStr = "change.sizeL()";
        }
        this.mWebView.evaluateJavascript(jsStr, null);
    }

    /**
     * Clears the page to about:blank first, so an old page or error is not shown while the new
     * load waits for Constant.DELAYMILLIS.
     */
    private void loadStoryCommentService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1825, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (this.mWebView != null) {
            this.mWebView.loadUrl("about:blank");
        }
        new Handler().postDelayed(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1834, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // The check covers an activity destroyed during the delay, which would otherwise
                // load into a cleared view.
                if (StoryCommentActivity.this.mWebView != null) {
                    // With no network the request is never sent; errorCode 1 makes webViewDidError
                    // show the internet error text.
                    if (SystemConfiguration.isNetworkAvailable(StoryCommentActivity.this)) {
                        // The URL is built from the "taleComment" action with topicId as its only
                        // parameter.
                        StoryCommentActivity.this.mWebView.loadUrl(RequestService.getWebUrlWithAct(StoryCommentActivity.this, "taleComment", ImmutableMap.of("topicId", Integer.valueOf(StoryCommentActivity.this.topicId))));
                    } else {
                        StoryCommentActivity.this.webViewDidError(null, 1);
                    }
                }
            }
        }, Constant.DELAYMILLIS);
    }

    public void onClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1826, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        switch (view.getId()) {
            case R.id.storyComment_refreshBtn:
                loadStoryCommentService();
                return;
            case R.id.storyComment_btn:
                // When CustomApplication reports a ReplyTopicActivity for assignActivity(1), the
                // tap does nothing; otherwise the phone check runs before any reply screen opens.
                if (!(CustomApplication.getInstance().assignActivity(1) instanceof ReplyTopicActivity)) {
                    this.authRequest = new SpecificRequest(this, this.QueueName).phoneAuthentication(this.authRequest, new SpecificRequest.SpecificRequestListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        public void specificRequestSuccess(Object successObject) {
                            if (PatchProxy.proxy(new Object[]{successObject}, this, changeQuickRedirect, false, 1835, new Class[]{Object.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            // The success object is cast to Boolean; true records mobileAuth, and
                            // the reply screen opens either way with postId 0, meaning a new
                            // comment rather than a quote.
                            if (((Boolean) successObject).booleanValue()) {
                                StoryCommentActivity.this.mobileAuth = true;
                            }
                            StoryCommentActivity.this.storyCommentPushReplyView(0);
                        }

                        public void specificRequestFail(String errorStr) {
                            if (!PatchProxy.proxy(new Object[]{errorStr}, this, changeQuickRedirect, false, 1836, new Class[]{String.class}, Void.TYPE).isSupported) {
                                // A failed check only shows the error text; no reply screen opens.
                                StoryCommentActivity.this.mToast.setToastTitle(errorStr);
                            }
                        }
                    });
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Stores postId before launching so onActivityResult can tell a new comment (0) from a quoted
     * one; topicType is always 3 here.
     */
    private void storyCommentPushReplyView(int postId) {
        if (PatchProxy.proxy(new Object[]{new Integer(postId)}, this, changeQuickRedirect, false, 1827, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.postId = postId;
        Bundle mBundle = new Bundle();
        mBundle.putInt("topicType", 3);
        mBundle.putInt("topicId", this.topicId);
        mBundle.putInt("boardId", this.boardId);
        mBundle.putInt("postId", this.postId);
        Intent mIntent = new Intent(this, ReplyTopicActivity.class);
        mIntent.putExtra("replyTopicInfo", mBundle);
        startActivityForResult(mIntent, 11);
    }

    public boolean enterLinkView(boolean isClick, String urlStr) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Byte(isClick ? (byte) 1 : (byte) 0), urlStr}, this, changeQuickRedirect, false, 1828, new Class[]{Boolean.TYPE, String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        // StartActivity decides what the link opens and returns a map; only an "act" of "quote" is
        // handled here.
        Map<String, Object> returnMap = StartActivity.startSomeOneActivity(this, urlStr, false, true);
        String actStr = (String) returnMap.get("act");
        if (actStr != null && actStr.equals("quote")) {
            int quotePostId = ((Integer) returnMap.get("postId")).intValue();
            // A quote link with postId 0 cannot be answered, so the user sees the quoteFail toast
            // instead of a reply screen.
            if (quotePostId != 0) {
                storyCommentPushReplyView(quotePostId);
            } else {
                this.mToast.setToastTitle(getString(R.string.quoteFail));
            }
        }
        // Always reports the link as handled, whatever the map held.
        return true;
    }

    public void webStart(String urlString) {
        if (PatchProxy.proxy(new Object[]{urlString}, this, changeQuickRedirect, false, 1829, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The checks avoid redundant visibility changes on repeated page starts.
        if (this.mBar.getVisibility() != View.VISIBLE) {
            this.mBar.setVisibility(View.VISIBLE);
        }
        if (this.refreshBtn.getVisibility() != View.GONE) {
            this.refreshBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the progress bar; the refresh button stays as webStart left it.
     */
    public void webViewDidFinish(String urlString, String title) {
        if (PatchProxy.proxy(new Object[]{urlString, title}, this, changeQuickRedirect, false, 1830, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (this.mBar.getVisibility() != View.GONE) {
            this.mBar.setVisibility(View.GONE);
        }
    }

    public void webViewDidError(String description, int errorCode) {
        if (PatchProxy.proxy(new Object[]{description, new Integer(errorCode)}, this, changeQuickRedirect, false, 1831, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (this.mBar.getVisibility() != View.GONE) {
            this.mBar.setVisibility(View.GONE);
        }
        // A description from the client is shown as is; without one the code picks the text: 1
        // gives the internet error, 3 the pastDue error, any other code the service error.
        String errorStr = description;
        if (errorStr == null) {
            if (errorCode == 1) {
                errorStr = getString(R.string.volley_error_internet);
            } else if (errorCode == 3) {
                errorStr = getString(R.string.volley_error_pastDue);
            } else {
                errorStr = getString(R.string.volley_error_service);
            }
        }
        // setRefreshText puts the error message on the refresh button, and tapping it calls
        // loadStoryCommentService again.
        this.refreshBtn.setRefreshText(errorStr);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.proxy(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 1832, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // 11 matches the request code used in storyCommentPushReplyView. A
        // cancelled reply or another request leaves the page untouched.
        if (resultCode == RESULT_OK && requestCode == 11) {
            String javascriptStr;
            // For a new comment the page gets GetComment(topicId, id) using the postId returned by
            // the reply screen, or 0 if absent; for a quote it gets newGetComment(topicId,
            // quotedPostId). For example topicId 42 and returned postId 7 give "GetComment(42,7)".
            if (this.postId == 0) {
                javascriptStr = "GetComment(" + this.topicId + "," + data.getIntExtra("postId", 0) + ")";
            } else {
                javascriptStr = "newGetComment(" + this.topicId + "," + this.postId + ")";
            }
            this.mWebView.evaluateJavascript(javascriptStr, null);
        }
    }
}
