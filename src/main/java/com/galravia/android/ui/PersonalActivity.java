/*
 * Shows one user's personal home page in a web view, with a "more" button whose menu adds or
 * removes that user from the blacklist. onCreate reads the MessageModel extra, builds the views,
 * hides the more button on the viewer's own page and starts loading. Loading blanks the web view,
 * fetches the user name if none is known, and after Constant.DELAYMILLIS loads the homePage URL or
 * reports a network error. A more-button click sends a query request (act 0). Its answer fills a
 * one-item menu; "add" asks for confirmation before act 1, and "remove" sends act 2 at once. Both
 * request kinds go to the "personal_queue" queue, and each cancels its own previous request first.
 */
package com.galravia.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.MessageModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.EventBus.MessageEvent;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.MainMoreDialog;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The activity is its own click, web-client, scroll and dialog listener, so every callback below
 * runs on this instance and shares its fields.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener, CustomWebView.OnScrollChangedCallback, CustomDialog.CustomDialogListener {

    /**
     * True while the title shows navTitle; onScroll flips it so the title text changes only when
     * the scroll offset crosses divideY, not on every scroll event.
     */
    private boolean showDefault;
    private String navTitle;
    /**
     * Scroll offset in pixels, converted from 170 dp, at which the title switches from navTitle to
     * the user name.
     */
    private int divideY;
    /**
     * Comes from the intent extra and is dereferenced without checks by most methods, so the
     * activity needs a non-null "messageModel" extra.
     */
    private MessageModel msgModel;
    /**
     * Kept so that a new request of the same kind can cancel the one still in flight.
     */
    private CustomRequest userInfoRequest, deFriendRequest;

    //WebView
    private CustomWebView mWebView;
    private ProgressBar mBar;
    private CustomRefreshButton refreshBtn;

    //更多功能视图
    private CustomDialog sureDialog, goldDialog;
    private MainMoreDialog moreDialog;
    private CustomToast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presonal);
        divideY = SystemConfiguration.dip2px(this, (float) 170);
        showDefault = true;
        navTitle = getString(R.string.personalHomePage);
        msgModel = getIntent().getParcelableExtra("messageModel");
        // initView must run first: it assigns rootView, used by addToastView, and refreshBtn, used
        // by nightModel.
        initView();
        mToast = addToastView(rootView);
        initPersonalMoreButton();
        nightModel(false);
        //加载网页
        loadPersonalWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing and nulling mWebView makes any delayed load or scroll runnable still pending
        // skip its work, since each checks for null.
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Tag for the request queue that both the user-info and blacklist requests join.
        QueueName = "personal_queue";
        rootView = (RelativeLayout) findViewById(R.id.personal_layout);
        titleTv.setText(navTitle);
        setNavStyle(true, false);
        rightBtn.setImageDrawable(getResources().getDrawable(R.mipmap.detail_more_btn));
        rightBtn.setOnClickListener(this);
        mWebView = (CustomWebView) findViewById(R.id.personal_webView);
        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // Pushes the web view below the navigation bar using the height stored on MainActivity.
        webParams.topMargin = MainActivity.navigationHeight;
        // Returning true consumes long presses, so the web view shows no long-press handling of
        // its own.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setWebViewClient(new CustomWebViewClient(this));
        mWebView.setOnScrollChangedCallback(this);
        refreshBtn = (CustomRefreshButton) findViewById(R.id.personal_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.personal_bar);
    }

    /**
     * 夜间模式处理
     *
     * @param modeChanged 是否切换了模式
     */
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        // The refresh button is restyled on every call, but the web view only when the mode
        // actually changed.
        refreshBtn.refreshBtnNightModel(mBar);
        if (modeChanged) {
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    /**
     * 点击状态栏监听
     */
    @Override
    public void navigationClickListener() {
        // Resets the page to the top after 200 ms, doing nothing if the view was destroyed
        // meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.setScrollY(0);
                }
            }
        }, 200);
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        // Reloads the page; the more button is re-evaluated only when the session changed.
        super.customOnResume(sessionChanged);
        // The page is reloaded on every resume, not only after a session change.
        loadPersonalWebView();
        if (sessionChanged) {
            initPersonalMoreButton();
        }
    }

    @Override
    public WebView getActivityWebView() {
        return mWebView;
    }

    /**
     * 隐藏更多按钮 (自己主页隐藏)
     */
    private void initPersonalMoreButton() {
        ConfigurationManager cManager = new ConfigurationManager(this);
        int selfUserId = cManager.getUserId();
        // Compares the stored login user id with the page owner; on the viewer's own page the
        // button is GONE, so it takes no space.
        int visibility = selfUserId == msgModel.getUserId() ? View.GONE : View.VISIBLE;
        rightBtn.setVisibility(visibility);
    }

    /**
     * 获取个人资料请求
     */
    private void personalDataService() {
        // Drops any earlier user-info request so only one answer can update msgModel.
        Tools.cancelRequest(userInfoRequest);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.userInfoParams(msgModel.getUserId());
        String requestURL = "https://m.board.example/newService/interface.php?";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The name is stored only when the result code reports success and the parsed name
                // is non-null; onScroll reads it later for the title.
                if (ParseJsonData.parseResultCode(response)) {
                    String userName = new ParseJsonData().parseUserName(response);
                    if (userName != null) {
                        msgModel.setUserName(userName);
                    }
                }
            }
        };
        userInfoRequest = new CustomRequest(requestURL, listener, null, paramsMap);
        CustomApplication.getInstance().addRequestQueue(userInfoRequest, QueueName);
    }

    /**
     * 加载个人主页地址
     */
    private void loadPersonalWebView() {
        // The name fetch runs alongside the page load and only when no name is known yet.
        if (TextUtils.isEmpty(msgModel.getUserName())) {
            personalDataService();
        }
        if (mWebView != null) {
            // Blanking first removes the old page at once while the real load waits for the delay.
            mWebView.loadUrl("about:blank");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    Context mContext = getBaseContext();
                    // Offline, the page is not requested; code 1 makes webViewDidError show the
                    // internet-error text on the refresh button.
                    if (SystemConfiguration.isNetworkAvailable(mContext)) {
                        Map<String, Object> infoMap = ImmutableMap.of("avatarUserId", msgModel.getUserId());
                        String webUrl = RequestService.getWebUrlWithAct(mContext, "homePage", infoMap);
                        mWebView.loadUrl(webUrl);
                    } else {
                        webViewDidError(null, 1);
                    }
                }
            }
        }, Constant.DELAYMILLIS);
    }

    /**
     * 查询/加入/移除 黑名单请求
     */
    private void manageDefriendService(final int actType) {
        // actType 0 queries the blacklist status and gold cost, 1 adds the user, 2 removes the
        // user, as the callers below use it.
        Tools.cancelRequest(deFriendRequest);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.manageDefriendParams(actType, msgModel.getUserId());
        String requestURL = "https://m.board.example/newService/interface.php?";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //成功获取
                if (ParseJsonData.parseResultCode(response)) {
                    // A successful query builds a single-entry menu: "remove" if the user is
                    // already blacklisted, else "add". The dialog is created once and later only
                    // gets its list replaced.
                    if (actType == 0) {
                        Map<String, Object> returnMap = new ParseJsonData().parseDeFriendStatus(response);
                        if (returnMap != null) {
                            List<String> mList = new ArrayList<>(2);
                            boolean isDeFriend = (Boolean) returnMap.get("isDeFriend");
                            int titleId = isDeFriend ? R.string.removeDeFriend : R.string.addDeFriend;
                            mList.add(getString(titleId));
                            if (moreDialog == null) {
                                moreDialog = new MainMoreDialog(PersonalActivity.this, mList, personalMoreListener);
                            } else {
                                moreDialog.setListData(mList);
                            }
                            // The gold value rides along as the dialog's extra info and later
                            // decides which confirmation dialog appears.
                            Object gold = returnMap.get("gold");
                            moreDialog.setExtraInfo(gold);
                            moreDialog.show();
                        } else {
                            mToast.setToastTitle(getString(R.string.volley_error_service));
                        }
                    } else {
                        // Any non-zero act that succeeds ends here; 1 shows the add-success text,
                        // and 2 shows the remove-success text.
                        String toastText = actType == 1 ? "加入黑名单成功" : "移除黑名单成功";
                        mToast.setToastTitle(toastText);
                    }
                } else {
                    // Failure mapping: an empty message becomes the generic service error; an
                    // expired session shows the past-due text and opens login; too few coins opens
                    // dialog type 6 and sets failMsg to null so no toast follows; a message with
                    // no Chinese text becomes the generic error, and any other message is shown as
                    // sent.
                    String failMsg = response.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else {
                        if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failMsg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(PersonalActivity.this, null);
                        } else if ("INSUFFICIENT_COINS".equals(failMsg)) {
                            final String dialogTitle = getString(R.string.goldNotEnough);
                            new CustomDialog(PersonalActivity.this, 6, dialogTitle, "").show();
                            failMsg = null;
                        } else if (Tools.noContainChinese(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        }
                    }
                    if (failMsg != null) {
                        mToast.setToastTitle(failMsg);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport-level failures are turned into a message by VolleyErrorHelper and
                // shown the same way.
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                mToast.setToastTitle(failMsg);
            }
        };
        deFriendRequest = new CustomRequest(requestURL, listener, errorListener, paramsMap);
        CustomApplication.getInstance().addRequestQueue(deFriendRequest, QueueName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_rightBtn:
                // The menu is not shown directly; it appears only after the status query answers.
                manageDefriendService(0);
                break;

            case R.id.personal_refreshBtn:
                // Reloads the page using the same path as onCreate and resume.
                loadPersonalWebView();
                break;

            default:
                break;
        }
    }

    /**
     * Only position 0 is acted on, matching the one-entry list. Add and remove are told apart by
     * comparing the entry's text with the addDeFriend string.
     */
    private AdapterView.OnItemClickListener personalMoreListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (i == 0) {
                String itemTitle = adapterView.getItemAtPosition(i).toString();
                boolean isAdd = itemTitle.equals(getString(R.string.addDeFriend));
                if (isAdd) {
                    String dialogTitle = "确定要将该用户加入黑名单吗？";
                    String goldConsume = moreDialog.getExtraInfo().toString();
                    // A cost of "0" uses the plain confirmation (type 5); any other value uses
                    // type 7 showing the cost, and a reused gold dialog gets the new cost as its
                    // message.
                    if ("0".equals(goldConsume)) {
                        if (sureDialog == null) {
                            sureDialog = new CustomDialog(PersonalActivity.this, 5, dialogTitle, "");
                            sureDialog.setCustomDialogListener(PersonalActivity.this);
                        }
                        sureDialog.show();
                    } else {
                        if (goldDialog == null) {
                            goldDialog = new CustomDialog(PersonalActivity.this, 7, dialogTitle, goldConsume);
                            goldDialog.setCustomDialogListener(PersonalActivity.this);
                        } else {
                            goldDialog.setDialogMessage(goldConsume);
                        }
                        goldDialog.show();
                    }
                } else {
                    manageDefriendService(2);
                }
            }
            // The menu closes whatever was chosen, including positions other than 0.
            moreDialog.dismiss();
        }
    };

    @Override
    public void positiveListener() {
        manageDefriendService(1);
    }

    @Override
    public void negativeListener() {
    }

    /**
     * Callback interface for webviewclient
     *
     * @param isClick  true unless the load is a redirect
     * @param link     clicking link
     * @return always true
     */
    @Override
    public boolean enterLinkView(boolean isClick, String link) {
        // Clicked follow-success or unfollow-success links update the attention flag (true only
        // for the add link) and post a type-2 MessageEvent with user id and new state. Any other
        // link, or such a link reached without a click, opens in a new activity, and returning
        // true keeps this web view from navigating itself.
        if ((link.contains("AddattentionSucess") || link.contains("cancelattentionSucess")) && isClick) {
            msgModel.setAttention(link.contains("AddattentionSucess"));
            MessageEvent msgEvent = new MessageEvent(2, msgModel.getUserId(), msgModel.isAttention());
            EventBus.getDefault().post(msgEvent);
        } else {
            StartActivity.startSomeOneActivity(this, link, false, true);
        }
        return true;
    }

    @Override
    public void webStart(String loadUrl) {
        // A started load shows the progress bar and hides the refresh button; the checks avoid
        // redundant visibility changes.
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidFinish(String lastUrl, String title) {
        // Finishing hides only the progress bar; the refresh button stays as webStart left it.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidError(String error, int code) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        String refreshMessage;
        // An explicit error text wins; otherwise code 1 maps to the internet error, 3 to the
        // past-due text, and any other code to the generic service error. For example, the offline
        // branch above passes (null, 1) and gets the internet text.
        if (error != null) {
            refreshMessage = error;
        } else if (code == 1) {
            refreshMessage = getString(R.string.volley_error_internet);
        } else if (code == 3) {
            refreshMessage = getString(R.string.volley_error_pastDue);
        } else {
            refreshMessage = getString(R.string.volley_error_service);
        }
        refreshBtn.setRefreshText(refreshMessage);
    }

    /**
     * 标题切换
     */
    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // Scrolling from t below divideY to t at or past it sets the title once to the user name,
        // falling back to navTitle while the name is still unknown; scrolling back above divideY
        // restores navTitle.
        if (t < divideY) {
            if (!showDefault) {
                showDefault = true;
                titleTv.setText(navTitle);
            }
        } else {
            if (showDefault) {
                showDefault = false;
                String userName = msgModel.getUserName();
                if (TextUtils.isEmpty(userName)) {
                    userName = navTitle;
                }
                titleTv.setText(userName);
            }
        }
    }
}
