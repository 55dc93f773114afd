/*
 * Shows one forum topic inside a web fragment and builds native controls around it: a row of
 * navigation buttons (more/share, poster, WEIXIN, wave, root) and a bottom bar (reply, collect,
 * page or comment button, bookmark, look-all). Startup reads the intent extras and lays out the
 * fixed views; then delayTopicInfoService blanks the page and, after a delay, topicInfoService
 * fetches the topic. A successful response stores topicModel, builds the type-specific navigation
 * once (an enabled moreBtn marks it as built), redraws the bottom bar for the topic type and loads
 * that type's web URL. Collect, bookmark, wave and share calls each keep their pending request in
 * a field, so a newer call cancels the older one. Reply, edit and post screens report back through
 * onActivityResult or DetailEvent messages, and most of those paths end in another delayed info
 * fetch.
 */
package com.galravia.android.ui.topic;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.EditModel;
import com.galravia.android.model.TopicModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.DatabaseHelper;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.ContactActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ReportActivity;
import com.galravia.android.ui.StoryCommentDragLayout;
import com.galravia.android.ui.fragment.GuideFragment;
import com.galravia.android.ui.fragment.PosterFragment;
import com.galravia.android.ui.fragment.SelectParagraphFragment;
import com.galravia.android.ui.fragment.TopicDetailFragment;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.EventBus.DetailEvent;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.DetailMoreDialog;
import com.galravia.android.widget.custom_dialog.ReadSetDialog;
import com.galravia.android.widget.custom_dialog.SelectPageDialog;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yanxuwen.mydrawer.BaseDragLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 详情页面
 */
public class DetailActivity extends BaseActivity implements SelectPageDialog.SelectPageListener,
        DetailMoreDialog.DetailMoreShareListener {
    /**
     * 帖子id
     */
    private int topicId;
    /**
     * 楼主id
     */
    private int posterId;
    /**
     * 指定页
     */
    private int appointPage;
    /**
     * 需要定位的楼层id
     */
    private int floorId;
    /**
     * 广告Id
     */
    private int adId;
    /**
     * 话题带有的仙贝
     */
    private int containGold;

    /**
     * Parent of every bottom-bar button; customOnResume and manageLookAll hide all of its
     * children, and initBottomView and setReplyBtnValue make them visible again once fresh topic
     * data arrives.
     */
    private RelativeLayout bottomRl;
    private Button functionBtn;
    private ImageButton collectBtn;
    private TextView collectTv;
    private ImageButton bookMarkBtn;
    private ImageButton lookAllBtn;
    /**
     * Shown with the server's error text by topicInfoFail and hidden again by each
     * topicInfoService call; clicking it runs delayTopicInfoService.
     */
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;

    private Button replyBtn;
    private Button posterBtn;
    private Button weChatBtn;
    private Button waveBtn;
    private Button rootBtn;
    private ImageButton paragraphBtn;
    private ImageButton addParagraphBtn;
    /**
     * Touch state for dragging paragraphBtn: downY is the raw Y at ACTION_DOWN, lastY is the last
     * Y that was applied, and isMoving tells the touch listener whether to consume ACTION_UP so
     * that a drag does not also count as a click.
     */
    private float downY;
    private float lastY;
    private boolean isMoving;

    /**
     * Web fragment declared in the layout; it is never replaced, so every JavaScript call and URL
     * load goes through this one instance.
     */
    private TopicDetailFragment webFragment;
    private SelectParagraphFragment selectParagraphFragment;

    /**
     * Stays null until the first successful topic-info response; the click handlers, dialogs and
     * the reply, edit and share paths all read it, so they only work after that response.
     */
    private TopicModel topicModel;
    //是否收藏（0未知，1未收藏，2已收藏）
    private int collectStatus;
    //飘一飘开关状态（0未知，1关闭，2开启）
    private int waveStatus;
    //已添加书签的页码
    private List<Integer> bookMarkArr;

    /**
     * Its enabled state also serves as a flag: addNavButton creates it disabled, and
     * initNavigationView enables it, so topicInfoService builds the type-specific navigation only
     * on the first successful response.
     */
    private Button moreBtn;
    private DetailMoreDialog moreDialog;
    //弹出选择页dialog
    private SelectPageDialog selectPageDialog;
    //弹出阅读设置的dialog
    private ReadSetDialog readSetDialog;
    private CustomDialog goldConsumeDialog;
    private CustomDialog discussDialog;

    private StoryCommentDragLayout storyCommentDragLayout;

    private CustomToast mToast;

    /**
     * One field per request slot, so each new call cancels the request still pending in the same
     * slot. authRequest is shared by the phone check and the edit-info fetch, and functionRequest
     * by topic deletion, the gold-cost check and the change-to-discussion call. onPause cancels
     * only authRequest, functionRequest, shareRequest and exchangeRequest.
     */
    private CustomRequest authRequest;
    private CustomRequest waveRequest;
    private CustomRequest infoRequest;
    private CustomRequest functionRequest;
    private CustomRequest collectRequest;
    private CustomRequest bookMarkRequest;
    private CustomRequest shareRequest;
    private CustomRequest exchangeRequest;

    /**
     * Reads the launch extras: a missing appointPage becomes page 1, and every other missing value
     * becomes 0, which later code reads as "not set" (no poster filter, no floor to jump to). The
     * topic is recorded as read in the local database as soon as the screen opens.
     */
    private void initialize() {
        Intent mIntent = getIntent();
        topicId = mIntent.getIntExtra("topicId", 0);
        posterId = mIntent.getIntExtra("posterId", 0);
        appointPage = mIntent.getIntExtra("appointPage", 1);
        floorId = mIntent.getIntExtra("floorId", 0);
        adId = mIntent.getIntExtra("adId", 0);
        containGold = mIntent.getIntExtra("containGold", 0);

        collectStatus = 0;
        waveStatus = 0;
        bookMarkArr = new ArrayList<>();

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        dbHelper.addReadTopic(topicId);
    }

    /**
     * initView must run before nightModel, because nightModel styles replyBtn, posterBtn and
     * bottomRl. addToastView needs rootView, which initDetailNavigation assigns during initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        initialize();
        initView();
        nightModel(false);
        mToast = addToastView(rootView);
        //开始请求网络数据
        delayTopicInfoService();
    }

    /**
     * Registration here is paired with unregistering in onStop, so DetailEvent messages reach this
     * screen only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        //注册消息接收
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Tools mTools = new Tools();
        mTools.closeActivityKeyboard(this);
    }

    /**
     * The info, collect, bookmark and wave requests are left running, so their responses can still
     * update the views when the user comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        Tools.cancelRequest(authRequest);
        Tools.cancelRequest(functionRequest);
        Tools.cancelRequest(shareRequest);
        Tools.cancelRequest(exchangeRequest);
        if (storyCommentDragLayout != null) {
            storyCommentDragLayout.activityOnPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the share SDK's hold on this activity; the comment drawer is then told that the
        // activity is being destroyed.
        UMShareAPI.get(this).release();
        if (storyCommentDragLayout != null) {
            storyCommentDragLayout.activityOnDestroy();
        }
    }

    /**
     * Builds the fixed views from the layout: the navigation row first, then the web fragment
     * pushed down by the navigation height, and then the bottom bar, refresh button and comment
     * drawer.
     */
    @Override
    public void initView() {
        super.initView();
        QueueName = "detail_queue";
        initDetailNavigation();

        webFragment = (TopicDetailFragment) getFragmentManager().findFragmentById(R.id.topicDetail_fragment);
        RelativeLayout.LayoutParams fragmentParams = (RelativeLayout.LayoutParams) webFragment.getView()
                .getLayoutParams();
        // Shifts the web content down by MainActivity.navigationHeight so that it starts below the
        // navigation row and is not covered by it.
        fragmentParams.topMargin = MainActivity.navigationHeight;

        FrameLayout videoView = (FrameLayout) findViewById(R.id.topicDetail_video);
        // Gives the fragment a full-screen container that it can use for video playback.
        webFragment.setTopicVideoFullView(videoView);

        bottomRl = (RelativeLayout) findViewById(R.id.topicDetail_bottom);

        replyBtn = (Button) findViewById(R.id.topicDetail_reply);
        replyBtn.setOnClickListener(new onTopicDetailListener());

        collectBtn = (ImageButton) findViewById(R.id.topicDetail_collect);
        collectBtn.setOnClickListener(new onTopicDetailListener());
        collectTv = (TextView) findViewById(R.id.topicDetail_collectTv);

        View shadowView = findViewById(R.id.topicDetail_shadow);
        // A black-to-transparent cubic gradient anchored at the bottom, drawn as a shadow over the
        // bottom area.
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, Gravity.BOTTOM);
        shadowView.setBackgroundDrawable(mDrawable);

        refreshBtn = (CustomRefreshButton) findViewById(R.id.topicDetail_refreshBtn);
        refreshBtn.setOnClickListener(new onTopicDetailListener());
        mBar = (ProgressBar) findViewById(R.id.topicDetail_bar);

        storyCommentDragLayout = (StoryCommentDragLayout) findViewById(R.id.topicDetail_storyComment);
        // Sliding stays off until initNavigationView learns that the topic is type 3; for every
        // other type the drawer is removed.
        storyCommentDragLayout.setSlideable(false);
    }

    /**
     * Applies day or night colours and icons to every native control that currently exists.
     * modeChanged is false for the first styling in onCreate and true when the user switches mode;
     * only then are open dialogs, the paragraph panel, the comment drawer and the web page
     * restyled as well.
     */
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        Resources mResources = getResources();
        boolean isNightModel = nightModelUtil.isNightModel();
        int textColor;
        int drawableId;

        // A null reply background means setReplyBtnValue has restyled the button as plain "my
        // answer" text, so only the text colour changes and the outlined background is not put
        // back.
        Drawable replyBgDrawable = replyBtn.getBackground();
        if (isNightModel) {
            drawableId = R.mipmap.detail_poster_n;
            bottomRl.setBackgroundColor(mResources.getColor(R.color.nav_bg_n));
            if (replyBgDrawable == null) {
                textColor = Color.rgb(102, 102, 102);
            } else {
                replyBtn.setBackground(mResources.getDrawable(R.drawable.stroke_reply_n));
                textColor = Color.rgb(141, 145, 149);
            }
        } else {
            drawableId = R.mipmap.detail_poster_d;
            bottomRl.setBackgroundColor(mResources.getColor(R.color.nav_bg_d));
            if (replyBgDrawable == null) {
                textColor = Color.rgb(198, 198, 198);
            } else {
                replyBtn.setBackground(mResources.getDrawable(R.drawable.stroke_reply_d));
                textColor = Color.rgb(153, 153, 153);
            }
        }
        Drawable mDrawable = mResources.getDrawable(drawableId);
        // The poster icon's width is reused as the square size for the wave, WEIXIN and root icons
        // so that all navigation icons match.
        int mBound = mDrawable.getMinimumWidth();
        mDrawable.setBounds(0, 0, mBound, mBound);
        posterBtn.setCompoundDrawables(null, mDrawable, null, null);
        // waveBtn and weChatBtn are created together and only when WEIXIN is installed, so
        // checking one of them covers both.
        if (waveBtn != null) {
            int weChatId;
            if (isNightModel) {
                drawableId = R.mipmap.detail_wave_n;
                weChatId = R.mipmap.detail_wechat_n;
            } else {
                drawableId = R.mipmap.detail_wave_d;
                weChatId = R.mipmap.detail_wechat_d;
            }
            mDrawable = mResources.getDrawable(drawableId);
            mDrawable.setBounds(0, 0, mBound, mBound);
            waveBtn.setCompoundDrawables(null, mDrawable, null, null);
            mDrawable = mResources.getDrawable(weChatId);
            mDrawable.setBounds(0, 0, mBound, mBound);
            weChatBtn.setCompoundDrawables(null, mDrawable, null, null);
        }
        if (rootBtn != null) {
            if (isNightModel) {
                drawableId = R.mipmap.detail_root_n;
            } else {
                drawableId = R.mipmap.detail_root_d;
            }
            mDrawable = mResources.getDrawable(drawableId);
            mDrawable.setBounds(0, 0, mBound, mBound);
            rootBtn.setCompoundDrawables(null, mDrawable, null, null);
        }
        replyBtn.setTextColor(textColor);
        // The left icon is swapped only if setReplyBtnValue already placed one; status 2 or 3 uses
        // the lock icon, the same rule setReplyBtnValue follows.
        if (replyBgDrawable != null) {
            Drawable leftDrawable = replyBtn.getCompoundDrawables()[0];
            if (leftDrawable != null) {
                if (isNightModel) {
                    drawableId = R.mipmap.reply_icon_n;
                } else {
                    drawableId = R.mipmap.reply_icon_d;
                }
                // topicModel is read here, so this branch depends on a topic having been loaded;
                // the reply icon only exists after that.
                int mStatus = topicModel.getStatus();
                if (mStatus == 2 || mStatus == 3) {
                    if (isNightModel) {
                        drawableId = R.mipmap.lock_n;
                    } else {
                        drawableId = R.mipmap.lock_d;
                    }
                }
                leftDrawable = mResources.getDrawable(drawableId);
                mBound = leftDrawable.getMinimumWidth();
                leftDrawable.setBounds(0, 0, mBound, mBound);
                replyBtn.setCompoundDrawables(leftDrawable, null, null, null);
            }
        }
        initCollectBtnValue(mResources);
        if (lookAllBtn != null) {
            initLookAllBtnValue(mResources);
        }
        if (bookMarkBtn != null) {
            initBookMarkBtnValue(mResources);
        }

        // For type 3 the comment icon goes on the left of the text. For paged topics the page
        // arrow goes on the right, and only when there is more than one page, which matches what
        // initBottomView sets up.
        if (functionBtn != null) {
            if (isNightModel) {
                textColor = 198;
            } else {
                textColor = 85;
            }
            functionBtn.setTextColor(Color.rgb(textColor, textColor, textColor));
            boolean isDrawableRight;
            drawableId = 0;
            if (topicModel.getTopicType() == 3) {
                isDrawableRight = true;
            } else {
                isDrawableRight = false;
            }
            if (isDrawableRight) {
                if (isNightModel) {
                    drawableId = R.mipmap.comment_icon_n;
                } else {
                    drawableId = R.mipmap.comment_icon_d;
                }
            } else if (topicModel.getCountPage() != 1) {
                if (isNightModel) {
                    drawableId = R.mipmap.detail_page_icon_n;
                } else {
                    drawableId = R.mipmap.detail_page_icon_d;
                }
            }
            if (drawableId != 0) {
                mDrawable = mResources.getDrawable(drawableId);
                mBound = mDrawable.getMinimumWidth();
                mDrawable.setBounds(0, 0, mBound, mBound);
                if (isDrawableRight) {
                    functionBtn.setCompoundDrawables(mDrawable, null, null, null);
                } else {
                    functionBtn.setCompoundDrawables(null, null, mDrawable, null);
                }
            }
        }
        if (paragraphBtn != null) {
            if (isNightModel) {
                drawableId = R.mipmap.detail_paragraph_n;
            } else {
                drawableId = R.mipmap.detail_paragraph_d;
            }
            mDrawable = mResources.getDrawable(drawableId);
            paragraphBtn.setImageDrawable(mDrawable);
            // The panel needs an explicit restyle only on a mode change; when it is first built,
            // it styles itself.
            if (modeChanged) {
                selectParagraphFragment.selectParagraphNightModel(isNightModel, true);
            }
        }
        refreshBtn.refreshBtnNightModel(mBar);
        if (modeChanged) {
            if (moreDialog != null) {
                moreDialog.detailMoreNightModel(isNightModel);
            }
            if (readSetDialog != null) {
                readSetDialog.readSetNightModel(isNightModel);
            }
            if (selectPageDialog != null) {
                selectPageDialog.selectPageNightModel();
            }
            if (storyCommentDragLayout != null) {
                storyCommentDragLayout.storyCommentLayoutNightModel(isNightModel, true);
            }
            // Restyles the web page in the fragment; false as the first argument keeps this a
            // colour-only change, unlike refreshFontSize, which passes true.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webFragment.changeTopicStyle(false, isNightModel);
                }
            });
        }
    }

    /**
     * collectStatus 2 (collected) uses the same highlighted icon in both modes; 0 (unknown) and 1
     * (not collected) use the plain icon for the current mode.
     */
    private void initCollectBtnValue(Resources resources) {
        int drawableId;
        if (collectStatus == 2) {
            drawableId = R.mipmap.detail_collect_s;
        } else {
            if (nightModelUtil.isNightModel()) {
                drawableId = R.mipmap.detail_collect_n_n;
            } else {
                drawableId = R.mipmap.detail_collect_n_d;
            }
        }
        collectBtn.setImageDrawable(resources.getDrawable(drawableId));
    }

    /**
     * Bookmarks are kept per page number; the button is highlighted when the page being shown is
     * in bookMarkArr.
     */
    private void initBookMarkBtnValue(Resources resources) {
        boolean isNightModel = nightModelUtil.isNightModel();
        Integer page = appointPage;
        boolean isMark = bookMarkArr.contains(page);
        int drawableId;
        if (isNightModel) {
            if (isMark) {
                drawableId = R.mipmap.detail_bookmark_s_n;
            } else {
                drawableId = R.mipmap.detail_bookmark_n_n;
            }
        } else {
            if (isMark) {
                drawableId = R.mipmap.detail_bookmark_s_d;
            } else {
                drawableId = R.mipmap.detail_bookmark_n_d;
            }
        }
        bookMarkBtn.setImageDrawable(resources.getDrawable(drawableId));
    }

    /**
     * A non-zero posterId means only one poster's floors are being shown, so the button uses its
     * highlighted icon.
     */
    private void initLookAllBtnValue(Resources resources) {
        int drawableId;
        if (posterId == 0) {
            if (nightModelUtil.isNightModel()) {
                drawableId = R.mipmap.detail_lookall_n_n;
            } else {
                drawableId = R.mipmap.detail_lookall_n_d;
            }
        } else {
            drawableId = R.mipmap.detail_lookall_s;
        }
        lookAllBtn.setImageDrawable(resources.getDrawable(drawableId));
    }

    /**
     * Tapping the navigation bar scrolls the topic page back to the top.
     */
    @Override
    public void navigationClickListener() {
        webFragment.detailScrollToTop();
    }

    /**
     * When the login session has changed, every state that depends on the user is reset:
     * collectStatus goes back to 0 so topicInfoService checks it again, bookmarks are cleared, the
     * bottom buttons are hidden until initBottomView shows them, the owner-only add-paragraph
     * button is removed, and open dialogs are closed. Every call, whether or not the session
     * changed, drops the floor anchor and reloads the topic.
     */
    @Override
    public void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        if (sessionChanged) {
            Tools.cancelRequest(collectRequest);
            collectStatus = 0;
            Tools.cancelRequest(bookMarkRequest);
            bookMarkArr.clear();

            for (int i = 0; i < bottomRl.getChildCount(); i++) {
                bottomRl.getChildAt(i).setVisibility(View.INVISIBLE);
            }

            if (paragraphBtn != null) {
                paragraphBtn.setVisibility(View.INVISIBLE);
                // Hiding the panel's add state here lets initBottomView reset it from the new
                // user's ownership when paragraphBtn becomes visible again.
                selectParagraphFragment.setAddParagraphState(false);
            }
            if (addParagraphBtn != null) {
                // The button is removed and set to null so that initBottomView creates it again
                // only if the newly logged-in user owns the topic.
                rootView.removeView(addParagraphBtn);
                addParagraphBtn = null;
            }

            if (moreDialog != null) {
                if (moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
            }
            if (goldConsumeDialog != null) {
                if (goldConsumeDialog.isShowing()) {
                    goldConsumeDialog.dismiss();
                }
            }
            if (discussDialog != null) {
                if (discussDialog.isShowing()) {
                    discussDialog.dismiss();
                }
            }
            if (storyCommentDragLayout != null) {
                storyCommentDragLayout.loadStoryCommentLayoutWebView();
            }
        }
        floorId = 0;
        delayTopicInfoService();
    }

    /**
     * While the story comment drawer is open, its web view is the active one; otherwise the topic
     * web view is returned.
     */
    @Override
    public WebView getActivityWebView() {
        CustomWebView mWebView;
        if (storyCommentDragLayout != null && storyCommentDragLayout.isOpen()) {
            mWebView = storyCommentDragLayout.storyCommentDragLayoutWebView();
        } else {
            mWebView = webFragment.getTopicDetailWebView();
        }
        return mWebView;
    }

    /**
     * Passing true asks the fragment to restyle for text size; the comment drawer, when present,
     * updates its own text.
     */
    public void refreshFontSize() {
        webFragment.changeTopicStyle(true, false);
        if (storyCommentDragLayout != null) {
            storyCommentDragLayout.refreshFontSize();
        }
    }

    /**
     * Sets up the navigation row. The title is removed to make room, and buttons are added
     * right-aligned, each moved left by its slot in addNavButton. WEIXIN and wave buttons exist
     * only when the WEIXIN client is installed.
     */
    private void initDetailNavigation() {
        rootView = (RelativeLayout) findViewById(R.id.topicDetail_layout);
        rootView.setMinimumWidth(SystemConfiguration.getScreenWidth(this));

        navLayout.removeView(titleTv);
        setNavStyle(false, true);


        Resources mResources = getResources();
        //按钮的宽度
        int btnWidth = (int) mResources.getDimension(R.dimen.button_width);
        // The dimension is converted from pixels because Button.setTextSize(float) treats its
        // value as scaled pixels.
        int textSize = SystemConfiguration.px2dip(this, mResources.getDimension(R.dimen.textSize_11));

        moreBtn = addNavButton(0, btnWidth, textSize);
        Drawable mDrawable = mResources.getDrawable(R.mipmap.detail_more_btn);
        int mBound = mDrawable.getMinimumWidth();
        mDrawable.setBounds(0, 0, mBound, mBound);
        moreBtn.setCompoundDrawables(null, mDrawable, null, null);
        posterBtn = addNavButton(1, btnWidth, textSize);
        boolean isInstallWX = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN);
        if (isInstallWX) {
            weChatBtn = addNavButton(2, btnWidth, textSize);
            waveBtn = addNavButton(3, btnWidth, textSize);
            waveBtn.setId(R.id.detail_wave_btn);

            ConfigurationManager cManager = new ConfigurationManager(this);
            // The red tip dot is added only while manageDetailWaveTip(false) reports that it has
            // not been seen; the wave click handler records it as seen and removes the dot. It
            // starts invisible and is shown only when the wave feature turns out to be on.
            boolean checkTip = cManager.manageDetailWaveTip(false);
            if (!checkTip) {
                View tipView = new View(this);
                tipView.setId(R.id.detail_wave_tip);
                tipView.setBackgroundResource(R.drawable.shape_dot_msg_tips);
                int tipWidth = SystemConfiguration.dip2px(this, 8);
                RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(tipWidth, tipWidth);
                tipParams.addRule(RelativeLayout.ALIGN_TOP, R.id.detail_wave_btn);
                tipParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.detail_wave_btn);
                // The dot is placed relative to the wave button's top-right corner: for a 100 px
                // button it sits 7 px down and 19 px in from the right edge.
                tipParams.setMargins(0, (int) (btnWidth * 0.07f), (int) (btnWidth * 0.19f), 0);
                navLayout.addView(tipView, tipParams);
                tipView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Creates one navigation button of size btnWidth × btnWidth, aligned to the parent's right
     * edge and to the back button's top; slot navType decides its label and how far left it sits.
     * The base margin is btnWidth / 11 and each slot adds one btnWidth: with btnWidth 110 the
     * margin is 10 for more, 120 for poster, 230 for WEIXIN and 340 for wave.
     */
    private Button addNavButton(int navType, int btnWidth, int textSize) {
        int marginRight = btnWidth / 11;
        int mPadding = SystemConfiguration.dip2px(this, 3);
        Button mBtn = new Button(this);
        mBtn.setBackgroundColor(0);
        mBtn.setTextColor(Color.rgb(102, 102, 102));
        mBtn.setTextSize(textSize);
        mBtn.setGravity(Gravity.CENTER);
        mBtn.setPadding(0, mPadding, 0, mPadding);
        mBtn.setStateListAnimator(null);
        mBtn.setOnClickListener(new OnTopicNavBtnListener());
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(btnWidth, btnWidth);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_backBtn);

        int visibility = View.VISIBLE;
        String btnText = null;
        if (navType == 0) {
            btnText = "分享";
            // The more button starts disabled and translucent until a topic has loaded, because
            // its dialog reads topicModel; its enabled state also marks the navigation as built.
            mBtn.setEnabled(false);
            mBtn.setAlpha(0.6f);
        } else if (navType == 1) {
            btnText = "海报";
            visibility = View.INVISIBLE;
            marginRight += btnWidth;
        } else if (navType == 2) {
            btnText = "微信";
            visibility = View.INVISIBLE;
            marginRight += btnWidth * 2;
        } else if (navType == 3) {
            btnText = "飘一飘";
            visibility = View.INVISIBLE;
            marginRight += btnWidth * 3;
        } else if (navType == 4) {
            // The root button takes slot 2 when WEIXIN is absent (230 in the example above).
            // Otherwise it takes the wave button's margin and pushes wave one slot further left:
            // with btnWidth 110, root gets 340 and wave moves to 450.
            btnText = "铲帖";
            if (weChatBtn == null) {
                marginRight += btnWidth * 2;
            } else {
                RelativeLayout.LayoutParams waveParams = (RelativeLayout.LayoutParams) waveBtn.getLayoutParams();
                marginRight = waveParams.rightMargin;
                waveParams.rightMargin = marginRight + btnWidth;
            }
        }
        btnParams.rightMargin = marginRight;
        mBtn.setText(btnText);
        navLayout.addView(mBtn, btnParams);

        // A newly created view is already visible, so only the hidden slots need a call.
        if (visibility == View.INVISIBLE) {
            mBtn.setVisibility(visibility);
        }
        return mBtn;
    }

    /**
     * Runs once, on the first successful info response. It enables the more button, reveals poster
     * and WEIXIN, and builds the parts that depend on the topic type: types 2 and 5 set web type
     * 2, type 3 sets up the story tools, and any other type sets web type 1 with an optional root
     * button. In every case except type 3 the comment drawer is removed.
     */
    private void initNavigationView(int topicType) {
        int visibility = View.VISIBLE;
        moreBtn.setEnabled(true);
        moreBtn.setAlpha(1);
        posterBtn.setVisibility(visibility);
        if (weChatBtn != null) {
            weChatBtn.setVisibility(visibility);
        }
        if (topicType == 2 || topicType == 5) {
            webFragment.setTopicType(2);
            // storyCommentDragLayout is set to null after removal because other methods treat a
            // non-null drawer as meaning that this is a story topic.
            rootView.removeView(storyCommentDragLayout);
            storyCommentDragLayout = null;
        } else if (topicType == 3) {
            webFragment.setTopicType(3);

            // Story topics get the sliding comment drawer. While the drawer is being dragged it
            // can forbid the sliding pane behind the activity from moving, so the two gestures do
            // not compete.
            storyCommentDragLayout.setSlideable(true);
            storyCommentDragLayout.storyCommentInitialize(topicId, topicModel.getBoardId());
            storyCommentDragLayout.setOnDragViewStatusListener(new BaseDragLayout.OnDragViewStatusListener() {
                @Override
                public void onDragViewStatus(boolean forbidSlide) {
                    getSlidingPaneLayout().setForbidSlide(forbidSlide);
                }
            });
            // Floating button that opens the paragraph list; it starts hidden and initBottomView
            // reveals it on the first full bottom-bar setup.
            paragraphBtn = new ImageButton(this);
            paragraphBtn.setBackgroundColor(0);
            paragraphBtn.setOnClickListener(new onTopicDetailListener());
            int btnWidth = SystemConfiguration.dip2px(this, 86);
            int btnHeight = SystemConfiguration.dip2px(this, 58);
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
            mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int marginBottom = SystemConfiguration.dip2px(this, 185);
            mParams.setMargins(0, 0, 0, marginBottom);
            rootView.addView(paragraphBtn, mParams);
            nightModelUtil.setImageDrawable(paragraphBtn, R.mipmap.detail_paragraph_d, R.mipmap.detail_paragraph_n);
            paragraphBtn.setVisibility(View.INVISIBLE);

            // Keeps the comment drawer above the new floating button so that an open drawer covers
            // it.
            rootView.bringChildToFront(storyCommentDragLayout);

            int bottomHeight = (int) getResources().getDimension(R.dimen.bottom_height);
            // Limits for dragging the button up or down from where it sits, 185 dp above the
            // bottom. maxY stops it just above the bottom bar; minY is negative and stops it just
            // below the navigation row. Example in pixels with margin 555, bar 150, button 174,
            // root height 1920 and navigation 200: maxY = 405 and minY = -(1920 - 200 - 555 - 174)
            // = -991. The root height is read once, when the listener is created.
            final int maxY = marginBottom - bottomHeight;
            final int minY = -(rootView.getHeight() - MainActivity.navigationHeight - marginBottom - btnHeight);
            paragraphBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returning false on down and move lets the button still handle its click. On
                    // up, a total drag of more than 5 px returns true, which consumes the event so
                    // a drag does not also open the panel.
                    int eAction = event.getAction();
                    if (eAction == MotionEvent.ACTION_DOWN) {
                        isMoving = false;
                        lastY = event.getRawY();
                        downY = lastY;
                    } else if (eAction == MotionEvent.ACTION_MOVE) {
                        float mRawY = event.getRawY();
                        float dy = mRawY - lastY;
                        float mY = paragraphBtn.getTranslationY() + dy;
                        // A move that would go past a limit is dropped and lastY is kept, so the
                        // next move is measured from the last applied position.
                        if (mY < maxY && mY > minY) {
                            paragraphBtn.setTranslationY(mY);
                            lastY = mRawY;
                        }
                    } else if (eAction == MotionEvent.ACTION_UP) {
                        if (Math.abs(downY - lastY) > 5) {
                            isMoving = true;
                        }
                    }
                    return isMoving;
                }
            });

            // The paragraph panel is added hidden and shown later by paragraphBtn.
            // commitAllowingStateLoss lets the commit go through even if this response arrives
            // after the activity state has been saved.
            FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
            selectParagraphFragment = new SelectParagraphFragment();
            Bundle paragraphBundle = new Bundle();
            paragraphBundle.putInt("topicId", topicId);
            // The user owns the topic when the stored user id equals the topic's poster id; the
            // panel uses this to decide whether paragraphs can be added.
            boolean isSelf = new ConfigurationManager(this).getUserId() == topicModel.getPosterId();
            paragraphBundle.putBoolean("isSelf", isSelf);
            selectParagraphFragment.setArguments(paragraphBundle);
            mTransaction.add(R.id.topicDetail_layout, selectParagraphFragment);
            mTransaction.hide(selectParagraphFragment);
            mTransaction.commitAllowingStateLoss();
        } else {
            webFragment.setTopicType(1);
            rootView.removeView(storyCommentDragLayout);
            storyCommentDragLayout = null;

            if (topicModel.getRootStatus()) {
                Resources mResources = getResources();
                int btnWidth = (int) mResources.getDimension(R.dimen.button_width);
                int textSize = SystemConfiguration.px2dip(this, mResources.getDimension(R.dimen.textSize_11));
                rootBtn = addNavButton(4, btnWidth, textSize);
                int drawableId;
                if (nightModelUtil.isNightModel()) {
                    drawableId = R.mipmap.detail_root_n;
                } else {
                    drawableId = R.mipmap.detail_root_d;
                }
                Drawable mDrawable = mResources.getDrawable(drawableId);
                int mBound = mDrawable.getMinimumWidth();
                mDrawable.setBounds(0, 0, mBound, mBound);
                rootBtn.setCompoundDrawables(null, mDrawable, null, null);
            }
        }
        // The wave button shows only when WEIXIN is installed and the wave status is 2 (on).
        // waveStatusService performs the same reveal when its response arrives after the
        // navigation has been built, so whichever finishes last shows the button.
        if (waveBtn != null && waveStatus == 2) {
            visibility = View.VISIBLE;
            waveBtn.setVisibility(visibility);
            View tipView = findViewById(R.id.detail_wave_tip);
            if (tipView != null) {
                tipView.setVisibility(visibility);
            }
        }
    }

    /**
     * Fills the bottom bar for the topic type. Types 2 and 5 show only reply and collect; type 3
     * adds the comment-count button and the paragraph controls; paged topics add the page button,
     * bookmark and look-all. bottomInitialize is true only for a fresh info response; page changes
     * and comment-count updates pass false, which leaves the story paragraph controls alone.
     */
    private void initBottomView(int topicType, boolean bottomInitialize) {
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) collectTv.getLayoutParams();
        int marginRight;
        if (topicType == 2 || topicType == 5) {
            marginRight = SystemConfiguration.dip2px(this, 16);
            tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (topicType == 3) {
            marginRight = SystemConfiguration.dip2px(this, 10);
            if (functionBtn == null) {
                initFunctionBtn(true, marginRight);
            }
            // Comment count gets a leading space to separate it from its icon: 12 becomes " 12",
            // and 0 gives empty text.
            int commentNum = topicModel.getCommentNum();
            String commentStr;
            if (commentNum == 0) {
                commentStr = "";
            } else {
                commentStr = " " + commentNum;
            }
            functionBtn.setText(commentStr);
            if (bottomInitialize) {
                int visibility = View.VISIBLE;
                if (functionBtn.getVisibility() != visibility) {
                    functionBtn.setVisibility(visibility);
                }
                ConfigurationManager cManager = new ConfigurationManager(this);
                boolean isSelf = cManager.getUserId() == topicModel.getPosterId();
                // The paragraph fragment's commit runs asynchronously, so on the first response it
                // may not be attached yet; its methods are called only once it has been added.
                boolean isAdd = selectParagraphFragment.isAdded();
                if (paragraphBtn.getVisibility() != View.VISIBLE) {
                    paragraphBtn.setVisibility(View.VISIBLE);
                    if (isAdd) {
                        selectParagraphFragment.setAddParagraphState(isSelf);
                    }
                }
                if (isAdd) {
                    selectParagraphFragment.refreshParagraphService();
                }
                // Only the topic's owner gets the add-paragraph button, created once. The panel
                // and the drawer are then brought forward again so that they cover it.
                if (isSelf) {
                    if (addParagraphBtn == null) {
                        addParagraphBtn = new ImageButton(this);
                        addParagraphBtn.setBackgroundColor(0);
                        addParagraphBtn.setImageDrawable(getResources().getDrawable(R.mipmap.detail_add_paragraph));
                        addParagraphBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        addParagraphBtn.setOnClickListener(new onTopicDetailListener());
                        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        mParams.setMargins(0, 0, 0, SystemConfiguration.dip2px(this, 80));
                        rootView.addView(addParagraphBtn, mParams);

                        rootView.bringChildToFront(selectParagraphFragment.getView());
                        rootView.bringChildToFront(storyCommentDragLayout);
                    }
                }
            }
        } else {
            Resources mResources = getResources();
            marginRight = SystemConfiguration.dip2px(this, 10);
            if (functionBtn == null) {
                initFunctionBtn(false, marginRight);
            }
            int countPage = topicModel.getCountPage();
            // Page label, for example page 2 of 5 gives "2/5 ", where the trailing space separates
            // the text from the arrow. A single page gives "1/1" with no arrow, because the page
            // picker is not offered then.
            String pageStr = appointPage + "/" + countPage;
            if (countPage != 1) {
                pageStr = pageStr + " ";
            }
            functionBtn.setText(pageStr);
            // Index 2 is the right compound drawable, where the page arrow sits.
            Drawable mDrawable = functionBtn.getCompoundDrawables()[2];
            if (countPage == 1 && mDrawable != null) {
                functionBtn.setCompoundDrawables(null, null, null, null);
            } else if (countPage != 1 && mDrawable == null) {
                int drawableId;
                if (nightModelUtil.isNightModel()) {
                    drawableId = R.mipmap.detail_page_icon_n;
                } else {
                    drawableId = R.mipmap.detail_page_icon_d;
                }
                mDrawable = mResources.getDrawable(drawableId);
                mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                functionBtn.setCompoundDrawables(null, null, mDrawable, null);
            }
            // The bookmark button is created once, left of the page button; the collect count is
            // then placed left of the bookmark, which its id makes possible.
            if (bookMarkBtn == null) {
                bookMarkBtn = new ImageButton(this);
                bookMarkBtn.setId(R.id.detail_bookmark_btn);
                bookMarkBtn.setBackgroundColor(0);
                bookMarkBtn.setScaleType(ImageView.ScaleType.CENTER);
                bookMarkBtn.setOnClickListener(new onTopicDetailListener());
                int btnWidth = SystemConfiguration.dip2px(this, 40);
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(btnWidth, -1);
                mParams.addRule(RelativeLayout.LEFT_OF, R.id.detail_function_btn);
                bottomRl.addView(bookMarkBtn, mParams);

                RelativeLayout.LayoutParams tvParams2 = (RelativeLayout.LayoutParams) collectTv.getLayoutParams();
                tvParams2.addRule(RelativeLayout.LEFT_OF, R.id.detail_bookmark_btn);
            }
            initBookMarkBtnValue(mResources);

            // The look-all button is created once, left of the collect button; the reply button's
            // right margin grows by its width so the two do not overlap.
            if (lookAllBtn == null) {
                lookAllBtn = new ImageButton(this);
                lookAllBtn.setBackgroundColor(0);
                lookAllBtn.setScaleType(ImageView.ScaleType.CENTER);
                lookAllBtn.setOnClickListener(new onTopicDetailListener());
                int btnWidth = SystemConfiguration.dip2px(this, 40);
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(btnWidth, -1);
                mParams.addRule(RelativeLayout.LEFT_OF, R.id.topicDetail_collect);
                bottomRl.addView(lookAllBtn, mParams);
                RelativeLayout.LayoutParams replyParams = (RelativeLayout.LayoutParams) replyBtn.getLayoutParams();
                replyParams.rightMargin += btnWidth;
            }
            initLookAllBtnValue(mResources);

            // The page button stands for the three paged controls: they are hidden and shown
            // together, so checking one is enough.
            int visibility = View.VISIBLE;
            if (functionBtn.getVisibility() != visibility) {
                functionBtn.setVisibility(visibility);
                bookMarkBtn.setVisibility(visibility);
                lookAllBtn.setVisibility(visibility);
            }

            // Pull-to-refresh at the bottom of the page is allowed only on the last page, where
            // new replies appear.
            webFragment.setTopicCanRefreshState(appointPage == countPage);

            ConfigurationManager cManager = new ConfigurationManager(this);
            // The first-time guide waits for a post() so the bookmark button has been laid out and
            // its x position in the window can be passed to the guide.
            if (!cManager.manageGuideDetailTopic()) {
                bookMarkBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] mLocation = new int[2];
                        bookMarkBtn.getLocationInWindow(mLocation);
                        GuideFragment guideFragment = new GuideFragment();
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("guideType", 1);
                        mBundle.putInt("params", mLocation[0]);
                        guideFragment.setArguments(mBundle);
                        FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
                        fTransaction.add(R.id.topicDetail_layout, guideFragment);
                        fTransaction.commitAllowingStateLoss();
                    }
                });
            }
        }
        tvParams.rightMargin = marginRight;
        int collectedNum = topicModel.getCollectedNum();
        String collectedText;
        if (collectedNum == 0) {
            collectedText = "";
        } else {
            collectedText = String.valueOf(collectedNum);
        }
        collectTv.setText(collectedText);
        // Reply text, icon and visibility are set last because they depend on the topic type and
        // status.
        setReplyBtnValue(topicType);
    }

    /**
     * Chooses the reply hint and its icon. imgType -1 means leave the button as it is, 0 means
     * text only, 1 means the reply icon and 2 means the lock icon. For types 2, 3 and 5 the hint
     * is written only while the text is empty, so later calls keep it; onActivityResult clears the
     * text to force a new choice. Type 1 is checked on every call because its lock status can
     * change.
     */
    private void setReplyBtnValue(int topicType) {
        int imgType = -1;
        String replyTips;
        if (replyBtn.getText() == null) {
            replyTips = "";
        } else {
            replyTips = replyBtn.getText().toString();
        }
        // For type 2 a non-zero postId means the user has already answered, so the button becomes
        // a plain "view my answer" label: background, icon and padding are removed. nightModel
        // recognises this style by the null background.
        if (topicType == 2 && replyTips.length() == 0) {
            if (topicModel.getPostId() == 0) {
                imgType = 1;
                replyTips = "添加回答...";
            } else {
                imgType = 0;
                replyTips = "查看我的回答";
                replyBtn.setBackground(null);

                Drawable leftDrawable = replyBtn.getCompoundDrawables()[0];
                if (leftDrawable != null) {
                    replyBtn.setCompoundDrawables(null, null, null, null);
                }
                float textSize = getResources().getDimension(R.dimen.textSize_small);
                replyBtn.setTextSize(SystemConfiguration.px2dip(this, textSize));
                int textColor;
                if (nightModelUtil.isNightModel()) {
                    textColor = 102;
                } else {
                    textColor = 198;
                }
                replyBtn.setTextColor(Color.rgb(textColor, textColor, textColor));
                replyBtn.setPadding(0, 0, 0, 0);
            }
        } else if (topicType == 3 && replyTips.length() == 0) {
            imgType = 1;
            replyTips = "添加评论…";
        } else if (topicType == 5 && replyTips.length() == 0) {
            imgType = 1;
            replyTips = "说点什么...";
        } else if (topicType == 1) {
            int mStatus = topicModel.getStatus();
            String mReplyTips;
            // Status 2 (locked) and status 3 both disable replying with their own message; any
            // other status enables it again. If the text already matches, nothing is redrawn.
            if (mStatus == 2 || mStatus == 3) {
                imgType = 2;
                replyBtn.setEnabled(false);
                if (mStatus == 2) {
                    mReplyTips = "帖子被锁定,不能回复";
                } else {
                    mReplyTips = "帖子不能回复";
                }
            } else {
                imgType = 1;
                replyBtn.setEnabled(true);
                mReplyTips = "说点什么...";
            }
            if (mReplyTips.equals(replyTips)) {
                imgType = -1;
            } else {
                replyTips = mReplyTips;
            }
        }
        if (imgType != -1) {
            replyBtn.setText(replyTips);
            if (imgType != 0) {
                int drawableId;
                boolean isNightModel = nightModelUtil.isNightModel();
                if (imgType == 1) {
                    if (isNightModel) {
                        drawableId = R.mipmap.reply_icon_n;
                    } else {
                        drawableId = R.mipmap.reply_icon_d;
                    }
                } else {
                    if (isNightModel) {
                        drawableId = R.mipmap.lock_n;
                    } else {
                        drawableId = R.mipmap.lock_d;
                    }
                }
                Drawable mDrawable = getResources().getDrawable(drawableId);
                int mBound = mDrawable.getMinimumWidth();
                mDrawable.setBounds(0, 0, mBound, mBound);
                replyBtn.setCompoundDrawables(mDrawable, null, null, null);
            }
        }
        // The reply and collect controls are hidden together (see customOnResume), so one
        // visibility check reveals all three.
        if (replyBtn.getVisibility() == View.INVISIBLE) {
            int visibility = View.VISIBLE;
            replyBtn.setVisibility(visibility);
            collectBtn.setVisibility(visibility);
            collectTv.setVisibility(visibility);
        }
    }

    /**
     * Creates the right-hand bottom button, shared by the page selector and the story comment
     * count. Both minimum widths are set to 0 so the button wraps its text instead of keeping a
     * Button's default minimum. Its fixed id lets the bookmark button and the collect count
     * position themselves with LEFT_OF. For stories the comment icon goes on the left and the
     * collect count moves left of the button.
     */
    private void initFunctionBtn(boolean topicIsStory, int leftMargin) {
        Resources mResources = getResources();
        int mSize = SystemConfiguration.px2dip(this, mResources.getDimension(R.dimen.textSize_min));
        int textColor;
        if (nightModelUtil.isNightModel()) {
            textColor = 198;
        } else {
            textColor = 85;
        }
        functionBtn = new Button(this);
        functionBtn.setMinWidth(0);
        functionBtn.setMinimumWidth(0);
        functionBtn.setId(R.id.detail_function_btn);
        functionBtn.setBackgroundColor(0);
        functionBtn.setPadding(0, 0, 0, 0);
        functionBtn.setTextSize(mSize);
        functionBtn.setTextColor(Color.rgb(textColor, textColor, textColor));
        functionBtn.setGravity(Gravity.CENTER_VERTICAL);
        functionBtn.setTextAppearance(this, 0);
        functionBtn.setStateListAnimator(null);
        functionBtn.setOnClickListener(new onTopicDetailListener());
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -1);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mParams.rightMargin = (int) mResources.getDimension(R.dimen.normal_margin_middle);
        mParams.leftMargin = leftMargin;

        bottomRl.addView(functionBtn, mParams);
        boolean isNightModel = nightModelUtil.isNightModel();

        if (topicIsStory) {
            int drawableId;
            if (isNightModel) {
                drawableId = R.mipmap.comment_icon_n;
            } else {
                drawableId = R.mipmap.comment_icon_d;
            }
            Drawable mDrawable = mResources.getDrawable(drawableId);
            int mBound = mDrawable.getMinimumWidth();
            mDrawable.setBounds(0, 0, mBound, mBound);
            functionBtn.setCompoundDrawables(mDrawable, null, null, null);
            RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) collectTv.getLayoutParams();
            tvParams.addRule(RelativeLayout.LEFT_OF, R.id.detail_function_btn);
        }
    }

    /**
     * Builds the web address for the topic type through RequestService.getWebUrlWithAct. Types 2
     * and 5 use the quiz or argue page, type 3 the tale page, and the rest the paged page, which
     * also carries posterId and the page number. A non-zero floorId is added as a fragment so the
     * page can jump to that floor: floorId 812 adds "#812".
     */
    private void startLoadWebView(int topicType) {
        String webUrl;
        if (topicType == 2 || topicType == 5) {
            String actName;
            if (topicType == 2) {
                actName = "quizDetail";
            } else {
                actName = "argueDetail";
            }
            Map mMap = ImmutableMap.of("topicId", topicId, "adId", adId, "containGold", containGold);
            webUrl = RequestService.getWebUrlWithAct(this, actName, mMap);
        } else if (topicType == 3) {
            Map mMap = ImmutableMap.of("topicId", topicId, "adId", adId, "containGold", containGold);
            webUrl = RequestService.getWebUrlWithAct(this, "taleDetail", mMap);
        } else {
            Map mMap = ImmutableMap.of("topicId", topicId, "posterId", posterId, "page", appointPage,
                    "adId", adId, "containGold", containGold);
            webUrl = RequestService.getWebUrlWithAct(this, "topicPlus", mMap);
            if (floorId != 0) {
                webUrl = webUrl + "#" + floorId;
            }
        }
        webFragment.setTopicWebUrl(webUrl);
    }

    /**
     * Updates the bottom bar only when the page or the page count actually changed, so repeated
     * reports of the same values do nothing. It always redraws with the paged layout (type 1).
     */
    public void setAppointPage(int appointPage, int countPage) {
        if (this.appointPage != appointPage || topicModel.getCountPage() != countPage) {
            this.appointPage = appointPage;
            topicModel.setCountPage(countPage);
            initBottomView(1, false);
        }
    }

    /**
     * Switches the poster filter: 0 shows every floor, and a poster id shows only that poster's
     * floors. A real change clears bookmarks, hides the bottom bar, turns off pull-to-refresh and
     * reloads from page 1 with no floor anchor.
     */
    public void manageLookAll(int posterId) {
        if (posterId != this.posterId) {
            this.posterId = posterId;

            bookMarkArr.clear();
            for (int i = 0; i < bottomRl.getChildCount(); i++) {
                bottomRl.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            webFragment.setTopicCanRefreshState(false);

            //开始获取数据
            appointPage = 1;
            floorId = 0;
            delayTopicInfoService();
        }
    }

    /**
     * Inviting users needs a login, so an empty session opens the login screen instead.
     */
    public void detailInviteUsers() {
        if (sessionHash.isEmpty()) {
            StartActivity.startLogInActivity(this, null);
        } else {
            Intent mIntent = new Intent(this, ContactActivity.class);
            mIntent.putExtra("topicId", topicId);
            startActivity(mIntent);
        }
    }

    /**
     * A zero poster id cannot be blocked, so only the failure toast is shown.
     */
    public void detailShieldUser(int shieldPosterId, String message) {
        if (shieldPosterId != 0) {
            detailGoldConsumeDialog(1, message, String.valueOf(shieldPosterId));
        } else {
            mToast.setToastTitle("屏蔽失败");
        }
    }

    /**
     * info must hold at least three "&"-separated parts, which detailGoldConsumeDialog reads for
     * the exchange dialog; null shows the generic service error.
     */
    public void detailExchangeGold(String info) {
        if (info != null) {
            detailGoldConsumeDialog(3, "", info);
        } else {
            mToast.setToastTitle(getString(R.string.volley_error_service));
        }
    }

    /**
     * Uses one reused dialog for three confirmations: 1 blocks a poster, 2 deletes the topic, and
     * 3 spends gold for extra likes. The listener is attached only when the dialog is first made,
     * so the type and data are packed into extraInfo as "type&info" and parsed back on confirm.
     * Example: blocking poster 42 stores "1&42", and confirming runs SetShield(topicId,42) in the
     * page. For type 3, info "5&10&3" builds the title from 5, 10 and 3, puts 10 in the message,
     * and confirming calls exchangeGoldService.
     */
    private void detailGoldConsumeDialog(int dialogType, String message, String dialogInfo) {
        String dialogTitle;
        if (dialogType == 1) {
            dialogTitle = "屏蔽后此帖将不会出现TA的任何回复。";
        } else if (dialogType == 2) {
            dialogTitle = getString(R.string.deleteTopicTitle);
        } else {
            String[] infoArr = dialogInfo.split("&");
            String goldConsume = infoArr[1];
            dialogTitle = "每天只能点赞" + infoArr[0] + "次，可以消耗" + goldConsume + "个仙贝获得额外" + infoArr[2] + "次额度。";
            message = goldConsume;
        }
        if (goldConsumeDialog == null) {
            goldConsumeDialog = new CustomDialog(this, 7, dialogTitle, message);
            goldConsumeDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                @Override
                public void positiveListener() {
                    String[] infoArr = goldConsumeDialog.getExtraInfo().split("&");
                    int mDialogType = Integer.parseInt(infoArr[0]);
                    if (mDialogType == 1) {
                        String mPosterId = infoArr[1];
                        String jsStr = "SetShield(" + topicId + "," + mPosterId + ")";
                        webFragment.topicEvaluateJavascript(jsStr);
                    } else if (mDialogType == 2) {
                        deleteTopicService();
                    } else {
                        exchangeGoldService();
                    }
                }

                @Override
                public void negativeListener() {
                }
            });
        } else {
            goldConsumeDialog.setDialogTitle(dialogTitle);
            goldConsumeDialog.setDialogMessage(message);
        }
        String extraInfo = dialogType + "&" + dialogInfo;
        goldConsumeDialog.setExtraInfo(extraInfo);
        // The block confirmation is shown after a 350 ms delay; the other two appear at once.
        if (dialogType == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goldConsumeDialog.show();
                }
            }, 350);
        } else {
            goldConsumeDialog.show();
        }
    }

    public int getDetailTopicId() {
        return topicId;
    }

    /**
     * Returns true when the activity that CustomApplication.assignActivity(1) returns is one of
     * the compose or catalog screens, so a second one is not opened on top of it.
     */
    private boolean unableStartActivity() {
        boolean unable = false;
        Activity topActivity = CustomApplication.getInstance().assignActivity(1);
        if (topActivity instanceof ReplyTopicActivity || topActivity instanceof EditTopicActivity) {
            unable = true;
        }
        return unable || topActivity instanceof CatalogActivity
                || topActivity instanceof PostTopicActivity;
    }

    /**
     * Runs the phone-authentication check before any write action, then dispatches on the "act"
     * entry. A true result means the user's auth state was refreshed, so mobileAuth is set and the
     * topic is reloaded first. "quote", "edit" and "editStory" need an Integer "postId" above 0,
     * otherwise they show a failure toast. Request codes 11 (reply), 12 (edit) and 13 (catalog)
     * are handled in onActivityResult.
     */
    public void detailJudgeReplyAuth(final Map<String, Object> infoMap) {
        if (unableStartActivity()) {
            return;
        }
        SpecificRequest sRequest = new SpecificRequest(this, QueueName);
        authRequest = sRequest.phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object result) {
                boolean refresh = (boolean) result;
                if (refresh) {
                    mobileAuth = true;
                    floorId = 0;
                    delayTopicInfoService();
                }
                String actStr = (String) infoMap.get("act");
                switch (actStr) {
                    case "reply":
                        startReplyTopicActivity(null, 0);
                        break;
                    case "quote":
                        int quote_postId = (int) infoMap.get("postId");
                        if (quote_postId > 0) {
                            startReplyTopicActivity(null, quote_postId);
                        } else {
                            mToast.setToastTitle(getString(R.string.quoteFail));
                        }
                        break;
                    case "edit":
                        int edit_postId = (int) infoMap.get("postId");
                        if (edit_postId > 0) {
                            detailEditInfoService(edit_postId);
                        } else {
                            mToast.setToastTitle(getString(R.string.editFail));
                        }
                        break;
                    case "editStory":
                        int tale_postId = (int) infoMap.get("postId");
                        if (tale_postId > 0) {
                            Intent mIntent = new Intent(DetailActivity.this, CatalogActivity.class);
                            mIntent.putExtra("topicId", topicId);
                            mIntent.putExtra("boardId", topicModel.getBoardId());
                            mIntent.putExtra("postId", tale_postId);
                            startActivityForResult(mIntent, 13);
                        } else {
                            mToast.setToastTitle(getString(R.string.editFail));
                        }
                        break;
                    case "root":
                        startPostTopicActivity(6);
                        break;
                }
            }

            @Override
            public void specificRequestFail(String failMsg) {
                mToast.setToastTitle(failMsg);
            }
        });
    }

    /**
     * Asks whether the wave feature is on: switchType "1" gives waveStatus 2, and any other value
     * gives 1. Once the status is non-zero, topicInfoService does not ask again.
     */
    private void waveStatusService() {
        Tools.cancelRequest(waveRequest);
        RequestService service = new RequestService(this);
        Map<String, String> paramsMap = service.waveStatusParams();
        waveRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (ParseJsonData.parseResultCode(object)) {
                    JSONObject dataObj = object.optJSONObject("data");
                    if (dataObj != null) {
                        String statusStr = dataObj.optString("switchType");
                        waveStatus = "1".equals(statusStr) ? 2 : 1;
                        // Reveals the button only if the navigation has already been built;
                        // otherwise initNavigationView shows it when it runs.
                        if (waveStatus == 2 && moreBtn.isEnabled()) {
                            int visibility = View.VISIBLE;
                            waveBtn.setVisibility(visibility);
                            View tipView = findViewById(R.id.detail_wave_tip);
                            if (tipView != null) {
                                tipView.setVisibility(visibility);
                            }
                        }
                    }
                }
            }
        }, null, paramsMap);
        CustomApplication.getInstance().addRequestQueue(waveRequest, QueueName);
    }

    /**
     * Logged-out users are not checked, so collectStatus stays 0 and the plain icon stays. A
     * "data" value of "exist" means collected (2); anything else means not collected (1).
     */
    private void judgeCollectedService() {
        if (sessionHash.isEmpty()) {
            return;
        }
        Tools.cancelRequest(collectRequest);
        RequestService service = new RequestService(this);
        Map<String, String> paramsMap = service.manageCollectParams(0, topicId);
        collectRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (ParseJsonData.parseResultCode(object)) {
                    String dataStr = object.optString("data");
                    collectStatus = "exist".equals(dataStr) ? 2 : 1;
                    initCollectBtnValue(getResources());
                }
            }
        }, null, paramsMap);
        CustomApplication.getInstance().addRequestQueue(collectRequest, QueueName);
    }

    /**
     * 延时一段时间后请求话题信息
     */
    private void delayTopicInfoService() {
        Tools.cancelRequest(infoRequest);
        webFragment.setTopicWebUrl("about:blank");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topicInfoService();
            }
        }, Constant.DELAYMILLIS);
    }

    /**
     * Starts the wave and collect checks if their status is still unknown, shows the progress bar,
     * and requests the topic info. A parsed model drives the rest of the screen; parseTopicInfo
     * gets whether no poster filter is set. Server messages are mapped before being shown: empty
     * gives the generic error, a missing session gives the expired text and opens login, and text
     * without Chinese characters is replaced by the generic error.
     */
    public void topicInfoService() {
        if (waveStatus == 0 && waveBtn != null) {
            waveStatusService();
        }
        if (collectStatus == 0) {
            initCollectBtnValue(getResources());
            judgeCollectedService();
        }
        Tools.cancelRequest(infoRequest);
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.topicInfoParams(topicId, posterId);
        infoRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (ParseJsonData.parseResultCode(object)) {
                    TopicModel returnTopicModel = ParseJsonData.parseTopicInfo(object, posterId == 0);
                    if (returnTopicModel != null) {
                        topicModel = returnTopicModel;
                        int topicType = topicModel.getTopicType();
                        if (!moreBtn.isEnabled()) {
                            initNavigationView(topicType);
                        }
                        initBottomView(topicType, true);

                        startLoadWebView(topicType);
                    } else {
                        topicInfoFail(getString(R.string.volley_error_service));
                    }
                } else {
                    String failMsg = object.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    topicInfoFail(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                String failMsg = VolleyErrorHelper.failMessage(DetailActivity.this.getBaseContext(), e);
                topicInfoFail(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(infoRequest, QueueName);
    }

    /**
     * Hides the progress bar and passes the message to the refresh button, which
     * delayTopicInfoService uses to retry.
     */
    public void topicInfoFail(String message) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        refreshBtn.setRefreshText(message);
    }

    /**
     * Hides the progress bar.
     */
    public void topicInfoSuccess() {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    /**
     * 收藏或取消收藏
     */
    private void manageCollectService() {
        Tools.cancelRequest(collectRequest);

        RequestService service = new RequestService(this);
        int collectType;
        if (collectStatus == 0) {
            collectType = 1;
        } else {
            collectType = collectStatus;
        }
        Map<String, String> paramsMap = service.manageCollectParams(collectType, topicId);
        if (paramsMap != null) {
            final int actType = collectType;
            collectRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    if (ParseJsonData.parseResultCode(object)) {
                        collectStatus = actType == 2 ? 1 : 2;
                        mToast.setToastTitle(collectStatus == 2 ? "收藏成功" : "已取消收藏");
                        initCollectBtnValue(getResources());

                        int collectedNum = topicModel.getCollectedNum();
                        if (collectStatus == 2) {
                            collectedNum += 1;
                        } else {
                            collectedNum -= 1;
                        }
                        collectedNum = Math.max(collectedNum, 0);
                        topicModel.setCollectedNum(collectedNum);
                        String collectedText;
                        if (collectedNum == 0) {
                            collectedText = "";
                        } else {
                            collectedText = String.valueOf(collectedNum);
                        }
                        collectTv.setText(collectedText);
                    } else {
                        String failMsg = object.optString("message");
                        if (TextUtils.isEmpty(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failMsg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(DetailActivity.this, null);
                        } else if (Tools.noContainChinese(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        }
                        mToast.setToastTitle(failMsg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    String failMsg = VolleyErrorHelper.failMessage(DetailActivity.this.getBaseContext(), e);
                    mToast.setToastTitle(failMsg);
                }
            }, paramsMap);
            CustomApplication.getInstance().addRequestQueue(collectRequest, QueueName);
        }
    }

    /**
     * 添加或移除书签
     */
    private void manageBookMarkService() {
        // pageNum is boxed as an Integer so that bookMarkArr.remove removes the page value rather
        // than the element at that index: removing page 3 takes out the entry 3, not the fourth
        // item. A page already in the list is removed (type 1); otherwise it is added (type 0).
        Tools.cancelRequest(bookMarkRequest);
        final Integer pageNum = appointPage;
        int bookMarkType;
        if (bookMarkArr.contains(pageNum)) {
            bookMarkType = 1;
        } else {
            bookMarkType = 0;
        }

        // The request names the page, the topic and the current poster filter, so a bookmark
        // covers one page of one filtered view.
        Map<String, String> topicInfo = ImmutableMap.of("topic_id", String.valueOf(topicId), "postId",
                String.valueOf(posterId), "pageNum", String.valueOf(pageNum));
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.manageBookMarkParams(bookMarkType, topicInfo);
        if (paramsMap != null) {
            final int actType = bookMarkType;
            bookMarkRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    if (ParseJsonData.parseResultCode(object)) {
                        String hintMsg;
                        if (actType == 0) {
                            hintMsg = "添加书签成功";
                        } else {
                            hintMsg = "移除书签成功";
                        }
                        mToast.setToastTitle(hintMsg);
                        if (actType == 0) {
                            bookMarkArr.add(pageNum);
                        } else {
                            bookMarkArr.remove(pageNum);
                        }
                        initBookMarkBtnValue(getResources());
                    } else {
                        String failMsg = object.optString("message");
                        if (TextUtils.isEmpty(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failMsg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(DetailActivity.this, null);
                        } else if (Tools.noContainChinese(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        }
                        mToast.setToastTitle(failMsg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    String failMsg = VolleyErrorHelper.failMessage(DetailActivity.this.getBaseContext(), e);
                    mToast.setToastTitle(failMsg);
                }
            }, paramsMap);
            CustomApplication.getInstance().addRequestQueue(bookMarkRequest, QueueName);
        }
    }

    /**
     * Asks how much gold deleting the topic costs; the "gold" value becomes the message of the
     * type 2 confirmation, and confirming it calls deleteTopicService.
     */
    private void deleteTopicGoldConsumeService() {
        SpecificRequest sRequest = new SpecificRequest(this, QueueName);
        functionRequest = sRequest.deleteTopicGoldConsume(functionRequest, topicId, "", new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object result) {
                String goldNum = ((Map) result).get("gold").toString();
                detailGoldConsumeDialog(2, goldNum, "");
            }

            @Override
            public void specificRequestFail(String failMsg) {
                mToast.setToastTitle(failMsg);
            }
        });
    }

    /**
     * Runs after the type 3 gold dialog is confirmed; success and failure both show the server's
     * text.
     */
    private void exchangeGoldService() {
        SpecificRequest sRequest = new SpecificRequest(this, QueueName);
        exchangeRequest = sRequest.exchangeGold(exchangeRequest, new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object result) {
                mToast.setToastTitle((String) result);
            }

            @Override
            public void specificRequestFail(String failMsg) {
                mToast.setToastTitle(failMsg);
            }
        });
    }

    private void deleteTopicService() {
        SpecificRequest sRequest = new SpecificRequest(this, QueueName);
        functionRequest = sRequest.deleteTopic(functionRequest, topicId, new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object result) {
                mToast.setToastTitle("删帖成功");
            }

            @Override
            public void specificRequestFail(String failMsg) {
                mToast.setToastTitle(failMsg);
            }
        });
    }

    /**
     * The "data" field holds the new discussion id, and an empty id counts as a failure. On
     * success the screen closes after 300 ms and the discussion screen opens 350 ms after that.
     */
    private void changeToDiscussService() {
        Tools.cancelRequest(functionRequest);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.changeToDiscussParams(topicId);
        functionRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (ParseJsonData.parseResultCode(object)) {
                    final String discussId = object.optString("data");
                    if (discussId.length() == 0) {
                        mToast.setToastTitle("转为讨论组失败");
                    } else {
                        mToast.setToastTitle("转为讨论组成功");
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new StartActivity().startDiscussDetailActivity(discussId, 1, 0);
                                    }
                                }, 350);
                            }
                        }, 300);
                    }
                } else {
                    String failMsg = object.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                String failMsg = VolleyErrorHelper.failMessage(DetailActivity.this.getBaseContext(), e);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(functionRequest, QueueName);
    }

    /**
     * Uses the authRequest slot, so a pending phone check is cancelled. Story topics (type 3) are
     * parsed with subType 2. A non-story post with an empty edit title is edited as a reply (code
     * 11); everything else opens the full editor (code 12), with type 5 passed as view type 4.
     */
    private void detailEditInfoService(final int postId) {
        Tools.cancelRequest(authRequest);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.editParams(topicId, postId);
        authRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (ParseJsonData.parseResultCode(object)) {
                    int mTopicType = topicModel.getTopicType();
                    int subType;
                    if (mTopicType == 3) {
                        subType = 2;
                    } else {
                        subType = 0;
                    }
                    EditModel editModel = ParseJsonData.parseEditInfo(object, mTopicType, subType);
                    if (editModel != null) {
                        if (mTopicType != 3 && editModel.getEditTitle().length() == 0) {
                            startReplyTopicActivity(editModel, postId);
                        } else {
                            Intent mIntent = new Intent(DetailActivity.this, EditTopicActivity.class);
                            Bundle mBundle = new Bundle();
                            if (mTopicType == 5) {
                                mTopicType = 4;
                            }
                            mBundle.putInt("viewType", mTopicType);
                            mBundle.putInt("topicId", topicId);
                            mBundle.putInt("boardId", topicModel.getBoardId());
                            mBundle.putInt("postId", postId);
                            mBundle.putSerializable("editModel", editModel);
                            mIntent.putExtra("editTopicInfo", mBundle);
                            startActivityForResult(mIntent, 12);
                        }
                    } else {
                        mToast.setToastTitle(getString(R.string.editFail));
                    }
                } else {
                    String failMsg = object.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                String failMsg = VolleyErrorHelper.failMessage(DetailActivity.this.getBaseContext(), e);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(authRequest, QueueName);
    }

    /**
     * Logged-in users get their share link from the server; an empty "data" field counts as a
     * share failure.
     */
    private void shareURLService(final SHARE_MEDIA platform) {
        Tools.cancelRequest(shareRequest);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.shareURLParams(topicId, 0);
        shareRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (ParseJsonData.parseResultCode(object)) {
                    String shareURLStr = object.optString("data");
                    if (shareURLStr.length() != 0) {
                        detailShareWithUrl(platform, shareURLStr);
                    } else {
                        mToast.setToastTitle(getString(R.string.shareFail));
                    }
                } else {
                    String failMsg = object.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                String failMsg = VolleyErrorHelper.failMessage(DetailActivity.this.getBaseContext(), e);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(shareRequest, QueueName);
    }

    /**
     * postId 0 means a plain reply, a positive id quotes that post, and a non-null model turns the
     * screen into an editor for that post. The result comes back under request code 11.
     */
    private void startReplyTopicActivity(EditModel model, int postId) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("topicType", topicModel.getTopicType());
        mBundle.putInt("topicId", topicId);
        mBundle.putInt("boardId", topicModel.getBoardId());
        mBundle.putInt("postId", postId);
        if (model != null) {
            mBundle.putSerializable("editModel", model);
        }
        Intent mIntent = new Intent(DetailActivity.this, ReplyTopicActivity.class);
        mIntent.putExtra("replyTopicInfo", mBundle);
        startActivityForResult(mIntent, 11);
    }

    /**
     * The bottom bar is redrawn before the reload so the new page label appears at once; the floor
     * anchor is dropped because it belonged to the old page.
     */
    @Override
    public void selectPageAction(int appointPage) {
        this.appointPage = appointPage;
        floorId = 0;
        initBottomView(1, false);
        delayTopicInfoService();
    }

    /**
     * A non-null message is an error from the share dialog and is only shown. MORE opens the
     * poster fragment under the tag "posterFragment", which onBackPressed looks up. Other
     * platforms share a link: logged-out users get one built locally by jointShareUrl, and
     * logged-in users get one from shareURLService.
     */
    @Override
    public void detailShareAction(SHARE_MEDIA media, String message) {
        if (message != null) {
            mToast.setToastTitle(message);
        } else if (SystemConfiguration.isNetworkAvailable(this)) {
            int mTopicType = topicModel.getTopicType();
            if (media == SHARE_MEDIA.MORE) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                PosterFragment posterFragment = new PosterFragment();
                Bundle mBundle = new Bundle();
                mBundle.putInt("topicType", mTopicType);
                mBundle.putInt("topicId", topicId);
                posterFragment.setArguments(mBundle);
                mTransaction.add(R.id.topicDetail_layout, posterFragment, "posterFragment");
                mTransaction.commitAllowingStateLoss();
            } else {
                boolean checkLogin = sessionHash.length() == 0;
                if (checkLogin) {
                    Map<String, String> infoMap = ImmutableMap.of("topicId", String.valueOf(topicId),
                            "boardId", String.valueOf(topicModel.getBoardId()));
                    Tools mTools = new Tools();
                    String shareUrl = mTools.jointShareUrl(infoMap, 1);
                    detailShareWithUrl(media, shareUrl);
                } else {
                    shareURLService(media);
                }
            }
        } else {
            mToast.setToastTitle(getString(R.string.volley_error_internet));
        }
    }

    /**
     * Builds the share card. Without an image URL the launcher icon is used. For WEIXIN,
     * WEIXIN_CIRCLE and SINA an "http:" image URL is rewritten to "https:". WEIXIN, WEIXIN_CIRCLE,
     * QQ and QZONE get a title and the topic content, SINA also gets a text line, and any other
     * platform gets only a description made of the title and the link.
     */
    private void detailShareWithUrl(SHARE_MEDIA media, String shareUrl) {
        String shareTitle = topicModel.getTopicTitle();
        String shareImgUrl = topicModel.getShareImgUrl();
        UMImage shareImage;
        if (shareImgUrl.length() == 0) {
            shareImage = new UMImage(this, R.mipmap.ic_launcher);
        } else {
            if ((media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE || media == SHARE_MEDIA.SINA)
                    && shareImgUrl.startsWith("http:")) {
                shareImgUrl = shareImgUrl.replace("http:", "https:");
            }
            shareImage = new UMImage(this, shareImgUrl);
        }
        ShareAction shareAction = new ShareAction(this);
        UMWeb mWeb = new UMWeb(shareUrl);
        mWeb.setThumb(shareImage);
        if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE || media == SHARE_MEDIA.QQ
                || media == SHARE_MEDIA.QZONE) {
            mWeb.setTitle(shareTitle);
            mWeb.setDescription(topicModel.getTopicContent());
        } else if (media == SHARE_MEDIA.SINA) {
            shareAction.withText("【" + shareTitle + "】分享自@示例论坛");
            mWeb.setTitle(shareTitle);
            mWeb.setDescription(topicModel.getTopicContent());
        } else {
            mWeb.setDescription(shareTitle + "  " + shareUrl);
        }
        shareAction.setPlatform(media).setCallback(detailUMShareListener).withMedia(mWeb).share();
    }

    /**
     * With no comment drawer present, the toast is raised above views added later, such as the
     * poster fragment. A non-null message is an error from the poster fragment; otherwise the
     * saved image file is shared if it exists.
     */
    public void posterShareWithPlatform(SHARE_MEDIA media, String imagePath, String message) {
        if (storyCommentDragLayout == null) {
            rootView.bringChildToFront(mToast);
        }
        if (message == null) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                UMImage shareImg = new UMImage(DetailActivity.this, imageFile);
                shareImg.setThumb(new UMImage(DetailActivity.this, R.mipmap.ic_launcher));
                new ShareAction(DetailActivity.this).withMedia(shareImg).setPlatform(media)
                        .setCallback(detailUMShareListener).share();
            } else {
                mToast.setToastTitle("图片不存在");
            }
        } else {
            mToast.setToastTitle(message);
        }
    }

    /**
     * Shared by link and image shares. Errors are switched onto the UI thread before the toast is
     * updated.
     */
    private UMShareListener detailUMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            mToast.setToastTitle("请稍等...");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mToast.setToastTitle(getString(R.string.shareFail));
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Refused while a compose or catalog screen is on top. View type 4 adds a paragraph to this
     * topic: it needs the board id, puts "#" before the title, and returns under code 14 to
     * trigger a reload. Other view types, such as 6 from the root action, are started without
     * waiting for a result.
     */
    public void startPostTopicActivity(int viewType) {
        if (unableStartActivity()) {
            return;
        }
        Intent mIntent = new Intent(DetailActivity.this, PostTopicActivity.class);
        mIntent.putExtra("viewType", viewType);
        mIntent.putExtra("topicId", topicModel.getTopicId());
        String topicTitle = topicModel.getTopicTitle();
        if (viewType == 4) {
            mIntent.putExtra("boardId", topicModel.getBoardId());
            topicTitle = "#" + topicTitle;
        }
        mIntent.putExtra("topicTitle", topicTitle);
        if (viewType == 4) {
            startActivityForResult(mIntent, 14);
        } else {
            startActivity(mIntent);
        }
    }

    /**
     * Scrolls the topic page to the chosen paragraph by calling the page's GoAnchor with the id as
     * a string.
     */
    public void selectParagraph(int paragraphId) {
        String jsStr = "GoAnchor('" + paragraphId + "')";
        webFragment.topicEvaluateJavascript(jsStr);
    }

    /**
     * Handled on the main thread and only for this topic; event types 1 and 2 reload it without a
     * floor anchor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DetailEvent event) {
        if (topicId == event.getTopicId()) {
            int eventType = event.getEventType();
            if (eventType == 1 || eventType == 2) {
                floorId = 0;
                delayTopicInfoService();
            }
        }
    }

    /**
     * The share SDK sees every result first. Code 11 (reply) depends on the topic type: type 2
     * stores the new answer id, clears the reply text so setReplyBtnValue shows the "view my
     * answer" label, and loads the answer in the page; type 3 raises the comment count; type 5
     * loads the new post; other types jump to the new floor when replyType is 3. Codes 12, 13 and
     * 14 reload the topic, and code 15 goes to the comment drawer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                int replyType = intent.getIntExtra("replyType", 0);
                int postId = intent.getIntExtra("postId", 0);
                int mTopicType = topicModel.getTopicType();
                if (mTopicType == 2) {
                    if (replyType == 1) {
                        topicModel.setPostId(postId);
                        replyBtn.setText("");
                        setReplyBtnValue(2);
                        String jsStr = "GetDetail(" + topicId + "," + postId + ")";
                        webFragment.topicEvaluateJavascript(jsStr);
                    }
                } else if (mTopicType == 3) {
                    if (replyType == 1 || replyType == 2) {
                        int commentNum = topicModel.getCommentNum() + 1;
                        topicModel.setCommentNum(commentNum);
                        initBottomView(3, false);
                    }
                } else if (mTopicType == 5) {
                    if (replyType == 1 || replyType == 2) {
                        String jsStr = "GetDetail(" + topicId + "," + postId + ")";
                        webFragment.topicEvaluateJavascript(jsStr);
                    }
                } else if (replyType == 3) {
                    floorId = postId;
                    delayTopicInfoService();
                }
            } else if (requestCode == 12 || requestCode == 13) {
                floorId = 0;
                delayTopicInfoService();
            } else if (requestCode == 14) {
                floorId = 0;
                delayTopicInfoService();
            } else if (requestCode == 15) {
                int returnPostId = intent.getIntExtra("postId", 0);
                storyCommentDragLayout.onActivityResult(returnPostId);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 200 is the storage permission; when it is denied, a toast explains why
        // storage access is needed.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                String failMsg = getString(R.string.openReadSDCard);
                mToast.setToastTitle(failMsg);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Back closes the topmost layer first: the paragraph panel, then the open comment drawer, then
     * the poster fragment; only when none of these is showing does the screen close.
     */
    @Override
    public void onBackPressed() {
        if (paragraphBtn != null && selectParagraphFragment.isVisible()) {
            selectParagraphFragment.selectParagraphTranslateAnimation(false);
        } else if (storyCommentDragLayout != null && storyCommentDragLayout.isOpen()) {
            storyCommentDragLayout.close();
        } else {
            Fragment mFragment = getFragmentManager().findFragmentByTag("posterFragment");
            if (mFragment != null) {
                ((PosterFragment) mFragment).openOrClosePosterFragment(false);
            } else {
                finish();
            }
        }
    }

    /**
     * Handles the items in the more dialog. Converting to a discussion is allowed only for the
     * topic's owner and needs confirmation. Report opens the report screen for other users'
     * topics, but for the user's own topic it starts the paid delete flow. The dialog is dismissed
     * after any item.
     */
    private View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Context mContext = DetailActivity.this;
            int btnId = view.getId();
            if (btnId == R.id.dialog_detail_more_discuss) {
                ConfigurationManager cManager = new ConfigurationManager(mContext);
                if (cManager.getUserId() == topicModel.getPosterId()) {
                    String dialogTitle = "转为讨论组后,内容仅参与者可见。此操作不可逆,确定要转吗?";
                    if (discussDialog == null) {
                        discussDialog = new CustomDialog(DetailActivity.this, 5, dialogTitle, "");
                        discussDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                            @Override
                            public void positiveListener() {
                                changeToDiscussService();
                            }

                            @Override
                            public void negativeListener() {
                            }
                        });
                    }
                    discussDialog.show();
                } else {
                    mToast.setToastTitle("只有本人才可转为讨论组");
                }
            } else if (btnId == R.id.dialog_detail_more_readSet) {
                if (readSetDialog == null) {
                    readSetDialog = new ReadSetDialog(mContext);
                } else {
                    readSetDialog.initReadSetBtnValue();
                }
                readSetDialog.show();
            } else if (btnId == R.id.dialog_detail_more_copy) {
                Map<String, String> infoMap = ImmutableMap.of("topicId", String.valueOf(topicId),
                        "boardId", String.valueOf(topicModel.getBoardId()));
                Tools mTools = new Tools();
                String copyUrl = mTools.jointShareUrl(infoMap, 1);
                String hintStr = mTools.copyContent(mContext, copyUrl);
                mToast.setToastTitle(hintStr);
            } else if (btnId == R.id.dialog_detail_more_report) {
                if (sessionHash.length() == 0) {
                    StartActivity.startLogInActivity(mContext, null);
                } else {
                    ConfigurationManager cManager = new ConfigurationManager(mContext);
                    if (cManager.getUserId() == topicModel.getPosterId()) {
                        deleteTopicGoldConsumeService();
                    } else {
                        Intent mIntent = new Intent(mContext, ReportActivity.class);
                        mIntent.putExtra("isTopic", true);
                        mIntent.putExtra("uniqueId", String.valueOf(topicId));
                        mIntent.putExtra("posterId", topicModel.getPosterId());
                        mIntent.putExtra("postId", 0);
                        startActivity(mIntent);
                    }
                }
            }
            moreDialog.dismiss();
        }
    };

    /**
     * Shared click handler for the bottom-bar buttons, floating buttons and refresh button. Fixed
     * buttons are matched by id; buttons created at run time are matched by reference.
     */
    private class onTopicDetailListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int btnId = view.getId();
            if (btnId == R.id.topicDetail_refreshBtn) {
                delayTopicInfoService();
            } else if (btnId == R.id.topicDetail_reply) {
                // For type 2, a non-zero postId means the user already answered, so the button
                // opens that answer (login needed) instead of starting a new reply.
                if (topicModel.getTopicType() == 2 && topicModel.getPostId() != 0) {
                    if (sessionHash.isEmpty()) {
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    } else {
                        Intent mIntent = new Intent(DetailActivity.this, CommentDetailActivity.class);
                        mIntent.putExtra("topicId", topicId);
                        mIntent.putExtra("postId", topicModel.getPostId());
                        startActivity(mIntent);
                    }
                } else {
                    detailJudgeReplyAuth(ImmutableMap.of("act", "reply"));
                }
            } else if (btnId == R.id.topicDetail_collect) {
                manageCollectService();
            } else if (btnId == R.id.detail_bookmark_btn) {
                manageBookMarkService();
            } else if (btnId == R.id.detail_function_btn) {
                // Story topics open the comment drawer; paged topics open the page picker, but
                // only when there is more than one page, and the same picker is reused with the
                // current page and count.
                if (topicModel.getTopicType() == 3) {
                    storyCommentDragLayout.open();
                } else {
                    int countPage = topicModel.getCountPage();
                    if (countPage != 1) {
                        if (selectPageDialog == null) {
                            selectPageDialog = new SelectPageDialog(DetailActivity.this,nightModelUtil,
                                    countPage, appointPage);
                            selectPageDialog.setSelectPageListener(DetailActivity.this);
                        } else {
                            selectPageDialog.setSelectPage(countPage, appointPage);
                        }
                        selectPageDialog.show();
                    }
                }
            } else if (view == paragraphBtn) {
                selectParagraphFragment.selectParagraphTranslateAnimation(true);
            } else if (view == addParagraphBtn) {
                startPostTopicActivity(4);
            } else if (view == lookAllBtn) {
                // Turns the poster filter on for the topic's poster when it is off, and off when
                // it is on.
                int i;
                if (posterId == 0) {
                    i = topicModel.getPosterId();
                } else {
                    i = 0;
                }
                manageLookAll(i);
            }
        }
    }

    /**
     * Handles navigation-row clicks other than back. The more dialog is built once, with view type
     * 1 for type 1 topics and 2 for all others, and is refreshed with ownership and night mode on
     * later opens. Poster and WEIXIN sharing go ahead only when
     * activityRequestWriteSDCardPermissions returns true.
     */
    private class OnTopicNavBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == moreBtn) {
                int viewType;
                if (topicModel.getTopicType() == 1) {
                    viewType = 1;
                } else {
                    viewType = 2;
                }
                ConfigurationManager cManager = new ConfigurationManager(DetailActivity.this);
                boolean isSelf = cManager.getUserId() == topicModel.getPosterId();
                if (moreDialog == null) {
                    moreDialog = new DetailMoreDialog(DetailActivity.this, viewType, isSelf, moreListener);
                    moreDialog.setDetailMoreShareListener(DetailActivity.this);
                } else {
                    moreDialog.initDetailMoreBtnValue(isSelf, nightModelUtil.isNightModel());
                }
                moreDialog.show();
            } else {
                if (view == posterBtn || view == weChatBtn) {
                    PermissionUtils pUtils = new PermissionUtils(DetailActivity.this);
                    if (pUtils.activityRequestWriteSDCardPermissions()) {
                        SHARE_MEDIA media;
                        if (view == posterBtn) {
                            media = SHARE_MEDIA.MORE;
                        } else {
                            media = SHARE_MEDIA.WEIXIN;
                        }
                        detailShareAction(media, null);
                    }
                } else if (view == rootBtn) {
                    detailJudgeReplyAuth(ImmutableMap.of("act", "root"));
                } else if (view == waveBtn) {
                    // The first wave click records the tip as seen and removes the dot; after
                    // that, a logged-in user triggers mainshow() in the page, and a logged-out
                    // user is sent to login.
                    ConfigurationManager cManager = new ConfigurationManager(DetailActivity.this);
                    boolean checkTip = cManager.manageDetailWaveTip(false);
                    if (!checkTip) {
                        cManager.manageDetailWaveTip(true);
                        View tipView = findViewById(R.id.detail_wave_tip);
                        if (tipView != null) {
                            navLayout.removeView(tipView);
                        }
                    }
                    if (sessionHash.isEmpty()) {
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    } else {
                        webFragment.topicEvaluateJavascript("mainshow()");
                    }
                }
            }
        }
    }
}
