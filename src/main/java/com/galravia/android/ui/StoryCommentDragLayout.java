/*
 * Shows a topic's story comments in a web view inside a drag-out panel hosted by a DetailActivity.
 * storyCommentInitialize must be called before the panel is dragged, because it sets the request
 * queue name and arms a one-time page load. That load starts the first time the drag offset passes
 * 0.4, and CustomWebViewClient callbacks then toggle the progress bar and refresh button. The
 * comment button and "quote" links open ReplyTopicActivity with request code 15, and the host
 * feeds the result back through onActivityResult. Closing the panel cancels requests on the queue.
 */
package com.galravia.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.ui.topic.ReplyTopicActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.yanxuwen.mydrawer.BaseDragLayout;

import java.util.Map;

public class StoryCommentDragLayout extends BaseDragLayout implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {

    /**
     * Tag for this panel's network requests. It stays null until storyCommentInitialize runs, and
     * it is used both for cancelling and for SpecificRequest.
     */
    private String QueueName;
    private int topicId;
    private int boardId;
    /**
     * Post being replied to when the reply screen was last opened, where 0 means a reply to the
     * whole topic; onActivityResult reads it to pick the script.
     */
    private int postId;
    /**
     * Horizontal limit in pixels, equal to 40dp, that onInterceptTouchEvent uses to split move
     * events.
     */
    private float divideX;
    /**
     * Armed by storyCommentInitialize and cleared on the first large drag offset, so the page
     * loads once per initialization.
     */
    private boolean firsLoadWebView;
    private DetailActivity detailActivity;
    private ImageView coverIv;
    private Button commentBtn;
    private RelativeLayout rootView;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private CustomWebView mWebView;
    private CustomToast mToast;
    /**
     * Last phone-authentication request; it is handed back to phoneAuthentication on the next tap
     * and cancelled when the activity pauses.
     */
    private CustomRequest authRequest;


    public StoryCommentDragLayout(Context context) {
        super(context);
        // Each constructor casts the context, so the view can only be inflated by a
        // DetailActivity; any other context throws ClassCastException.
        detailActivity=(DetailActivity)context;
    }

    public StoryCommentDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        detailActivity=(DetailActivity)context;
    }

    public StoryCommentDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        detailActivity=(DetailActivity)context;
    }

    @Override
    public void onViewStatus(boolean isOpen) {
        // On close, pending requests tagged with QueueName are dropped.
        if (!isOpen) {
            final CustomApplication mApplication = CustomApplication.getInstance();
            mApplication.cancelPendingRequests(QueueName);
        }
    }

    @Override
    public void onViewOffset(float offset) {
        // The cover dims in proportion to the drag, so an offset of 0.5 gives alpha 0.3.
        coverIv.setAlpha(0.6f*offset);
        // The page is loaded lazily, once the panel is well past the 0.4 mark, rather than at
        // initialization.
        if (firsLoadWebView && offset > 0.4f) {
            firsLoadWebView=false;
            loadStoryCommentLayoutWebView();
        }
    }

    public void storyCommentInitialize(int topicId, int boardId) {
        this.topicId = topicId;
        this.boardId = boardId;
        QueueName = "layout_storyComment_queue";
        firsLoadWebView=true;
    }

    @Override
    public void initView() {
        divideX= SystemConfiguration.dip2px(detailActivity,40);
        rootView = (RelativeLayout) findViewById(R.id.layout_storyComment_rl);
        setContentView(rootView);
        coverIv = (ImageView) findViewById(R.id.layout_storyComment_coverIv);


        final RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_layout);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        // Navigation bar height comes from MainActivity's static value; the web view's top margin
        // below uses the same value, so the page starts under the bar.
        navParams.height = MainActivity.navigationHeight;
        navLayout.setOnClickListener(this);

        rootView.setClipChildren(false);
        View navShadowView = findViewById(R.id.nav_shadow);
        // shadow below the navigation bar
        final Drawable navShadowDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000,0,Gravity.TOP);
        navShadowView.setBackgroundDrawable(navShadowDrawable);
        // Keeps the bar drawn above the web view that sits beneath it.
        navLayout.bringToFront();

        ImageButton backBtn = (ImageButton) findViewById(R.id.nav_backBtn);
        backBtn.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.nav_titleTv);
        titleTv.setText(detailActivity.getResources().getString(R.string.storyComment));

        ImageButton rightBtn = (ImageButton) findViewById(R.id.nav_rightBtn);
        navLayout.removeView(rightBtn);

        mWebView = (CustomWebView) findViewById(R.id.layout_storyComment_webView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        params.topMargin = MainActivity.navigationHeight;

        // Returning true consumes long presses, so the web view's default long-press handling does
        // not run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The client reports page events and link taps back through this panel's listener methods.
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        commentBtn = (Button) findViewById(R.id.layout_storyComment_btn);
        commentBtn.setOnClickListener(this);

        refreshBtn = (CustomRefreshButton) findViewById(R.id.layout_storyComment_refreshBtn);
        refreshBtn.setOnClickListener(this);

        mBar = (ProgressBar) findViewById(R.id.layout_storyComment_bar);

        View bottomShadow = findViewById(R.id.layout_storyComment_shadow);
        // shadow above the bottom bar
        final Drawable bottomShadowDrawable = ScrimUtil.makeCubicGradientScrimDrawable(
                0xff000000, 0, Gravity.BOTTOM);
        bottomShadow.setBackgroundDrawable(bottomShadowDrawable);
        mToast = (CustomToast) findViewById(R.id.layout_storyComment_toast);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mToast.getLayoutParams();
        // Places the toast at 35% of the view height.
        lp.topMargin = (int) (SystemConfiguration.getViewHeight(detailActivity) * 0.35f);
        boolean isNight = NightModelUtil.getInstance().isNightModel();   //获取设置文件是否设置夜间模式
        // Passes false for the web view because no page has been loaded yet.
        storyCommentLayoutNightModel(isNight, false);
    }

    /**
     * Views are looked up again on each call, so this can run any time after initView. The webView
     * flag decides whether the page's own theme switches too.
     */
    public void storyCommentLayoutNightModel(boolean isNight, boolean webView) {
        final Resources mResources = getResources();

        RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_layout);
        ImageButton backBtn = (ImageButton) findViewById(R.id.nav_backBtn);
        TextView titleTv = (TextView) findViewById(R.id.nav_titleTv);
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.layout_storyComment_bottom);

        Drawable mDrawable;
        if (isNight) {
            rootView.setBackgroundColor(mResources.getColor(R.color.view_bg_n));
            navLayout.setBackgroundColor(mResources.getColor(R.color.nav_bg_n));
            backBtn.setImageDrawable(mResources.getDrawable(R.mipmap.nav_back_n));
            backBtn.setAlpha(0.6f);
            titleTv.setTextColor(mResources.getColor(R.color.color_c));
            titleTv.setAlpha(0.6f);
            bottomLayout.setBackgroundColor(mResources.getColor(R.color.nav_bg_n));

            commentBtn.setBackground(mResources.getDrawable(R.drawable.stroke_reply_n));
            commentBtn.setTextColor(Color.rgb(141, 145, 149));
            mDrawable = mResources.getDrawable(R.mipmap.reply_icon_n);
        } else {
            rootView.setBackgroundColor(mResources.getColor(R.color.view_bg_d));
            navLayout.setBackgroundColor(mResources.getColor(R.color.nav_bg_d));
            backBtn.setImageDrawable(mResources.getDrawable(R.mipmap.nav_back_d));
            backBtn.setAlpha(1f);
            titleTv.setTextColor(mResources.getColor(R.color.color_3));
            titleTv.setAlpha(1f);
            bottomLayout.setBackgroundColor(mResources.getColor(R.color.nav_bg_d));
            commentBtn.setBackground(mResources.getDrawable(R.drawable.stroke_reply_d));
            commentBtn.setTextColor(mResources.getColor(R.color.color_9));
            mDrawable = mResources.getDrawable(R.mipmap.reply_icon_d);
        }
        // setCompoundDrawables uses the drawable's bounds as they are, so without explicit bounds
        // the icon would have zero size.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        commentBtn.setCompoundDrawables(mDrawable, null, null, null);
        // The refresh button themes itself and the progress bar.
        refreshBtn.refreshBtnNightModel(mBar);

        if (webView) {
            mWebView.setCustomWebNightModel(isNight);
        }

    }

    public CustomWebView storyCommentDragLayoutWebView() {
        return mWebView;
    }

    /**
     * Maps the stored font size setting to a page script: 1 gives small, 3 gives large, and any
     * other value gives medium.
     */
    public void refreshFontSize() {
        ConfigurationManager cManager = new ConfigurationManager(detailActivity);
        String jsStr = "change.sizeM()";
        int fontSize = cManager.fontSize();
        if (fontSize == 1) {
            jsStr = "change.sizeS()";
        } else if (fontSize == 3) {
            jsStr = "change.sizeL()";
        }
        mWebView.evaluateJavascript(jsStr , null);
    }

    /**
     * The page is cleared to about:blank first so old content is not shown, and the real URL is
     * loaded after Constant.DELAYMILLIS. The inner null check covers activityOnDestroy running
     * during that delay.
     */
    public void loadStoryCommentLayoutWebView() {
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    if (SystemConfiguration.isNetworkAvailable(detailActivity)) {
                        Map infoMap = ImmutableMap.of("topicId", topicId);
                        String webUrl = RequestService.getWebUrlWithAct(detailActivity, "taleComment", infoMap);
                        mWebView.loadUrl(webUrl);
                    } else {
                        // Offline, errorType 1 is reported, which webViewDidError turns into the
                        // internet-error text on the refresh button.
                        webViewDidError(null, 1);
                    }
                }
            }
        }, Constant.DELAYMILLIS);
    }

    public void activityOnPause() {
        // Cancels the outstanding authentication request so its callback does not arrive while the
        // activity is paused.
        Tools.cancelRequest(authRequest);
    }

    public void activityOnDestroy() {
        // Exceptions from clearing are swallowed, and the field is nulled so runnables already
        // posted skip their work.
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        int btnId=view.getId();
        // A tap on the navigation bar scrolls the page back to the top after 200 ms; the reference
        // is checked again because it may be nulled in between.
        if (btnId == R.id.nav_layout) {
            if (mWebView != null) {
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) mWebView.setScrollY(0);
                    }
                }, 200);
            }
        } else if (btnId == R.id.nav_backBtn) {
            close();
        }else if (btnId == R.id.layout_storyComment_refreshBtn) {
            loadStoryCommentLayoutWebView();
        }else if (btnId == R.id.layout_storyComment_btn) {
            // Authentication starts only if the activity returned by assignActivity(1) is not a
            // ReplyTopicActivity. On success, a reply to the whole topic opens with postId 0; on
            // failure, the message appears in the panel's toast.
            Activity topActivity = CustomApplication.getInstance().assignActivity(1);
            if (!(topActivity instanceof ReplyTopicActivity)) {
                SpecificRequest sRequest = new SpecificRequest(detailActivity, QueueName);
                authRequest = sRequest.phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {
                    @Override
                    public void specificRequestSuccess(Object object) {
                        storyCommentLayoutPushReplyView(0);
                    }

                    @Override
                    public void specificRequestFail(String message) {
                        mToast.setToastTitle(message);
                    }
                });
            }
        }
    }

    /**
     * Records postId before launching so the later onActivityResult call knows which case applies.
     * The host must forward results for request code 15.
     */
    private void storyCommentLayoutPushReplyView(int postId) {
        this.postId = postId;
        Bundle mBundle = new Bundle();
        mBundle.putInt("topicType", 3);
        mBundle.putInt("topicId", topicId);
        mBundle.putInt("boardId", boardId);
        mBundle.putInt("postId", this.postId);

        Intent mIntent = new Intent(detailActivity, ReplyTopicActivity.class);
        mIntent.putExtra("replyTopicInfo", mBundle);
        detailActivity.startActivityForResult(mIntent, 15);
    }

    @Override
    public boolean enterLinkView(boolean isClick, String urlString) {
        // Every link is reported as handled. startSomeOneActivity interprets the URL, and only act
        // "quote" is acted on here: a nonzero postId opens a reply quoting that post, and 0 shows
        // the quoteFail toast.
        Map<String, Object> returnMap = StartActivity.startSomeOneActivity(detailActivity, urlString, false, true);
        String actStr = (String) returnMap.get("act");
        if (actStr != null) {
            if (actStr.equals("quote")) {
                int mPostId = (int) returnMap.get("postId");
                if (mPostId != 0) {
                    storyCommentLayoutPushReplyView(mPostId);
                } else {
                    mToast.setToastTitle(detailActivity.getResources().getString(R.string.quoteFail));
                }
            }
        }
        return true;
    }

    @Override
    public void webStart(String urlString) {
        // Page start shows the spinner and hides the refresh button; the visibility checks avoid
        // redundant updates.
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidFinish(String urlString, String title) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidError(String description, int errorType) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        // When no description is given, the text comes from errorType: 1 gives the internet error,
        // 3 the past-due error, and anything else the service error.
        if (description == null) {
            int failMsgId;
            if (errorType == 1) {
                failMsgId = R.string.volley_error_internet;
            } else if (errorType == 3) {
                failMsgId = R.string.volley_error_pastDue;
            } else {
                failMsgId = R.string.volley_error_service;
            }
            description = detailActivity.getString(failMsgId);
        }
        // The refresh button shows the message, and its click reloads the page.
        refreshBtn.setRefreshText(description);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Move events to the right of divideX reach the drag logic as a copied ACTION_CANCEL, so
        // only moves within the left strip can drive it. For example, if divideX is 120 px, a move
        // at x=200 is seen as a cancel.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && divideX<event.getX()) {
            final MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            return super.onInterceptTouchEvent(cancel);
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * For a topic reply (stored postId 0) the returned id is used, so topicId 12 with result 88
     * runs "GetComment(12,88)". For a quote reply, newGetComment uses the stored quoted post and
     * ignores the argument.
     */
    public void onActivityResult(int mPostId) {
        String jsStr;
        if (postId == 0) {
            jsStr = "GetComment(" + topicId + "," + mPostId + ")";
        } else {
            jsStr = "newGetComment(" + topicId + "," + postId + ")";
        }
        mWebView.evaluateJavascript(jsStr, null);
    }
}
