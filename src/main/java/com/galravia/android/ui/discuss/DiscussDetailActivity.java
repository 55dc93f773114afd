/*
 * Shows one discussion group's detail page: a web fragment renders the posts of one page, while
 * this activity fetches the group's info, runs paging and sorting, and offers invite, dismiss or
 * quit, edit, report and reply actions. onCreate reads the group id, start page and target floor
 * from the intent, then discussInfoService posts an info request. Its success replaces
 * discussModel, unlocks the controls and builds the page URL, with an optional "#bottom" or
 * "#floorId" anchor, which it hands to the fragment. The page position lives in appointPage,
 * sortType, scrollToBottom and floorId. Paging, sorting and result callbacks set these fields and
 * then schedule a delayed reload through delayDiscussInfoService. Server failures map known
 * message codes to the login screen, a locked view or a dialog, and otherwise to a toast or the
 * refresh button's text.
 */
package com.galravia.android.ui.discuss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.DiscussModel;
import com.galravia.android.model.EditModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ReportActivity;
import com.galravia.android.ui.fragment.DiscussDetailFragment;
import com.galravia.android.ui.topic.EditTopicActivity;
import com.galravia.android.ui.topic.ReplyTopicActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.DiscussInviteDialog;
import com.galravia.android.widget.custom_dialog.MainMoreDialog;
import com.galravia.android.widget.custom_dialog.SelectPageDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Besides handling clicks, the activity receives the share platform chosen in the invite dialog
 * and the page chosen in the page dialog.
 */
public class DiscussDetailActivity extends BaseActivity implements View.OnClickListener,
        DiscussInviteDialog.DiscussInviteListener, SelectPageDialog.SelectPageListener {

    /**
     * Replaced by the parsed model on each successful info response, with only the group id copied
     * over, so fields from an earlier response do not survive a reload.
     */
    private DiscussModel discussModel;
    /**
     * appointPage is the 1-based page being shown and starts at the intent value or 1. floorId is
     * the anchor for the next load, where 0 means no anchor. sortType goes into the page URL,
     * starts at 1 and is changed only by discussSortAction.
     */
    private int appointPage, floorId, sortType;
    /**
     * When true, the next page URL ends in "#bottom", and this wins over any floorId.
     */
    private boolean scrollToBottom;
    private CustomRefreshButton refreshBtn;
    private Button replyBtn, pageBtn;
    private ProgressBar mBar;
    private DiscussDetailFragment webFragment;
    /**
     * One slot per kind of request, so that starting a request of one kind can cancel the pending
     * one of the same kind. onPause cancels the function and auth slots, but not the info slot.
     */
    private CustomRequest infoRequest, functionRequest, authRequest;
    private SelectPageDialog selectPageDialog;
    private DiscussInviteDialog inviteDialog;
    private MainMoreDialog moreDialog;
    /**
     * Both confirmation dialogs are built on first use and reused afterwards. Only sureDialog has
     * its message refreshed on later uses.
     */
    private CustomDialog sureDialog, quitDialog;
    private CustomToast mToast;

    /**
     * A missing "discussId" extra leaves the model with a null id, and the id is then sent as is
     * with every request.
     */
    private void initialize() {
        Intent mIntent = getIntent();
        String discussId = mIntent.getStringExtra("discussId");
        discussModel = new DiscussModel();
        discussModel.setDiscussId(discussId);
        appointPage = mIntent.getIntExtra("appointPage", 1);
        floorId = mIntent.getIntExtra("floorId", 0);
        sortType = 1;
        scrollToBottom = false;
    }

    /**
     * initView must run before nightModel, because nightModel reads replyBtn, pageBtn, refreshBtn
     * and mBar. The first info request goes out at once, without the delay used by later reloads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_detail);
        initialize();
        initView();
        nightModel(false);
        mToast = addToastView(rootView);
        initDiscussDetailParams(false, false);
        discussInfoService();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        new Tools().closeActivityKeyboard(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Tools.cancelRequest(functionRequest);
        Tools.cancelRequest(authRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    @Override
    public void initView() {
        super.initView();
        // Every request built in this activity is added to this queue name.
        QueueName = "discuss_detail_queue";
        rootView = (RelativeLayout) findViewById(R.id.discussDetail_layout);
        rootView.setMinimumWidth(SystemConfiguration.getScreenWidth(this));
        setNavStyle(true, true);
        titleTv.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
        // Equal 60dp margins on both sides keep the single-line title clear of the navigation
        // buttons and centred.
        int mMargin = SystemConfiguration.dip2px(this, 60.0F);
        titleParams.rightMargin = mMargin;
        titleParams.leftMargin = mMargin;
        rightBtn.setImageDrawable(getResources().getDrawable(R.mipmap.detail_more_btn));
        rightBtn.setOnClickListener(this);
        webFragment = (DiscussDetailFragment) getFragmentManager().findFragmentById(R.id.discussDetail_fragment);
        View fragmentView = webFragment.getView();
        if (fragmentView != null) {
            RelativeLayout.LayoutParams fragmentParams = (RelativeLayout.LayoutParams) fragmentView.getLayoutParams();
            // Pushes the web content below the navigation bar by its shared height. This is
            // skipped if the fragment has no view yet.
            fragmentParams.topMargin = MainActivity.navigationHeight;
        }
        FrameLayout videoView = (FrameLayout) findViewById(R.id.discussDetail_video);
        webFragment.setDiscussVideoFullView(videoView);
        pageBtn = (Button) findViewById(R.id.discussDetail_pageBtn);
        pageBtn.setOnClickListener(this);
        replyBtn = (Button) findViewById(R.id.discussDetail_replyBtn);
        replyBtn.setOnClickListener(this);
        View shadowView = findViewById(R.id.discussDetail_shadow);
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(Color.BLACK, 0, 80);
        shadowView.setBackgroundDrawable(mDrawable);
        refreshBtn = (CustomRefreshButton) findViewById(R.id.discussDetail_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.discussDetail_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        Resources mResources = getResources();
        boolean nightModel = nightModelUtil.isNightModel();
        RelativeLayout bottomRl = (RelativeLayout) replyBtn.getParent();
        // Index 2 of the compound drawables is the right-hand one, where the page arrow sits.
        Drawable rightDrawable = pageBtn.getCompoundDrawables()[2];
        // pageDrawableId stays 0 when there is no arrow, and that skips the page-icon step below.
        int replyDrawableId, pageDrawableId = 0;
        if (nightModel) {
            bottomRl.setBackgroundColor(mResources.getColor(R.color.nav_bg_n));
            replyBtn.setBackground(mResources.getDrawable(R.drawable.stroke_reply_n));
            replyBtn.setTextColor(Color.rgb(141, 145, 149));
            replyDrawableId = R.mipmap.reply_icon_n;
            pageBtn.setTextColor(mResources.getColor(R.color.color_9));
            if (rightDrawable != null) pageDrawableId = R.mipmap.detail_page_icon_n;
        } else {
            bottomRl.setBackgroundColor(mResources.getColor(R.color.nav_bg_d));
            replyBtn.setBackground(mResources.getDrawable(R.drawable.stroke_reply_d));
            replyBtn.setTextColor(mResources.getColor(R.color.color_9));
            replyDrawableId = R.mipmap.reply_icon_d;
            pageBtn.setTextColor(mResources.getColor(R.color.color_5));
            if (rightDrawable != null) pageDrawableId = R.mipmap.detail_page_icon_d;
        }
        Drawable mDrawable = mResources.getDrawable(replyDrawableId);
        // setCompoundDrawables uses the drawable's bounds as given, so the bounds must be set
        // first or the icon would not show.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        replyBtn.setCompoundDrawables(mDrawable, null, null, null);
        if (pageDrawableId != 0) {
            mDrawable = getResources().getDrawable(pageDrawableId);
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            pageBtn.setCompoundDrawables(null, null, mDrawable, null);
        }
        refreshBtn.refreshBtnNightModel(mBar);
        if (modeChanged) {
            if (selectPageDialog != null) selectPageDialog.selectPageNightModel();
            if (inviteDialog != null) inviteDialog.discussInviteNightModel();
            // The style change is posted to the UI thread before it is applied to the web
            // fragment. It passes the current night flag and false as the first argument.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webFragment.changeDiscussStyle(false, nightModel);
                }
            });
        }
    }

    @Override
    public void navigationClickListener() {
        // A tap on the navigation bar scrolls the web content back to the top.
        webFragment.discussScrollToTop();
    }

    /**
     * Reloads the current page from the top after a session change or a phone verification. A
     * session change also closes the menu and quit dialogs, whose actions could otherwise act on
     * stale state.
     */
    @Override
    public void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        if (sessionChanged) {
            if (moreDialog != null && moreDialog.isShowing()) moreDialog.dismiss();
            if (quitDialog != null && quitDialog.isShowing()) quitDialog.dismiss();
        }
        initDiscussDetailParams(false, true);
    }

    @Override
    public WebView getActivityWebView() {
        return webFragment.getDiscussDetailWebView();
    }

    /**
     * rightBtn's enabled state works as the locked or unlocked flag. Unlocking runs only from
     * disabled and locking only from enabled, so repeated calls with the same resultAuth change
     * nothing. isLoadData resets the anchors, blanks the page and reloads after 250 ms.
     */
    private void initDiscussDetailParams(boolean resultAuth, boolean isLoadData) {
        if (resultAuth && !rightBtn.isEnabled()) {
            rightBtn.setEnabled(true);
            // Alpha is changed only in day mode.
            if (!nightModelUtil.isNightModel()) rightBtn.setAlpha(1);
            if (!webFragment.isScrollEnabled()) webFragment.setScrollEnabled(true);
            replyBtn.setVisibility(View.VISIBLE);
            pageBtn.setVisibility(View.VISIBLE);
        } else if (!resultAuth && rightBtn.isEnabled()) {
            // When locking on a page other than the first, the cached and shown title are cleared,
            // so a member-only title does not stay in view.
            if (appointPage != 1 && !TextUtils.isEmpty(titleTv.getText().toString())) {
                discussModel.setDiscussTitle("");
                titleTv.setText("");
            }
            rightBtn.setEnabled(false);
            if (!nightModelUtil.isNightModel()) rightBtn.setAlpha(0.6f);
            if (webFragment.isScrollEnabled()) webFragment.setScrollEnabled(false);
            webFragment.setDiscussCanPreviousState(false);
            // Paging in both directions is switched off while locked, and the page label is
            // emptied.
            webFragment.setDiscussCanLoadMoreState(false, false);
            pageBtn.setText("");
            replyBtn.setVisibility(View.INVISIBLE);
            pageBtn.setVisibility(View.INVISIBLE);
        }
        if (isLoadData) {
            scrollToBottom = false;
            floorId = 0;
            // Loading a blank page clears the old content before the reload arrives.
            webFragment.setDiscussWebUrl("about:blank");
            delayDiscussInfoService(250);
        }
    }

    /**
     * Asks the fragment to restyle the page with the first flag set, without changing night mode.
     */
    public void refreshFontSize() {
        webFragment.changeDiscussStyle(true, false);
    }

    /**
     * Syncs the fragment's paging flags and the page button with appointPage and the model's page
     * count. For example, page 2 of 3 allows going back, allows loading more and shows "2/3". Page
     * 3 of 3 calls setDiscussCanLoadMoreState(false, true) instead.
     */
    private void setDiscussPageBtnValue() {
        int countPage = discussModel.getCountPage();
        webFragment.setDiscussCanPreviousState(appointPage > 1);
        if (appointPage < countPage) {
            webFragment.setDiscussCanLoadMoreState(true, false);
        } else {
            webFragment.setDiscussCanLoadMoreState(false, true);
        }
        String pageStr = appointPage + "/" + countPage;
        pageBtn.setText(pageStr);
        Drawable rightDrawable = pageBtn.getCompoundDrawables()[2];
        // With one page the arrow is removed, because the button then does nothing on tap. With
        // more pages the arrow is added back in the current mode's colour, but only if it is
        // missing.
        if (countPage == 1 && rightDrawable != null) {
            pageBtn.setCompoundDrawables(null, null, null, null);
        } else if (countPage != 1 && rightDrawable == null) {
            int drawableId;
            if (nightModelUtil.isNightModel()) {
                drawableId = R.mipmap.detail_page_icon_n;
            } else {
                drawableId = R.mipmap.detail_page_icon_d;
            }
            rightDrawable = getResources().getDrawable(drawableId);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            pageBtn.setCompoundDrawables(null, null, rightDrawable, null);
        }
    }

    /**
     * Cancels the in-flight info request at once, then runs a new one after the delay. A runnable
     * posted earlier is not removed and still fires.
     */
    private void delayDiscussInfoService(long delayMillis) {
        Tools.cancelRequest(infoRequest);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                discussInfoService();
            }
        }, delayMillis);
    }

    /**
     * The navigation title stays empty on page 1. On other pages it shows the cached group title
     * until the response arrives. The progress bar is shown and the refresh button hidden before
     * the type-0 group request is queued.
     */
    private void discussInfoService() {
        String currentTitle = titleTv.getText().toString();
        if (appointPage == 1 && !TextUtils.isEmpty(currentTitle)) {
            titleTv.setText("");
        } else if (appointPage != 1) {
            String newTitle = discussModel.getDiscussTitle();
            if (newTitle != null && !newTitle.equals(currentTitle)) titleTv.setText(newTitle);
        }
        Tools.cancelRequest(infoRequest);
        if (mBar.getVisibility() != View.VISIBLE) mBar.setVisibility(View.VISIBLE);
        if (refreshBtn.getVisibility() != View.GONE) refreshBtn.setVisibility(View.GONE);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.discussParams(0, discussModel.getDiscussId());
        // On success, the parsed model becomes the current one and the controls are unlocked. The
        // page button is updated, and the fragment is given the page URL built from the group id,
        // sortType and appointPage.
        infoRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (ParseJsonData.parseResultCode(response)) {
                    ParseJsonData parseData = new ParseJsonData();
                    DiscussModel returnDiscussModel = parseData.parseDiscussInfo(response);
                    if (returnDiscussModel != null) {
                        returnDiscussModel.setDiscussId(discussModel.getDiscussId());
                        discussModel = returnDiscussModel;
                        // As above, only pages after the first put the group title in the
                        // navigation bar.
                        if (appointPage != 1) {
                            String mTitle = titleTv.getText().toString();
                            if (TextUtils.isEmpty(mTitle) || !discussModel.getDiscussTitle().equals(mTitle)) {
                                titleTv.setText(discussModel.getDiscussTitle());
                            }
                        }
                        // Unlocking must come before setDiscussPageBtnValue, because locking
                        // clears the page label and disables the paging flags that this step sets
                        // again.
                        initDiscussDetailParams(true, false);
                        setDiscussPageBtnValue();
                        Map<String, Object> mMap = ImmutableMap.of("discussId", discussModel.getDiscussId(),
                                "sortType", sortType, "page", appointPage);
                        String webUrl = RequestService.getWebUrlWithAct(DiscussDetailActivity.this, "cliqueDetail", mMap);
                        // With scrollToBottom set, the URL ends in "#bottom". Otherwise, a floorId
                        // of 57 adds "#57". A floorId of 0 adds no anchor.
                        if (scrollToBottom) {
                            webUrl = webUrl + "#bottom";
                        } else if (floorId != 0) {
                            webUrl = webUrl + "#" + String.valueOf(floorId);
                        }
                        webFragment.setDiscussWebUrl(webUrl);
                    } else {
                        // An unparsable body falls back to the generic service error, because
                        // status 2 has no branch of its own in discussInfoFail.
                        discussInfoFail(null, 2);
                    }
                } else {
                    // An empty message becomes the generic service error. An expired session shows
                    // the expiry text and opens the login screen. A message with no Chinese
                    // characters is also replaced by the generic error.
                    String failMsg = response.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(DiscussDetailActivity.this, null);
                    } else if ("NOT_IN_CLIQUE".equals(failMsg) || "CLOSED_CLIQUE".equals(failMsg)) {
                        failMsg = null;
                        initDiscussDetailParams(false, false);
                        Map<String, Object> infoMap = ImmutableMap.of("discussId", discussModel.getDiscussId(),
                                "sortType", sortType, "page", appointPage);
                        String webUrl = RequestService.getWebUrlWithAct(DiscussDetailActivity.this, "cliqueDetail", infoMap);
                        webFragment.setDiscussWebUrl(webUrl);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    if (failMsg != null) discussInfoFail(failMsg, 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures are turned into text by VolleyErrorHelper and shown on
                // the refresh button.
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                discussInfoFail(failMsg, 0);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(infoRequest, QueueName);
    }

    // 通知小组请求失败
    public void discussInfoFail(String failMsg, int networkFailStatus) {
        if (mBar.getVisibility() != View.GONE) mBar.setVisibility(View.GONE);
        if (failMsg == null) {
            if (networkFailStatus == 1) {
                failMsg = getString(R.string.volley_error_internet);
            } else if (networkFailStatus == 3) {
                failMsg = getString(R.string.volley_error_pastDue);
            } else {
                failMsg = getString(R.string.volley_error_service);
            }
        }
        refreshBtn.setRefreshText(failMsg);
    }

    // 通知小组请求成功
    public void discussInfoSuccess() {
        if (mBar.getVisibility() != View.GONE) mBar.setVisibility(View.GONE);
    }

    // 小组好友邀请和分享
    private void discussInviteUrlService(final SHARE_MEDIA platform) {
        Tools.cancelRequest(functionRequest);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.discussParams(1, discussModel.getDiscussId());
        functionRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (ParseJsonData.parseResultCode(response)) {
                    String inviteUrlStr = response.optString("data");
                    if (TextUtils.isEmpty(inviteUrlStr)) {
                        mToast.setToastTitle("获取邀请链接失败");
                    } else {
                        inviteShareAction(platform, inviteUrlStr);
                    }
                } else {
                    String failMsg = response.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(DiscussDetailActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(functionRequest, QueueName);
    }

    /**
     * The MORE platform copies an invite sentence with the link to the clipboard and shows the
     * hint returned by copyContent. Other platforms need the network, and share only when
     * activityRequestWriteSDCardPermissions returns true.
     */
    private void inviteShareAction(final SHARE_MEDIA platform, String urlStr) {
        if (platform == SHARE_MEDIA.MORE) {
            Tools mTools = new Tools();
            String copyStr = "你的朋友邀请你加入讨论组，点击 " + urlStr + " 或复制链接打开邻里圈APP。";
            String hintStr = mTools.copyContent(this, copyStr);
            mToast.setToastTitle(hintStr);
        } else if (!SystemConfiguration.isNetworkAvailable(this)) {
            mToast.setToastTitle(getString(R.string.volley_error_internet));
        } else {
            PermissionUtils permissionUtils = new PermissionUtils(this);
            if (permissionUtils.activityRequestWriteSDCardPermissions()) {
                ConfigurationManager cManager = new ConfigurationManager(this);
                // The share title is the current user's name followed by the invite text. The
                // group title is used as the description.
                String shareTitle = cManager.getUserName() + "邀请您加入讨论组";
                String shareText = discussModel.getDiscussTitle();
                UMImage shareImage = new UMImage(this, R.mipmap.ic_launcher);
                UMWeb mWeb = new UMWeb(urlStr);
                mWeb.setThumb(shareImage);
                // Only WeChat and QQ get the group title as a description. Other platforms get the
                // title alone.
                if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.QQ) {
                    mWeb.setTitle(shareTitle);
                    mWeb.setDescription(shareText);
                } else {
                    mWeb.setTitle(shareTitle);
                }
                // Only the start and error callbacks show a toast. A finished or cancelled share
                // stays silent.
                ShareAction shareAction = new ShareAction(this).setPlatform(platform).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        mToast.setToastTitle("请稍等...");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        mToast.setToastTitle("邀请失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
                shareAction.withMedia(mWeb).share();
            }
        }
    }

    // 解散或者退出小组
    private void discussDismissOrQuitService(final boolean isDismiss) {
        Tools.cancelRequest(functionRequest);
        int type = isDismiss ? 2 : 3;
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.discussParams(type, discussModel.getDiscussId());
        if (paramsMap != null) {
            functionRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    if (ParseJsonData.parseResultCode(response)) {
                        String message = isDismiss ? "解散成功" : "退出成功";
                        mToast.setToastTitle(message);
                        // On success, the screen closes 350 ms after the toast is shown, with a
                        // new Handler on the current thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 350);
                    } else {
                        String failMsg = response.optString("message");
                        if (TextUtils.isEmpty(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failMsg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(DiscussDetailActivity.this, null);
                        } else if ("INSUFFICIENT_COINS".equals(failMsg)) {
                            failMsg = null;
                            String dialogTitle = getString(R.string.goldNotEnough);
                            CustomDialog mDialog = new CustomDialog(DiscussDetailActivity.this, 6, dialogTitle, "");
                            mDialog.show();
                        } else if (Tools.noContainChinese(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        }
                        if (failMsg != null) mToast.setToastTitle(failMsg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                    mToast.setToastTitle(failMsg);
                }
            }, paramsMap);
            CustomApplication.getInstance().addRequestQueue(functionRequest, QueueName);
        }
    }

    // 通知小组编辑
    private void discussEditInfoService(final int postId) {
        Tools.cancelRequest(authRequest);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.discussEditParams(discussModel.getDiscussId(), postId);
        authRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (ParseJsonData.parseResultCode(response)) {
                    EditModel editModel = ParseJsonData.parseEditInfo(response, 1, 0);
                    if (editModel != null) {
                        if (editModel.getEditTitle().length() != 0) {
                            Intent mIntent = new Intent(DiscussDetailActivity.this, EditTopicActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("viewType", 0);
                            mBundle.putString("discussId", discussModel.getDiscussId());
                            mBundle.putInt("topicId", discussModel.getTopicId());
                            mBundle.putInt("boardId", discussModel.getBoardId());
                            mBundle.putInt("postId", postId);
                            mBundle.putSerializable("editModel", editModel);
                            mIntent.putExtra("editTopicInfo", mBundle);
                            startActivityForResult(mIntent, 12);
                        } else {
                            discussPushReplyView(editModel, postId);
                        }
                    } else {
                        mToast.setToastTitle(getString(R.string.editFail));
                    }
                } else {
                    String failMsg = response.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(DiscussDetailActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(authRequest, QueueName);
    }

    // 讨论组本身功能
    private void discussDetailShowFunctionDialog() {
        ConfigurationManager cManager = new ConfigurationManager(this);
        int userId = cManager.getUserId();
        if (userId == 0) {
            mToast.setToastTitle(getString(R.string.volley_error_service));
            return;
        }
        List<String> mList = new ArrayList<>();
        boolean isOwn = discussModel.getPosterId() == userId;
        mList.add("邀请");
        mList.add(isOwn ? "解散" : "退出");
        mList.add(isOwn ? "编辑" : "举报");
        if (moreDialog == null) {
            moreDialog = new MainMoreDialog(this, mList, discussDetailMoreListener);
        } else {
            moreDialog.setListData(mList);
        }
        moreDialog.show();
    }

    /**
     * Handles the menu taps. The position picks the slot, and the tapped label tells the owner's
     * action from the member's. The menu is dismissed after any tap.
     */
    private AdapterView.OnItemClickListener discussDetailMoreListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String mTitle = null;
            // If the row is not a TextView, the label stays null, and the taps at positions 1 and
            // 2 do nothing apart from closing the menu.
            if (view instanceof TextView) mTitle = ((TextView) view).getText().toString();
            if (i == 0) {
                addDiscussInviteView();
            } else if (i == 1 && mTitle != null) {
                if (mTitle.equals("解散")) {
                    SpecificRequest sRequest = new SpecificRequest(DiscussDetailActivity.this, QueueName);
                    // Dismissing first asks the server what it costs. The confirmation dialog,
                    // type 7, shows the returned "gold" value, and confirming starts the dismiss
                    // request.
                    functionRequest = sRequest.deleteTopicGoldConsume(functionRequest, 0, discussModel.getDiscussId(), new SpecificRequest.SpecificRequestListener() {
                        @Override
                        public void specificRequestSuccess(Object object) {
                            Map<?, ?> dataMap = (Map<?, ?>) object;
                            String goldNum = dataMap.get("gold").toString();
                            if (sureDialog == null) {
                                String dialogTitle = "确定解散当前小组？此操作不可逆！";
                                sureDialog = new CustomDialog(DiscussDetailActivity.this, 7, dialogTitle, goldNum);
                                sureDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                                    @Override
                                    public void positiveListener() {
                                        discussDismissOrQuitService(true);
                                    }

                                    @Override
                                    public void negativeListener() {

                                    }
                                });
                            } else {
                                // A reused dialog keeps its title and has only the gold amount
                                // refreshed.
                                sureDialog.setDialogMessage(goldNum);
                            }
                            sureDialog.show();
                        }

                        @Override
                        public void specificRequestFail(String message) {
                            mToast.setToastTitle(message);
                        }
                    });
                } else {
                    // Quitting needs no cost lookup. Confirming the type-5 dialog sends the quit
                    // request.
                    if (quitDialog == null) {
                        String dialogTitle = "确定退出当前小组？";
                        quitDialog = new CustomDialog(DiscussDetailActivity.this, 5, dialogTitle, "");
                        quitDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                            @Override
                            public void positiveListener() {
                                discussDismissOrQuitService(false);
                            }

                            @Override
                            public void negativeListener() {

                            }
                        });
                    }
                    quitDialog.show();
                }
            } else if (i == 2 && mTitle != null) {
                if (mTitle.equals("编辑")) {
                    // A post id of 0 means the group has no editable post, so a toast is shown
                    // instead of the edit request.
                    if (discussModel.getPostId() != 0) {
                        discussEditInfoService(discussModel.getPostId());
                    } else {
                        mToast.setToastTitle("不可编辑");
                    }
                } else {
                    // Reporting opens the report screen for the group id and poster, with isTopic
                    // false and postId 0.
                    Intent mIntent = new Intent(DiscussDetailActivity.this, ReportActivity.class);
                    mIntent.putExtra("isTopic", false);
                    mIntent.putExtra("uniqueId", discussModel.getDiscussId());
                    mIntent.putExtra("posterId", discussModel.getPosterId());
                    mIntent.putExtra("postId", 0);
                    startActivity(mIntent);
                }
            }
            moreDialog.dismiss();
        }
    };

    // 加载上一页
    public void discussLoadPreviousPage() {
        appointPage--; // 上一页
        scrollToBottom = true;
        floorId = 0;
        setDiscussPageBtnValue();
        delayDiscussInfoService(350);
    }

    // 重新加载当前页，可滚动到底部
    public void discussLoadSomeOnePage(boolean isLastPage) {
        scrollToBottom = isLastPage;
        floorId = 0;
        setDiscussPageBtnValue();
        delayDiscussInfoService(250);
    }

    // 加载下一页或者底部
    public void discussLoadNextPage(boolean isPage) {
        if (isPage) {
            appointPage++;
            scrollToBottom = false;
            floorId = 0;
            setDiscussPageBtnValue();
        } else {
            scrollToBottom = true;
            floorId = 0;
        }
        delayDiscussInfoService(250);
    }

    // 切换排序方式
    public void discussSortAction(int checkId) {
        if (checkId != 0) {
            webFragment.setDiscussWebUrl("about:blank");
            sortType = checkId;
            scrollToBottom = false;
            floorId = 0;
            delayDiscussInfoService(250);
        } else {
            mToast.setToastTitle("排序失败");
        }
    }

    // 添加好友邀请
    public void addDiscussInviteView() {
        if (inviteDialog == null) {
            inviteDialog = new DiscussInviteDialog(this);
            inviteDialog.setDiscussInviteListener(this);
        }
        inviteDialog.show();
    }

    // 打开小组管理页面
    public void startDiscussTeamActivity() {
        Intent mIntent = new Intent(this, DiscussManageActivity.class);
        mIntent.putExtra("discussId", discussModel.getDiscussId());
        mIntent.putExtra("posterId", discussModel.getPosterId());
        startActivity(mIntent);
    }

    /**
     * Does nothing if assignActivity(1) returns a reply or edit screen. Otherwise it checks phone
     * verification first. A true result sets mobileAuth and reloads the current page from its top,
     * and then the reply or edit step runs.
     */
    public void discussJudgeReplyAuth(final int replyType, final int postId) {
        Activity mActivity = CustomApplication.getInstance().assignActivity(1);
        if (mActivity instanceof ReplyTopicActivity || mActivity instanceof EditTopicActivity) return;
        SpecificRequest sRequest = new SpecificRequest(this, QueueName);
        authRequest = sRequest.phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object object) {
                boolean refresh = (boolean) object;
                if (refresh) {
                    mobileAuth = true;
                    scrollToBottom = false;
                    floorId = 0;
                    delayDiscussInfoService(250);
                }
                // replyType 1 replies to the group with the given postId. Type 2 quotes a floor
                // and needs a postId above 0. Any other type edits and also needs a postId above
                // 0.
                if (replyType == 1) { // 回复小组
                    discussPushReplyView(null, postId);
                } else if (replyType == 2) { // 回复楼层
                    if (postId > 0) {
                        discussPushReplyView(null, postId);
                    } else {
                        mToast.setToastTitle(getString(R.string.quoteFail));
                    }
                } else { // 编辑
                    if (postId > 0) {
                        discussEditInfoService(postId);
                    } else {
                        mToast.setToastTitle(getString(R.string.editFail));
                    }
                }
            }

            @Override
            public void specificRequestFail(String message) {
                mToast.setToastTitle(message);
            }
        });
    }

    // 回复楼层或小组
    private void discussPushReplyView(EditModel editModel, int postId) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("topicType", 0);
        mBundle.putInt("topicId", discussModel.getTopicId());
        mBundle.putString("discussId", discussModel.getDiscussId());
        mBundle.putInt("boardId", discussModel.getBoardId());
        mBundle.putInt("postId", postId);
        if (editModel != null) mBundle.putSerializable("editModel", editModel);
        Intent mIntent = new Intent(this, ReplyTopicActivity.class);
        mIntent.putExtra("replyTopicInfo", mBundle);
        startActivityForResult(mIntent, 11);
    }

    /**
     * The page button does nothing when the model reports a single page. Otherwise the page dialog
     * is built once and updated with the current count and page before it is shown.
     */
    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if (btnId == R.id.nav_rightBtn) {
            discussDetailShowFunctionDialog();
        } else if (btnId == R.id.discussDetail_refreshBtn) {
            discussInfoService();
        } else if (btnId == R.id.discussDetail_pageBtn) {
            int countPage = discussModel.getCountPage();
            if (countPage == 1) return;
            if (selectPageDialog == null) {
                selectPageDialog = new SelectPageDialog(this, nightModelUtil, countPage, appointPage);
                selectPageDialog.setSelectPageListener(this);
            } else {
                selectPageDialog.setSelectPage(countPage, appointPage);
            }
            selectPageDialog.show();
        } else if (btnId == R.id.discussDetail_replyBtn) {
            discussJudgeReplyAuth(1, 0);
        }
    }

    /**
     * Starts the fragment's page-change animation, with the direction flag true when the target
     * page is before the current one. Then appointPage is updated.
     */
    @Override
    public void selectPageAction(int toAppointPage) {
        webFragment.discussWebViewStartAnimation(toAppointPage < appointPage, 2);
        appointPage = toAppointPage; // 选择页面

    }

    /**
     * WeChat and its Moments target both need WeChat installed, and QQ needs QQ. Other platforms
     * skip the install check. A missing app shows a toast that names it.
     */
    @Override
    public void discussInviteAction(SHARE_MEDIA media) {
        String failHint = null;
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) failHint = "微信";
        } else if (media == SHARE_MEDIA.QQ) {
            if (!umShareAPI.isInstall(this, SHARE_MEDIA.QQ)) failHint = "QQ";
        }
        if (failHint == null) {
            discussInviteUrlService(media);
        } else {
            mToast.setToastTitle("请安装" + failHint + "再邀请");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share API gets every result first, so it can finish its own login or share flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 11 (reply editor) reloads only when replyType is 3. The reload then anchors
            // at the returned postId, and a missing extra gives 0, meaning no anchor. Request 12
            // (topic editor) reloads the page from its top.
            if (requestCode == 11) {
                int replyType = data.getIntExtra("replyType", 0);
                if (replyType == 3) {
                    int postId = data.getIntExtra("postId", 0);
                    webFragment.setDiscussWebUrl("about:blank");
                    scrollToBottom = false;
                    floorId = postId;
                    delayDiscussInfoService(350);
                }
            } else if (requestCode == 12) {
                webFragment.setDiscussWebUrl("about:blank");
                scrollToBottom = false;
                floorId = 0;
                delayDiscussInfoService(350);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 200, a denied or empty result shows the storage-permission hint. Other
        // codes go to the base class.
        if (requestCode == 200) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                String failMsg = getString(R.string.openReadSDCard);
                mToast.setToastTitle(failMsg);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
