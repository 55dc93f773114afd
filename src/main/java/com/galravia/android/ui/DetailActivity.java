/*
 * Shows one forum topic: it asks the server for topic info, then points an embedded web fragment
 * at a page URL built from the topic id, the poster filter and the page number, with an optional
 * anchor. The navigation buttons (more, story mode, poster filter toggle, collect with a count)
 * are built in code and enabled after the first successful info load. The fields appointPage,
 * posterId, scrollToBottom and floorId decide what the next load shows. Each reload path sets
 * them, then calls delayTopicInfoService, which cancels the pending info request and later runs
 * topicInfoService. Collect, bookmark, edit, shield and share requests go through the same request
 * queue. Each method first calls PatchProxy.proxy and returns at once when it reports the call as
 * supported.
 */
package com.galravia.android.ui;

import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.galravia.android.ui.fragment.GuideFragment;
import com.galravia.android.ui.fragment.PosterFragment;
import com.galravia.android.ui.fragment.StoryModelFragment;
import com.galravia.android.ui.fragment.TopicDetailFragment;
import com.galravia.android.ui.topic.PostTopicActivity;
import com.galravia.android.ui.topic.ReplyTopicActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.BrowserShareDialog;
import com.galravia.android.widget.custom_dialog.DetailMoreDialog;
import com.galravia.android.widget.custom_dialog.ReadSetDialog;
import com.galravia.android.widget.custom_dialog.SelectPageDialog;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements SelectPageDialog.SelectPageListener, DetailMoreDialog.DetailMoreShareListener, BrowserShareDialog.BrowserShareListener {
    /**
     * Passed to every PatchProxy.proxy call made by this class's own methods; each anonymous and
     * inner class declares its own field of the same name for its calls.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * posterId 0 means all floors are shown, and nonzero limits the page to that poster.
     * appointPage is the 1-based page to load. floorId is the floor to anchor on, and 0 means no
     * anchor.
     */
    private int topicId, posterId, appointPage, floorId;
    /**
     * Page numbers bookmarked from this screen, one list for the all-floors view and one for the
     * single-poster view; manageBookMarkService reads them to choose between adding and deleting a
     * bookmark.
     */
    private List<Integer> allList, promulgatorList;
    /**
     * Stays null until the first successful topic info response. The buttons whose handlers read
     * it stay disabled, hidden or unset until setNavBtnEnabled runs.
     */
    private TopicModel topicModel;
    private TopicDetailFragment mFragment;
    private DetailMoreDialog moreDialog;
    private ReadSetDialog readSetDialog;
    private SelectPageDialog selectPageDialog;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private Button pageTipsBtn;
    private Button replyBtn;
    private TextView collectedNumTv;
    private ImageButton lookBtn, collectBtn;
    private StoryModelFragment storyModelFragment;
    private CustomToast mToast;
    /**
     * Each request is kept so that the next request of the same kind can cancel it through
     * Tools.cancelRequest before being queued.
     */
    private CustomRequest authRequest, collectRequest, editRequest, topicInfoRequest, bookMarkRequest, shieldTask;
    private boolean scrollToBottom = false; //是否滑动到底部
    /**
     * Collect state: 0 means not yet known, 1 means not collected and 2 means collected.
     */
    private int isCollected;

    /**
     * Reads the launch extras with defaults: topicId 0, posterId 0 for all floors, appointPage 1
     * and floorId 0 for no anchor. It also resets the bookmark lists and the collect state.
     */
    private void initialize() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 370, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Intent mIntent = getIntent();
        topicId = mIntent.getIntExtra("topicId", 0);
        posterId = mIntent.getIntExtra("posterId", 0);
        appointPage = mIntent.getIntExtra("appointPage", 1); //进入的页码
        floorId = mIntent.getIntExtra("floorId", 0);

        allList = new ArrayList<>();
        promulgatorList = new ArrayList<>();
        isCollected = 0;
        DatabaseHelper mHelp = DatabaseHelper.getInstance(this);
        // The topic is recorded as read in the local database on every creation, before any
        // network load and whether or not that load succeeds.
        mHelp.addReadTopic(topicId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 371, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        // The order below matters. initView creates lookBtn, rootView and the other buttons that
        // setPageBtnValue, addToastView and topicInfoService use, and initialize must set posterId
        // before setPageBtnValue picks the look icon.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initialize();
        initView();
        nightModel(false);
        mToast = addToastView(rootView);
        // The more button starts dimmed; setNavBtnEnabled restores full alpha in day mode once
        // topic info has arrived.
        rightBtn.setAlpha(0.6f);
        setPageBtnValue(0);
        topicInfoService();
    }

    @Override
    public void onRestart() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 372, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onRestart();
        new Tools().closeActivityKeyboard(this);
    }

    @Override
    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 373, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onPause();
        // Only the phone-authentication and edit requests are cancelled on pause; info, collect,
        // bookmark and shield requests keep running.
        Tools.cancelRequest(authRequest);
        Tools.cancelRequest(editRequest);
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 374, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        // Releases the share API resources held for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 375, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();
        // Every request made by this screen is added to the queue under this name.
        QueueName = "detail_queue";
        initDetailNavigation();
        // The topic fragment comes from the layout and is given the frame it uses for full-screen
        // video.
        mFragment = (TopicDetailFragment) getFragmentManager().findFragmentById(R.id.topicDetail_fragment);
        FrameLayout videoView = (FrameLayout) findViewById(R.id.topicDetail_video);
        mFragment.setTopicVideoFullView(videoView);
        refreshBtn = (CustomRefreshButton) findViewById(R.id.topicDetail_refreshBtn);
        refreshBtn.setOnClickListener(new onDetailActivityListener(104));
        mBar = (ProgressBar) findViewById(R.id.topicDetail_bar);
        pageTipsBtn = (Button) findViewById(R.id.topicDetail_pageBtn);
        pageTipsBtn.setOnClickListener(new onDetailActivityListener(105));
        replyBtn = (Button) findViewById(R.id.topicDetail_replyBtn);
        View shadowView = findViewById(R.id.topicDetail_shadow);
        // Builds a gradient scrim from opaque black anchored at the bottom, used as the background
        // of the shadow view above the bottom bar.
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, Gravity.BOTTOM);
        shadowView.setBackgroundDrawable(mDrawable);

        int screenWidth = SystemConfiguration.getScreenWidth(this);
        RelativeLayout.LayoutParams replyParams = (LayoutParams) replyBtn.getLayoutParams();
        // The page button may use only the width the reply button leaves. For example, a 1080 px
        // screen and a 300 px reply button give a maximum of 780 px.
        pageTipsBtn.setMaxWidth(screenWidth - replyParams.width);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 376, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);
        RelativeLayout bottomView = (RelativeLayout) findViewById(R.id.topicDetail_bottom);
        nightModelUtil.backgroundColor(bottomView, R.color.nav_bg_d, R.color.nav_bg_n);
        nightModelUtil.textColor(replyBtn, R.color.color_c6, R.color.color_6);
        String btnTitle = replyBtn.getText().toString();
        // The lock icon is added only when the reply button no longer shows the default prompt,
        // which happens after setNavBtnEnabled replaces the text with the locked or deleted
        // status.
        if (!getString(R.string.saySomething).equals(btnTitle)) {
            nightModelUtil.setCompoundDrawables(replyBtn, R.mipmap.lock_d, R.mipmap.lock_n, Gravity.LEFT);
        }
        nightModelUtil.textColor(pageTipsBtn, R.color.word_color_d, R.color.word_color_n);
        // The refresh button restyles itself and the progress bar together.
        refreshBtn.refreshBtnNightModel(mBar);

        // The dialogs and story fragment are restyled only on a mode switch. The web
        // content restyle is posted to run after the current work.
        if (modeChanged) {
            if (moreDialog != null) {
                moreDialog.detailMoreNightModel(nightModelUtil.isNightModel());
            }
            if (selectPageDialog != null) {
                selectPageDialog.selectPageNightModel();
            }
            if (storyModelFragment != null) {
                storyModelFragment.storyModelNightModel(true);
            }
            runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 407, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    mFragment.changeTopicStyle(false, nightModelUtil.isNightModel());
                }
            });
        }
    }

    @Override
    public void navigationClickListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 377, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Tapping the navigation bar scrolls the topic content back to the top.
        mFragment.detailScrollToTop();
    }

    /**
     * Runs when the screen comes back. It drops the story mode fragment, and when the session changed
     * it also forgets the collect state and both bookmark lists, then reloads from the top floor.
     */
    @Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 378, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.customOnResume(sessionChanged);
        if (storyModelFragment != null) {
            // The story mode fragment is removed on every resume. commitAllowingStateLoss lets the
            // commit go through even if the activity state was already saved.
            FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
            mTransaction.remove(storyModelFragment);
            mTransaction.commitAllowingStateLoss();
            storyModelFragment = null;
        }

        if (sessionChanged) {
            isCollected = 0;
            allList.clear();
            promulgatorList.clear();
        }
        // Any pending bottom or floor anchor is dropped, so the reload lands at the top of
        // appointPage; the blank URL clears the old content first.
        scrollToBottom = false;
        floorId = 0;
        mFragment.setTopicWebUrl("about:blank");
        delayTopicInfoService(250);
    }

    private void showDetailTips(String tips) {
        if (PatchProxy.proxy(new Object[]{tips}, this, changeQuickRedirect, false, 379, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null tip clears the toast title. A non-null tip is dropped while the toast is visible
        // with the buffering or sending text, so a shield request's "sending" message is not
        // overwritten by another tip.
        if (tips == null) {
            mToast.setToastTitle(null);
        } else {
            String currentTips = mToast.getToastText();
            if (!(mToast.getVisibility() == View.VISIBLE && (currentTips.equals(getResources().getString(R.string.buffering)) || currentTips.equals(getResources().getString(R.string.sending))))) {
                mToast.setToastTitle(tips);
            }
        }
    }

    /**
     * 设置状态栏字体是否为深色
     */
    public void manageDetialStatusBarStyle(boolean isStatusFont) {
        if (PatchProxy.proxy(new Object[]{new Byte(isStatusFont ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 380, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The status bar font is changed only in day mode and only when the immersion bar exists.
        if (mImmersionBar != null && !nightModelUtil.isNightModel()) {
            mImmersionBar.statusBarDarkFont(isStatusFont).init();
        }
    }

    /**
     * 关闭故事模式的朗读
     */
    public void destroySpeech() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 381, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (storyModelFragment != null) {
            storyModelFragment.destroySpeechPlayView(true);
        }
    }

    /**
     * 切换字体大小，刷新字体大小
     */
    public void refreshFontSize() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 382, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Passes true as the first flag with night mode off, whereas nightModel passes false with
        // the current night mode flag.
        mFragment.changeTopicStyle(true, false);
    }

    private void initDetailNavigation() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 383, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // rootView is pointed at this screen's layout, and the title text is removed from the
        // navigation bar to make room for the extra buttons.
        rootView = (RelativeLayout) findViewById(R.id.detail_layout);
        navLayout.removeView(titleTv);
        setNavStyle(true, true);
        rightBtn.setImageDrawable(getResources().getDrawable(R.mipmap.detail_more_btn));
        rightBtn.setOnClickListener(new onDetailActivityListener(100));
        // Disabled until setNavBtnEnabled runs after the first successful topic info load.
        rightBtn.setEnabled(false);

        int btnWidth = (int) getResources().getDimension(R.dimen.button_width);
        int marginBtn = (int) getResources().getDimension(R.dimen.normal_margin_small);
        // Builds two buttons to the left of the more button: i = 0 is the story mode button (tag
        // 101) and i = 1 is the look toggle (tag 102). The right margin is (margin + width) * (1 +
        // i). With width 44 and margin 8, the story button sits 52 from the right and the look
        // button 104.
        for (int i = 0; i < 2; i++) {
            ImageButton imgBtn = new ImageButton(this);
            imgBtn.setBackgroundColor(Color.TRANSPARENT);
            imgBtn.setOnClickListener(new onDetailActivityListener(101 + i));
            LayoutParams mParams = new LayoutParams(btnWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_rightBtn);
            mParams.setMargins(0, 0, (marginBtn + btnWidth) * (1 + i), 0);
            if (i == 0) {
                imgBtn.setImageDrawable(getResources().getDrawable(R.mipmap.detail_storymodel_btn_n));
                // Inserted at child index 3; setNavBtnEnabled finds the story button again through
                // getChildAt(3).
                navLayout.addView(imgBtn, 3, mParams);
            } else {
                lookBtn = imgBtn;
                lookBtn.setId(R.id.detail_look_btn);
                navLayout.addView(imgBtn, mParams);
            }
            // Both buttons start hidden and are shown, or the story one removed, in
            // setNavBtnEnabled.
            imgBtn.setVisibility(View.GONE);
        }

        // The collect count label sits just left of the look button, 6 dp below its top.
        collectedNumTv = new TextView(this);
        collectedNumTv.setId(R.id.detail_num_tv);
        collectedNumTv.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams tvParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.ALIGN_TOP, R.id.detail_look_btn);
        tvParams.addRule(RelativeLayout.LEFT_OF, R.id.detail_look_btn);
        int marginTop = SystemConfiguration.dip2px(this, 6.0f);
        tvParams.setMargins(0, marginTop, 0, 0);
        collectedNumTv.setLayoutParams(tvParams);
        collectedNumTv.setLines(1);
        collectedNumTv.setTextColor(getResources().getColor(R.color.liba_blue));
        float textSize = getResources().getDimension(R.dimen.textSize_10);
        // setTextSize takes scaled pixels, so the pixel dimension is converted back to dip before
        // use.
        collectedNumTv.setTextSize(SystemConfiguration.px2dip(this, textSize));
        navLayout.addView(collectedNumTv);

        collectBtn = new ImageButton(this);
        collectBtn.setBackgroundColor(Color.TRANSPARENT);
        collectBtn.setOnClickListener(new onDetailActivityListener(103));
        LayoutParams btnParams = new LayoutParams(btnWidth, LayoutParams.MATCH_PARENT);
        btnParams.addRule(RelativeLayout.ALIGN_TOP, R.id.detail_look_btn);
        btnParams.addRule(RelativeLayout.LEFT_OF, R.id.detail_num_tv);
        // The negative right margin of one fifth of the button width pulls the collect button over
        // the count label. For a width of 44 this is -8.
        btnParams.setMargins(0, 0, -(int) (btnWidth * 0.2), 0);
        collectBtn.setLayoutParams(btnParams);
        // INVISIBLE here, rather than GONE, is the marker topicInfoService checks so that
        // setNavBtnEnabled runs only for the first successful load.
        collectBtn.setVisibility(View.INVISIBLE);
        navLayout.addView(collectBtn);
    }

    /**
     * Enables the navigation controls using the loaded topicModel; called once from
     * topicInfoService after the first successful response.
     */
    private void setNavBtnEnabled() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 384, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        int btnWidth = (int) getResources().getDimension(R.dimen.button_width);
        rightBtn.setEnabled(true);
        if (!nightModelUtil.isNightModel()) {
            rightBtn.setAlpha(1);
        }

        // Child 3 is the story mode button added in initDetailNavigation. Topic type 3 shows it.
        // Other types remove it and move the look button one slot to the right, into the story
        // button's place.
        View storyBtn = navLayout.getChildAt(3);
        if (topicModel.getTopicType() == 3) {
            storyBtn.setVisibility(View.VISIBLE);
        } else {
            navLayout.removeView(storyBtn);
            LayoutParams mParams = (LayoutParams) lookBtn.getLayoutParams();
            int marginRight = btnWidth + (int) getResources().getDimension(R.dimen.normal_margin_small);
            mParams.setMargins(0, 0, marginRight, 0);
        }
        lookBtn.setVisibility(View.VISIBLE);
        collectBtn.setVisibility(View.VISIBLE);

        // Sizes the count label from its current text, which topicInfoService sets just before
        // this call, plus a small margin, rounded up. For example, 14.3 px of text plus 8 gives
        // 23.
        float mWidth = collectedNumTv.getPaint().measureText(collectedNumTv.getText().toString());
        mWidth += getResources().getDimension(R.dimen.normal_margin_small);
        collectedNumTv.setWidth((int) Math.ceil(mWidth));

        // Status 1 makes the reply button open the reply flow. Status 2 shows the locked text and
        // any other status the deleted text, with the lock icon and no click listener.
        if (topicModel.getStatus() == 1) {
            replyBtn.setOnClickListener(new onDetailActivityListener(106));
        } else {
            String s = topicModel.getStatus() == 2 ? getString(R.string.statusLock) : getString(R.string.statusDelete);
            replyBtn.setText(s);
            nightModelUtil.setCompoundDrawables(replyBtn, R.mipmap.lock_d, R.mipmap.lock_n, Gravity.LEFT);
        }
    }

    /**
     * Updates the "current/total" page button and the fragment's last-page refresh flag. page is
     * the total page count, and 0 means unknown. For appointPage 3 and page 5 it shows "3/5".
     */
    private void setPageBtnValue(int page) {
        if (PatchProxy.proxy(new Object[]{page}, this, changeQuickRedirect, false, 385, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (page == 0) {
            // Page count 0 also means a poster filter switch is in progress. The look icon is
            // chosen by posterId, the page text is hidden and pull-up refresh is turned off.
            Drawable drawable = posterId == 0 ? getResources().getDrawable(R.mipmap.detail_promulgator) : getResources().getDrawable(R.mipmap.detail_all);
            lookBtn.setImageDrawable(drawable);
            pageTipsBtn.setVisibility(View.INVISIBLE);
            pageTipsBtn.setText("");
            mFragment.setTopicCanRefreshState(false);
        } else {
            // With one page there is nothing to choose, so the button is disabled and loses its
            // arrow icon.
            if (page == 1) {
                pageTipsBtn.setEnabled(false);
                pageTipsBtn.setCompoundDrawables(null, null, null, null);
            } else {
                pageTipsBtn.setEnabled(true);
                Drawable btnDrawable = getResources().getDrawable(R.mipmap.detail_page_icon);
                btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
                pageTipsBtn.setCompoundDrawables(null, null, btnDrawable, null);
            }
            pageTipsBtn.setVisibility(View.VISIBLE);
            String pageText = appointPage + "/" + page;
            pageTipsBtn.setText(pageText);

            // Only the last page can be refreshed by pushing up.
            mFragment.setTopicCanRefreshState(appointPage >= page);

        }
    }

    /**
     * 判断身份验证, 参数act: reply (回复帖子) edit(编辑) quote(引用)
     */
    public void judgeReplyActivity(Map<String, Object> mMap) {
        if (PatchProxy.proxy(new Object[]{mMap}, this, changeQuickRedirect, false, 386, new Class[]{Map.class}, Void.TYPE).isSupported) {
            return;
        }
        // Without a session the login screen opens instead of any action.
        if (TextUtils.isEmpty(sessionHash)) {
            StartActivity.startLogInActivity(this, null);
        } else {
            if (mobileAuth) {
                String act = (String) mMap.get("act");
                // Only these three act values do anything; any other value falls out of the switch
                // without action.
                switch (act) {
                    case "reply":
                        startReplyTopicActivity(null, 0);
                        break;
                    case "edit":
                        // The map must carry an Integer quoteId for edit and quote, and 0 shows
                        // the failure tip instead of sending a request.
                        int edit_quoteId = (Integer) mMap.get("quoteId");
                        if (edit_quoteId == 0) {
                            showDetailTips(getString(R.string.editFail));
                        } else {
                            editTopicService(edit_quoteId);
                        }
                        break;
                    case "quote":
                        int quote_quoteId = (Integer) mMap.get("quoteId");
                        if (quote_quoteId == 0) {
                            showDetailTips(getString(R.string.quoteFail));
                        } else {
                            startReplyTopicActivity(null, quote_quoteId);
                        }
                        break;
                }
            } else {
                // Without phone authentication, the authentication request runs first. Its success
                // marks the session as authenticated and reloads the current page from the top, so
                // the user then has to tap again to reply, edit or quote.
                SpecificRequest specificRequest = new SpecificRequest(this, QueueName);
                authRequest = specificRequest.phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void specificRequestSuccess(Object object) {
                        if (PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 419, new Class[]{Object.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        mobileAuth = true;
                        scrollToBottom = false;
                        floorId = 0;
                        delayTopicInfoService(250);
                    }

                    @Override
                    public void specificRequestFail(String failMsg) {
                        if (PatchProxy.proxy(new Object[]{failMsg}, this, changeQuickRedirect, false, 420, new Class[]{String.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        showDetailTips(failMsg);
                    }
                });
            }
        }
    }

    /**
     * 判断是否有被收藏了
     */
    private void judgeCollectedService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 387, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // No query is made without a session, so isCollected stays 0 and the next topic info load
        // tries again.
        if (sessionHash.length() == 0) {
            return;
        }
        Tools.cancelRequest(collectRequest);
        RequestService service = new RequestService(this);
        // Action 0 asks the server whether the topic is already collected; manageCollectService
        // passes 1 or 2 to change it.
        Map<String, String> paramsMap = service.manageCollectParams(0, topicId);
        collectRequest = new CustomRequest("https://m.bbs.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 421, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                boolean resultState = ParseJsonData.parseResultCode(response);
                if (!resultState) {
                    return;
                }

                // "exist" in data means collected (2), and anything else means not collected (1).
                // The button icon and the story fragment's icon follow the new state.
                boolean isCollect = "exist".equals(response.optString("data"));
                isCollected = isCollect ? 2 : 1;
                int imageId = isCollected == 2 ? R.mipmap.detail_collect_delete : R.mipmap.detail_collect_add;
                Drawable mDrawable = getResources().getDrawable(imageId);
                collectBtn.setImageDrawable(mDrawable);
                if (storyModelFragment != null) {
                    storyModelFragment.setCollectButtonDrawable(mDrawable);
                }
            }
        }, null, paramsMap);
        CustomApplication.getInstance().addRequestQueue(collectRequest, QueueName);
    }

    private void delayTopicInfoService(long delayMillis) {
        if (PatchProxy.proxy(new Object[]{delayMillis}, this, changeQuickRedirect, false, 388, new Class[]{Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The current info request is cancelled now, and a new one starts only after the delay. A
        // second call within the delay posts another run, and each run cancels the request of the
        // one before it.
        Tools.cancelRequest(topicInfoRequest);
        rootView.postDelayed(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 422, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                topicInfoService();
            }
        }, delayMillis);
    }

    /**
     * 获取帖子信息并加载帖子页面
     */
    private void topicInfoService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 389, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The collect state is queried only while it is unknown; until the answer comes, the icon
        // shows the add state.
        if (isCollected == 0) {
            collectBtn.setImageDrawable(getResources().getDrawable(R.mipmap.detail_collect_add));
            judgeCollectedService();
        }
        Tools.cancelRequest(topicInfoRequest);
        // Shows the progress bar and hides the refresh button while the request is in flight;
        // detailLoadFail and detailLoadSuccess hide the bar again.
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }

        RequestService service = new RequestService(this);
        Map<String, String> paramsMap = service.topicInfoParams(topicId, posterId);
        topicInfoRequest = new CustomRequest("https://m.bbs.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 423, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                boolean resultState = ParseJsonData.parseResultCode(response);
                if (resultState) {
                    // The second argument tells the parser whether all floors are shown.
                    TopicModel nowModel = ParseJsonData.parseTopicInfo(response, posterId == 0);
                    if (nowModel != null) {
                        topicModel = nowModel;
                        String s = topicModel.getCollectedNum() == 0 ? "" : String.valueOf(topicModel.getCollectedNum());
                        collectedNumTv.setText(s);

                        // The collect button is still INVISIBLE only before the first successful
                        // load, so the navigation setup runs once.
                        if (collectBtn.getVisibility() == View.INVISIBLE) {
                            setNavBtnEnabled();
                        }

                        ConfigurationManager manager = new ConfigurationManager(getBaseContext());
                        // Story topics (type 3) add a guide fragment on top while
                        // manageGuideDetailTopic returns false. The local mFragment here shadows
                        // the field only inside this block; setTopicWebUrl below uses the field.
                        if (topicModel.getTopicType() == 3 && !manager.manageGuideDetailTopic()) {
                            FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                            GuideFragment mFragment = new GuideFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("guideType", 2);
                            mFragment.setArguments(bundle);
                            mTransaction.add(R.id.detail_layout, mFragment);
                            mTransaction.commitAllowingStateLoss();
                        }

                        // Refreshes the "current/total" button from the server's page count before
                        // the web page loads.
                        setPageBtnValue(topicModel.getCountPage());

                        RequestService mService = new RequestService(DetailActivity.this);
                        Map<String, Object> infoMap = new HashMap<>();
                        infoMap.put("topicId", topicId);
                        infoMap.put("posterId", posterId);
                        infoMap.put("page", appointPage);
                        String webUrl = mService.getWebUrlWithAct("topicPlus", infoMap);
                        // scrollToBottom takes priority over floorId. A bottom landing appends
                        // "#bottom", and floorId 27 with no bottom landing appends "#27".
                        if (scrollToBottom) {
                            webUrl += "#bottom";
                        } else if (floorId != 0) {
                            webUrl += "#" + floorId;
                        }
                        mFragment.setTopicWebUrl(webUrl);
                    } else {
                        detailLoadFail(2);
                    }
                } else {
                    // A SESSIONHASH_NOT_EXIST message means the session expired: failure type 3
                    // and the login screen opens. Every other server failure, including a response
                    // the parser cannot read, is type 2.
                    String failMsg = response.optString("message");
                    int failType = 2;
                    if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failType = 3;
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    }
                    detailLoadFail(failType);
                }
            }
        }, new Response.ErrorListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 424, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                    return;
                }
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                int failType = 2;
                // Only the no-internet message maps to type 1; every other network error is type
                // 2.
                if (failMsg.equals(getString(R.string.volley_error_internet))) {
                    failType = 1;
                }
                detailLoadFail(failType);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(topicInfoRequest, QueueName);
    }

    /**
     * Maps the failure type to a message: 1 is no internet, 3 is an expired session, and any other
     * value is a service error. The message goes to the refresh button, whose tap (tag 104)
     * retries topicInfoService.
     */
    public void detailLoadFail(final int type) {
        if (PatchProxy.proxy(new Object[]{type}, this, changeQuickRedirect, false, 390, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        String failMsg;
        if (type == 1) {
            failMsg = getString(R.string.volley_error_internet);
        } else if (type == 3) {
            failMsg = getString(R.string.volley_error_pastDue);
        } else {
            failMsg = getString(R.string.volley_error_service);
        }
        refreshBtn.setRefreshText(failMsg);
    }

    /**
     * Only hides the progress bar; the refresh button is left as it is.
     */
    public void detailLoadSuccess() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 391, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    private void manageBookMarkService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 392, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Tools.cancelRequest(bookMarkRequest);
        // pageNum is a boxed Integer, so the remove calls below remove that page number by value
        // and not by list index.
        final boolean isLookAll = posterId == 0;
        final Integer pageNum = appointPage;

        // markState 0 adds a bookmark for the current page and 1 deletes it, chosen by whether
        // this screen already recorded the page. For example, page 3 already in allList is sent as
        // a delete and, on success, removed from the list.
        int markState;
        if (isLookAll) {
            markState = allList.contains(pageNum) ? 1 : 0;
        } else {
            markState = promulgatorList.contains(pageNum) ? 1 : 0;
        }
        // The server receives the topic id, the poster filter and the page number as strings.
        Map<String, String> topicInfo = ImmutableMap.of("topic_id", String.valueOf(topicId), "postId", String.valueOf(posterId), "pageNum", String.valueOf(pageNum));
        RequestService mService = new RequestService(this);
        final int actType = markState;
        Map<String, String> paramsMap = mService.manageBookMarkParams(markState, topicInfo);
        bookMarkRequest = new CustomRequest("https://m.bbs.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 425, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                int tipsId;
                String failMsg;
                boolean resultState = ParseJsonData.parseResultCode(response);
                // On success, the list for the view the request was made in is updated, even if
                // the user switched views while it was pending.
                if (resultState) {
                    tipsId = actType == 0 ? R.string.addBookMarkSuccess : R.string.deleteBookMarkSuccess;
                    if (isLookAll) {
                        if (actType == 0) {
                            allList.add(pageNum);
                        } else {
                            allList.remove(pageNum);
                        }
                    } else {
                        if (actType == 0) {
                            promulgatorList.add(pageNum);
                        } else {
                            promulgatorList.remove(pageNum);
                        }
                    }
                } else {
                    failMsg = response.optString("message");
                    // An expired session opens the login screen and shows the expired tip; other
                    // failures show an add or delete failure tip chosen by the action sent.
                    if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        tipsId = R.string.volley_error_pastDue;
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    }
                    else {
                        tipsId = actType == 0 ? R.string.addBookMarkFail : R.string.deleteBookMarkFail;
                    }
                }
                showDetailTips(getString(tipsId));
            }
        }, new Response.ErrorListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 426, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                    return;
                }
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                showDetailTips(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(bookMarkRequest, QueueName);

    }

    private void manageCollectService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 393, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Tools.cancelRequest(collectRequest);
        RequestService service = new RequestService(this);
        // An unknown state (0) is sent as action 1. Starting from 1, a success sets isCollected to
        // 2 and adds one to the count; starting from 2, a success sets 1 and subtracts one.
        final int actType = isCollected == 0 ? 1 : isCollected;
        Map<String, String> paramsMap = service.manageCollectParams(actType, topicId);
        collectRequest = new CustomRequest("https://m.bbs.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 427, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                int tipsId;
                boolean resultState = ParseJsonData.parseResultCode(response);
                if (resultState) {
                    isCollected = actType == 2 ? 1 : 2;
                    tipsId = isCollected == 2 ? R.string.addCollectSuccess : R.string.deleteCollectSuccess;
                    int imageId = isCollected == 2 ? R.mipmap.detail_collect_delete : R.mipmap.detail_collect_add;
                    Drawable mDrawable = getResources().getDrawable(imageId);
                    collectBtn.setImageDrawable(mDrawable);
                    if (storyModelFragment != null) {
                        storyModelFragment.setCollectButtonDrawable(mDrawable);
                    }

                    int collected = topicModel.getCollectedNum();
                    collected += isCollected == 2 ? 1 : -1;
                    // The count never goes below 0, and 0 is shown as an empty label.
                    topicModel.setCollectedNum(Math.max(collected, 0));
                    String s = topicModel.getCollectedNum() == 0 ? "" : String.valueOf(topicModel.getCollectedNum());
                    collectedNumTv.setText(s);
                } else {
                    String failMsg = response.optString("message");
                    if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        tipsId = R.string.volley_error_pastDue;
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    } else {
                        // The failure tip is chosen from isCollected, which is unchanged by a
                        // failed request.
                        tipsId = isCollected == 2 ? R.string.deleteCollectFail : R.string.addCollectFail;
                    }
                }
                showDetailTips(getString(tipsId));
            }
        }, new Response.ErrorListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 408, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                    return;
                }
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                showDetailTips(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(collectRequest, QueueName);
    }

    /**
     * 编辑某个回复
     */
    private void editTopicService(final int quoteId) {
        if (PatchProxy.proxy(new Object[]{quoteId}, this, changeQuickRedirect, false, 394, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Tools.cancelRequest(editRequest);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.editParams(topicId, quoteId);
        editRequest = new CustomRequest("https://m.bbs.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 409, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Reads the edit data with fixed arguments 1 and 0; a null result shows the edit
                // failure tip.
                EditModel nowModel = ParseJsonData.parseEditInfo(response, 1, 0);
                if (nowModel != null) {
                    // Without a title the edit is of a reply and opens the reply editor. With a
                    // title it is the topic post itself and opens the post editor with request
                    // code 2, which onActivityResult handles.
                    if (TextUtils.isEmpty(nowModel.getEditTitle())) {
                        startReplyTopicActivity(nowModel, quoteId);
                    } else {
                        Intent mIntent = new Intent(DetailActivity.this, PostTopicActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("topicId", topicModel.getTopicId());
                        mBundle.putInt("boardId", topicModel.getBoardId());
                        mBundle.putInt("quoteId", quoteId);
                        mBundle.putSerializable("editModel", nowModel);
                        mIntent.putExtra("postTopicInfo", mBundle);
                        startActivityForResult(mIntent, 2);
                    }
                } else {
                    showDetailTips(getString(R.string.editFail));
                }
            }
        }, new Response.ErrorListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 410, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                    return;
                }
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                showDetailTips(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(editRequest, QueueName);
    }

    public void shieldReplierService(int replierId) {
        if (PatchProxy.proxy(new Object[]{replierId}, this, changeQuickRedirect, false, 395, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Replier id 0 shows the failure tip and sends nothing.
        if (replierId == 0) {
            showDetailTips(getString(R.string.shieldFail));
        } else {
            // The screen is blocked and the "sending" toast shown; showDetailTips will not
            // overwrite that toast while it is visible.
            setAllViewUserInteractionEnabled(false);
            mToast.setToastTitle(getString(R.string.sending));
            RequestService mService = new RequestService(this);
            Map<String, String> paramsMap = mService.shieldReplierParams(topicId, replierId);
            shieldTask = new CustomRequest("https://m.bbs.example/newService/interface.php?", new Response.Listener<JSONObject>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onResponse(JSONObject response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 411, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    String failMsg = null;
                    boolean resultState = ParseJsonData.parseResultCode(response);
                    if (resultState) {
                        // On success the page reloads from the top after the blank URL clears it.
                        scrollToBottom = false;
                        floorId = 0;
                        mFragment.setTopicWebUrl("about:blank");
                        delayTopicInfoService(250);
                    } else {
                        failMsg = response.optString("message");
                        if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failMsg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(DetailActivity.this, null);
                        }
                    }
                    // Interaction is restored on every response. A null message clears the toast
                    // on success, while a failure shows the server message or the expired-session
                    // text.
                    setAllViewUserInteractionEnabled(true);
                    mToast.setToastTitle(failMsg);
                }
            }, new Response.ErrorListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 412, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    setAllViewUserInteractionEnabled(true);
                    mToast.setToastTitle(VolleyErrorHelper.failMessage(getBaseContext(), error));
                }
            }, paramsMap);
            CustomApplication.getInstance().addRequestQueue(shieldTask, QueueName);
        }
    }

    /**
     * 加载信息时设置某些View的用户交互状态
     *
     * @param enabled 是否能用
     */
    private void setAllViewUserInteractionEnabled(boolean enabled) {
        if (PatchProxy.proxy(new Object[]{new Byte(enabled ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 396, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        // Enabling removes the cover view found by its id, if there is one. Disabling adds a
        // transparent, clickable, focusable view over the topic area that takes the touches meant
        // for the content below it.
        if (enabled) {
            View coverView = findViewById(R.id.detail_coverView);
            if (coverView != null) {
                rootView.removeView(coverView);
            }
        } else {
            View coverView = new View(this);
            coverView.setBackgroundColor(Color.TRANSPARENT);
            coverView.setFocusable(true);
            coverView.setClickable(true);
            coverView.setId(R.id.detail_coverView);
            ViewGroup.LayoutParams mParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((LayoutParams) mParams).addRule(RelativeLayout.ALIGN_TOP, R.id.topicDetail_fragment);
            rootView.addView(coverView, mParams);
        }

        // Every navigation child except the back button follows the flag, so the user can still
        // leave while a request is pending.
        for (int i = 0; i < navLayout.getChildCount(); i++) {
            View subView = navLayout.getChildAt(i);
            if (subView != backBtn) {
                subView.setEnabled(enabled);
            }
        }
    }

    /**
     * Opens the reply editor with request code 1. quoteId 0 is a plain reply, and editModel is
     * added only when an existing reply is being edited.
     */
    private void startReplyTopicActivity(EditModel nowModel, int quoteId) {
        if (PatchProxy.proxy(new Object[]{nowModel, quoteId}, this, changeQuickRedirect, false, 397, new Class[]{EditModel.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Intent mIntent = new Intent(this, ReplyTopicActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("topicId", topicModel.getTopicId());
        mBundle.putInt("boardId", topicModel.getBoardId());
        mBundle.putInt("quoteId", quoteId);
        if (nowModel != null) {
            mBundle.putSerializable("editModel", nowModel);
        }
        mIntent.putExtra("replyTopicInfo", mBundle);
        startActivityForResult(mIntent, 1);
    }

    public void storyModelButtonListener(int tag, String info) {
        if (PatchProxy.proxy(new Object[]{tag, info}, this, changeQuickRedirect, false, 398, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Tag 1 with "Front" brings the toast above the story view; any other text is shown as a
        // toast. Close drops the fragment reference. Collect goes through the same handler as the
        // collect button, so the login check and the request are shared.
        switch (tag) {
            case 1:
                if ("Front".equals(info)) {
                    rootView.bringChildToFront(mToast);
                } else {
                    mToast.setToastTitle(info);
                }
                break;
            case R.id.fragment_storyModel_close:
                storyModelFragment = null;
                break;
            case R.id.fragment_storyModel_collect:
                new onDetailActivityListener(103).onClick(collectBtn);
                break;
        }
    }

    public void loadPreviousPage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 399, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Goes back one page and lands at its bottom, so reading continues upward; the page button
        // updates before the reload.
        appointPage--;
        scrollToBottom = true;
        floorId = 0;
        setPageBtnValue(topicModel.getCountPage());
        delayTopicInfoService(350);
    }

    /**
     * Reloads the page already set by selectPageAction; scrollToBottom picks the landing spot.
     */
    public void loadSomeOnePage(boolean scrollToBottom) {
        if (PatchProxy.proxy(new Object[]{new Byte(scrollToBottom ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 400, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.scrollToBottom = scrollToBottom;
        floorId = 0;
        setPageBtnValue(topicModel.getCountPage());
        delayTopicInfoService(250);
    }

    public void loadNextPage(boolean fromBtn) {
        if (PatchProxy.proxy(new Object[]{new Byte(fromBtn ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 401, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // From the button it moves to the next page and lands at the top. Otherwise the page
        // number stays and the same page reloads scrolled to the bottom.
        if (fromBtn) {
            appointPage++;
            scrollToBottom = false;
            floorId = 0;
            setPageBtnValue(topicModel.getCountPage());
        } else {
            scrollToBottom = true;
            floorId = 0;
        }
        delayTopicInfoService(250);
    }

    @Override
    public void selectPageAction(int page) {
        if (PatchProxy.proxy(new Object[]{page}, this, changeQuickRedirect, false, 402, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The chosen page is clamped to 1 through the page count, for example 9 becomes 5 when
        // there are 5 pages, and then loaded from its top.
        page = Math.max(page, 1);
        // Clamping uses the loaded topic's page count.
        page = Math.min(page, topicModel.getCountPage());
        appointPage = page;
        loadSomeOnePage(false);
    }

    // A non-null message asks the user to install the target app first.
    @Override
    public void detailShareAction(SHARE_MEDIA media, String toastMsg) {
        if (toastMsg != null) {
            showDetailTips(toastMsg);
        } else {
            sharePlatform(media);
        }
    }

    @Override
    public void browserShareAction(SHARE_MEDIA platform, String prompt) {
        // The browser share dialog uses the same handling as the more dialog's share buttons.
        detailShareAction(platform, prompt);
    }

    public void sharePlatform(SHARE_MEDIA mType) {
        if (PatchProxy.proxy(new Object[]{mType}, this, changeQuickRedirect, false, 403, new Class[]{SHARE_MEDIA.class}, Void.TYPE).isSupported) {
            return;
        }
        // Without a network only the no-internet tip is shown.
        if (SystemConfiguration.isNetworkAvailable(this)) {
            // MORE opens the poster fragment, given the topic id and session, instead of sharing a
            // link.
            if (mType == SHARE_MEDIA.MORE) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                PosterFragment posterFragment = new PosterFragment();
                Bundle mBundle = new Bundle();
                mBundle.putInt("topicId", topicId);
                mBundle.putString("sessionHash", sessionHash);
                posterFragment.setArguments(mBundle);
                mTransaction.add(R.id.detail_layout, posterFragment);
                mTransaction.commitAllowingStateLoss();
            } else {
                // Every link share points at the topic's first page, whatever page is shown.
                String topicUrl = "https://www.bbs.example/t_" + topicModel.getBoardId() + "_" + topicModel.getTopicId() + "_1.htm";
                String shareTitle = topicModel.getTopicTitle();
                String shareText = "分享一个帖子，快来围观。";
                UMImage shareImage = new UMImage(this, R.mipmap.ic_launcher);

                ShareAction shareAction = new ShareAction(this).setPlatform(mType).setCallback(umShareListener);
                UMWeb web = new UMWeb(topicUrl);
                web.setThumb(shareImage);
                if (mType == SHARE_MEDIA.WEIXIN || mType == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    if (mType == SHARE_MEDIA.WEIXIN) {
                        // For a chat share from board 13, a mini program card replaces the web
                        // link. Its path adds isstory=true while the story fragment is open, and
                        // the method returns without building the web share.
                        if (topicModel.getBoardId() == 13) {
                            UMMin mini = new UMMin(topicUrl);
                            mini.setThumb(new UMImage(this, R.mipmap.share_mini_program));
                            mini.setTitle(shareTitle);
                            mini.setDescription(shareText);
                            mini.setUserName("YOUR_MINI_PROGRAM_ID");
                            String mPath = "pages/index/";
                            mPath += storyModelFragment == null ? "index?topic_id=" : "index?isstory=true&topic_id=";
                            mini.setPath(mPath + topicModel.getTopicId());
                            shareAction.withMedia(mini);
                            shareAction.share();
                            return;
                        }
                        // Chat shares get the title and the description; moments shares get only
                        // the title.
                        web.setTitle(shareTitle);
                        web.setDescription(shareText);
                    } else {
                        web.setTitle(shareTitle);
                    }

                } else if (mType == SHARE_MEDIA.QQ || mType == SHARE_MEDIA.QZONE) {
                    web.setTitle(shareTitle);
                    web.setDescription(shareText);
                } else if (mType == SHARE_MEDIA.SINA) {
                    web.setTitle(shareTitle);
                    web.setDescription(shareText);
                } else {
                    // Any other platform gets one description holding the title, two spaces and
                    // the link.
                    shareText = shareTitle + "  " + topicUrl;
                    web.setDescription(shareText);
                }
                shareAction.withMedia(web);
                shareAction.share();
            }
        } else {
            showDetailTips(getString(R.string.volley_error_internet));
        }
    }

    /**
     * Receives share progress and results for link and image shares, turning each into a tip
     * through detailShareResultTips.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (PatchProxy.proxy(new Object[]{platform}, this, changeQuickRedirect, false, 414, new Class[]{SHARE_MEDIA.class}, Void.TYPE).isSupported) {
                return;
            }
            showDetailTips("请稍等...");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (PatchProxy.proxy(new Object[]{platform}, this, changeQuickRedirect, false, 415, new Class[]{SHARE_MEDIA.class}, Void.TYPE).isSupported) {
                return;
            }
            // Email shares show no success tip.
            if (platform != SHARE_MEDIA.EMAIL) {
                detailShareResultTips(getString(R.string.shareSuccess));
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (PatchProxy.proxy(new Object[]{platform, t}, this, changeQuickRedirect, false, 416, new Class[]{SHARE_MEDIA.class, Throwable.class}, Void.TYPE).isSupported) {
                return;
            }
            String failMsg = "";
            UMShareAPI mApi = UMShareAPI.get(DetailActivity.this);
            // For QQ, QZone, WeChat and moments, the matching app is checked for installation;
            // when it is missing, the tip names it instead of the generic failure.
            switch (platform) {
                case QQ:
                case QZONE:
                    if (!mApi.isInstall(DetailActivity.this, SHARE_MEDIA.QQ)) {
                        failMsg = "QQ";
                    }
                    break;
                case WEIXIN:
                case WEIXIN_CIRCLE:
                    if (!mApi.isInstall(DetailActivity.this, SHARE_MEDIA.WEIXIN)) {
                        failMsg = "微信";
                    }
                    break;
            }

            if (TextUtils.isEmpty(failMsg)) {
                detailShareResultTips(getString(R.string.shareFail));
            } else {
                detailShareResultTips("请安装" + failMsg + "后, 再分享");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (PatchProxy.proxy(new Object[]{platform}, this, changeQuickRedirect, false, 417, new Class[]{SHARE_MEDIA.class}, Void.TYPE).isSupported) {
                return;
            }
            detailShareResultTips(getString(R.string.shareCancel));
        }
    };

    /**
     * Posts the tip to the UI thread, so the share callbacks can call it from any thread.
     */
    private void detailShareResultTips(final String tipsMsg) {
        if (PatchProxy.proxy(new Object[]{tipsMsg}, this, changeQuickRedirect, false, 404, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 418, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                showDetailTips(tipsMsg);
            }
        });
    }

    public void posterShareWithPlatform(SHARE_MEDIA mType, String imagePath, String tipsMsg) {
        if (PatchProxy.proxy(new Object[]{mType, imagePath, tipsMsg}, this, changeQuickRedirect, false, 405, new Class[]{SHARE_MEDIA.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The toast is brought above the poster fragment before any message.
        rootView.bringChildToFront(mToast);
        // A null tipsMsg means the poster image is ready at imagePath; it is shared only if the
        // file exists, otherwise a fixed message shows. A non-null tipsMsg is only shown.
        if (tipsMsg == null) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                UMImage shareImage = new UMImage(this, imageFile);
                new ShareAction(DetailActivity.this).withMedia(shareImage).setPlatform(mType).setCallback(umShareListener).share();
            } else {
                mToast.setToastTitle("图片不存在");
            }
        } else {
            mToast.setToastTitle(tipsMsg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.proxy(new Object[]{requestCode, resultCode, data}, this, changeQuickRedirect, false, 406, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share API first, so share callbacks still fire whatever
        // the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Reply result (code 1): the page is blanked and reloads, on the returned floor when
            // that floor is nonzero.
            if (requestCode == 1) {
                mFragment.setTopicWebUrl("about:blank");
                int quoteId = data.getIntExtra("floorId", 0);
                if (quoteId != 0) {
                    scrollToBottom = false;
                    floorId = quoteId;
                }
                delayTopicInfoService(350);
            } else if (requestCode == 2) {
                // Edit result (code 2): the returned quoteId always becomes the anchor, and 0
                // means the reload lands at the top.
                mFragment.setTopicWebUrl("about:blank");
                int quoteId = data.getIntExtra("quoteId", 0);
                scrollToBottom = false;
                floorId = quoteId;
                delayTopicInfoService(350);
            }
        }
    }

    /**
     * One click handler for the screen's own buttons, switched by tag: 100 more, 101 story mode,
     * 102 poster filter toggle, 103 collect, 104 retry load, 105 page choice, 106 reply.
     */
    private class onDetailActivityListener implements View.OnClickListener {
        public static ChangeQuickRedirect changeQuickRedirect;
        private final int buttonTag;

        private onDetailActivityListener(int buttonTag) {
            this.buttonTag = buttonTag;
        }

        @Override
        public void onClick(View v) {
            if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 428, new Class[]{View.class}, Void.TYPE).isSupported) {
                return;
            }
            switch (buttonTag) {
                case 100:
                    // The dialog is built once and later only reset to the current state before
                    // being shown again.
                    if (moreDialog == null) {
                        moreDialog = new DetailMoreDialog(DetailActivity.this, 1, false, moreListener);
                        moreDialog.setDetailMoreShareListener(DetailActivity.this);
                    } else {
                        moreDialog.initDetailMoreBtnValue(false, nightModelUtil.isNightModel());
                    }
                    moreDialog.show();
                    break;
                case 101:
                    FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                    // The story fragment is given the topic's ids, reply count, title and whether
                    // it is collected; storyModelButtonListener and customOnResume clear the
                    // reference again.
                    storyModelFragment = new StoryModelFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("topicId", topicModel.getTopicId());
                    mBundle.putInt("boardId", topicModel.getBoardId());
                    mBundle.putInt("replyNum", topicModel.getCommentNum());
                    mBundle.putBoolean("isCollected", isCollected == 2);
                    mBundle.putString("topicTitle", topicModel.getTopicTitle());
                    storyModelFragment.setArguments(mBundle);
                    mTransaction.add(R.id.detail_layout, storyModelFragment);
                    mTransaction.commitAllowingStateLoss();
                    break;
                case 102:
                    mFragment.setTopicWebUrl("about:blank");
                    Tools.cancelRequest(topicInfoRequest);
                    // From all floors the filter switches to the topic's poster; from a filtered
                    // view it goes back to all. The single-poster bookmark list is cleared when
                    // the filtered poster was not the topic's own poster.
                    if (posterId == 0) {
                        posterId = topicModel.getPosterId();
                    } else {
                        if (posterId != topicModel.getPosterId()) {
                            promulgatorList.clear();
                        }
                        posterId = 0;
                    }
                    // Page count 0 hides the page text until the new info load, which starts again
                    // at page 1 from the top.
                    setPageBtnValue(0);
                    appointPage = 1;
                    scrollToBottom = false;
                    floorId = 0;
                    delayTopicInfoService(350);
                    break;
                case 103:
                    if (sessionHash.length() == 0) {
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    } else {
                        manageCollectService();
                    }
                    break;
                case 104:
                    topicInfoService();
                    break;
                case 105:
                    // The page dialog is built once and later only refreshed with the current page
                    // count and page.
                    if (selectPageDialog == null) {
                        selectPageDialog = new SelectPageDialog(DetailActivity.this, nightModelUtil, topicModel.getCountPage(), appointPage);
                        selectPageDialog.setSelectPageListener(DetailActivity.this);
                    } else {
                        selectPageDialog.setSelectPage(topicModel.getCountPage(), appointPage);
                    }
                    selectPageDialog.show();
                    break;
                case 106:
                    Map<String, Object> mMap = new HashMap<>();
                    mMap.put("act", "reply");
                    judgeReplyActivity(mMap);
                    break;
            }
        }
    }

    /**
     * Handles the more dialog's items: bookmark and report need a session, copy puts the topic's
     * first-page link on the clipboard, and read settings opens its dialog. The dialog is
     * dismissed after any item.
     */
    private View.OnClickListener moreListener = new View.OnClickListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onClick(View v) {
            if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 413, new Class[]{View.class}, Void.TYPE).isSupported) {
                return;
            }
            switch (v.getId()) {
                case R.id.dialog_detail_more_bookMark:
                    if (sessionHash.length() == 0) {
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    } else {
                        manageBookMarkService();
                    }
                    break;
                case R.id.dialog_detail_more_copy:
                    String tips = getString(R.string.copyFail);
                    ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // A missing clipboard service leaves the copy failure tip.
                    if (mClipboardManager != null) {
                        String topicUrl = "https://www.bbs.example/t_" + topicModel.getBoardId() + "_" + topicModel.getTopicId() + "_1.htm";
                        ClipData mClipData = ClipData.newPlainText("simple text", topicUrl);
                        mClipboardManager.setPrimaryClip(mClipData);
                        tips = getString(R.string.copySuccess);
                    }
                    showDetailTips(tips);
                    break;
                case R.id.dialog_detail_more_readSet:
                    if (readSetDialog == null) {
                        readSetDialog = new ReadSetDialog(DetailActivity.this);
                    } else {
                        readSetDialog.initReadSetBtnValue();
                    }
                    readSetDialog.show();
                    break;
                case R.id.dialog_detail_more_report:
                    if (sessionHash.length() == 0) {
                        StartActivity.startLogInActivity(DetailActivity.this, null);
                    } else {
                        Intent mIntent = new Intent(DetailActivity.this, ReportActivity.class);
                        mIntent.putExtra("topicId", topicId);
                        mIntent.putExtra("posterId", topicModel.getPosterId());
                        startActivity(mIntent);
                    }
                    break;
            }
            moreDialog.dismiss();
        }
    };
}
