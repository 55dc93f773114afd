/*
 * Searches users by a typed name and shows the results in a web view. It works either as a plain
 * user search or as a contact picker that returns the chosen user to its caller. Intent extras
 * pick one of three modes in onCreate, and the mode fixes the page action and how links are
 * handled. A search runs on the keyboard's search key, on the refresh button or on each resume: it
 * blanks the page, then after a delay loads a URL built from the keyword. Web client callbacks
 * switch the progress bar and refresh button, and in picker modes a tapped invite link ends the
 * activity with the user's id, name and avatar.
 */
package com.galravia.android.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.EventBus.MessageEvent;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.optimus.edittextfield.EditTextField;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SearchUserActivity extends BaseActivity implements View.OnClickListener,
        CustomWebViewClient.CustomWebViewClientListener {

    /**
     * Results page; set to null in onDestroy, so delayed loads and other callers check it before
     * use.
     */
    private CustomWebView mWebView;

    /**
     * Built in code rather than in the layout, and placed in the navigation bar in place of the
     * title.
     */
    private EditTextField searchEt;

    /**
     * Shows the error text from webViewDidError and reruns the search when tapped.
     */
    private CustomRefreshButton refreshBtn;

    private ProgressBar mBar;

    /**
     * 吐司
     */
    private CustomToast mToast;

    /**
     * 1: 搜索用户   2: 按已邀请用户选择联系人   3: 按话题选择联系人
     */
    private int viewType;

    /**
     * 0 means no topic was passed; any other value selects mode 3 and is sent with the search.
     */
    private int topicId;

    /**
     * 已邀请的用户
     */
    private String invitedUsers;

    /**
     * Page action name passed to RequestService.getWebUrlWithAct, chosen once per mode.
     */
    private String urlAct;


    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_search_user);

        final Intent mIntent = getIntent();
        /*
          话题编号和已邀请用户都为空时为搜索用户
         */
        topicId = mIntent.getIntExtra("topicId", 0);
        invitedUsers = mIntent.getStringExtra("inviteUsers");

        // Example: no extras gives mode 1; topicId 0 with an inviteUsers string gives mode 2; any
        // nonzero topicId gives mode 3, whether or not invited users were passed.
        if (topicId == 0 && invitedUsers == null) {
            viewType = 1;
            urlAct = "searchUser";
        } else if (topicId == 0) {
            viewType = 2;
            urlAct = "myContact";
        } else {
            viewType = 3;
            urlAct = "myContacts";
        }
        // 获取输入法
        imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        initView();
        // Passing false restyles the input and refresh button but not the web view, which has
        // loaded no page yet.
        nightModel(false);
        // Relies on initView having already assigned rootView in initSearchUserNavigation.
        mToast = addToastView(rootView);

        // 弹出键盘
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200L);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (viewType == 1) {
            // Only the plain search mode listens for events, and onStop unregisters under the same
            // test, so the calls stay paired.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (viewType == 1) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                // Clearing the field makes the delayed load in loadSearchUserVebView skip a
                // destroyed view; any exception during cleanup is ignored.
                mWebView = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void initView() {
        super.initView();
        initSearchUserNavigation();

        mWebView = ((CustomWebView) this.findViewById(R.id.searchUser_webView));
        // 屏蔽长按
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the web view's default long-press
                // handling never runs.
                return true;
            }
        });
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // Pushes the results below the navigation bar, using the height stored on MainActivity.
        webParams.topMargin = MainActivity.navigationHeight;

        refreshBtn = (CustomRefreshButton) findViewById(R.id.searchUser_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.searchUser_bar);

        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        mWebView.performClick();
                        break;
                }
                // Returns false so the web view still receives every touch for scrolling and taps;
                // the listener only closes the keyboard on press.
                return flag;
            }
        });
    }

    /**
     * 初始化搜索导航栏
     */
    private void initSearchUserNavigation() {

        rootView = (RelativeLayout) findViewById(R.id.searchUser_layout);

        // The title text is dropped because the search field takes its place.
        navLayout.removeView(titleTv);
        setNavStyle(false, true);
        // 点击导航栏没有事件
        navLayout.setOnClickListener(null);

        searchEt = new EditTextField(this);
        searchEt.requestFocus();
        searchEt.setBackgroundColor(Color.TRANSPARENT);
        // setTextSize takes scaled units, so the pixel dimension is converted back before it is
        // applied.
        int textSize = SystemConfiguration.px2dip(this,
                getResources().getDimension(R.dimen.textSize_small));
        searchEt.setTextSize(textSize);
        searchEt.setSingleLine(true);
        // 软键盘样式显示为搜索
        searchEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEt.setHint(getString(R.string.inputUserName));
        searchEt.setClearButtonMode(EditTextField.ClearButtonMode.WHILEEDITING);

        nightModelUtil.editTextCursorColor(searchEt);

        int marginLeft = SystemConfiguration.dip2px(this, 4f);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Sits right of the back button, with 4 dp on the left and 8 dp on the right; the drawable
        // padding is also 8 dp.
        mParams.addRule(RelativeLayout.RIGHT_OF, R.id.nav_backBtn);
        mParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_backBtn);
        mParams.setMargins(marginLeft, 0, marginLeft * 2, 0);
        searchEt.setLayoutParams(mParams);

        navLayout.addView(searchEt);

        searchEt.setCompoundDrawablePadding(marginLeft * 2);

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 搜索用户
                    loadSearchUserVebView();
                    flag = true;
                }
                // Other editor actions return false and keep their default handling.
                return flag;
            }
        });
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        nightModelUtil.textColor(searchEt, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.hintTextColor(searchEt, R.color.color_c6, R.color.color_6);
        nightModelUtil.setCompoundDrawables(searchEt, R.mipmap.search_icon_d, R.mipmap.search_icon_n, 3);

        refreshBtn.refreshBtnNightModel(mBar);
        // The web view is restyled only on a real mode switch.
        if(modeChanged){
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        // Every resume reruns the search; with an empty field this only shows the hint toast.
        loadSearchUserVebView();
    }

    @Override
    public WebView getActivityWebView() {
        return mWebView;
    }

    /**
     * 加载搜索结果
     */
    private void loadSearchUserVebView() {

        // Trimming makes a whitespace-only entry count as empty.
        String userName = searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            // 输入不能为空
            mToast.setToastTitle(getString(R.string.inputUserName));
            refreshBtn.setVisibility(View.GONE);
        } else {
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
            final Map<String, Object> infoMap = new HashMap<String, Object>();
            infoMap.put("keyWord", userName);
            if (viewType == 3) {
                infoMap.put("topicId", topicId);
            }

            if (mWebView != null) {
                // Blanking first removes the old results while the delayed load is pending.
                mWebView.loadUrl("about:blank");
            }

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (mWebView != null) {
                        Context mContext = getBaseContext();
                        if (SystemConfiguration.isNetworkAvailable(mContext)) {
                            String webUrl = RequestService.getWebUrlWithAct(mContext, urlAct, infoMap);
                            mWebView.loadUrl(webUrl);
                            // In mode 2 the page stays hidden until webViewDidFinish has passed
                            // the invited users to it, or until an error makes it visible again.
                            if (viewType == 2) {
                                mWebView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // Error id 1 reports the missing connection, the same as a null
                            // description with id 1 from the web client.
                            webViewDidError(null, 1);
                        }
                    }
                }
            }, Constant.DELAYMILLIS);
        }
    }

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        // Always true, so the web view never follows a link itself, even when an invite link lacks
        // some fields and nothing happens.
        boolean flag = true;
        // Example: a clicked link with act=QuizSendUserid&UserId=12&UserName=Li&AvatarsImg=a.png
        // is decoded and split on ampersands, which returns {"12","Li","a.png"} as inviteInfo.
        if (viewType != 1 && url.contains("act=QuizSendUserid&") && isClick) {
            // 邀请回答
            url = URLDecoder.decode(url);
            String UserId = null;
            String UserName = null;
            String AvatarsImg = null;
            for (String str : url.split("&")) {
                if (str.startsWith("UserId=")) {
                    UserId = str.substring("UserId=".length());
                } else if (str.startsWith("UserName=")) {
                    UserName = str.substring("UserName=".length());
                } else if (str.startsWith("AvatarsImg=")) {
                    AvatarsImg = str.substring("AvatarsImg=".length());
                }
            }
            // All three fields must be present; otherwise the activity stays open and the click is
            // ignored.
            if (UserId != null && UserName != null && AvatarsImg != null) {
                Intent mIntent = new Intent();
                String[] strs = {UserId, UserName, AvatarsImg};
                mIntent.putExtra("inviteInfo", strs);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        } else {
            // Every other link, including any link in plain search mode, opens through
            // StartActivity.
            StartActivity.startSomeOneActivity(this, url, false, true);
        }
        return flag;
    }

    @Override
    public void webStart(String url) {
        if (mBar.getVisibility() != View.VISIBLE) mBar.setVisibility(View.VISIBLE);
        if (refreshBtn.getVisibility() != View.GONE) refreshBtn.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidFinish(String url, String title) {
        if (mBar.getVisibility() != View.GONE) mBar.setVisibility(View.GONE);
        if (viewType == 2) {
            // In mode 2, invitedUsers is never null. quote escapes it into a JavaScript string
            // literal, and the callback shows the page once the script has run.
            String jsStr = "InviteFromApp(" + JSONObject.quote(invitedUsers) + ")";
            mWebView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void webViewDidError(String description, int errorId) {
        if (mBar.getVisibility() != View.GONE) mBar.setVisibility(View.GONE);
        // A null description comes from the local network check. Example: errorId 3 gives the
        // past-due text, and any id other than 1 or 3 gives the service error text.
        if (description == null) {
            if (errorId == 1) {
                description = getString(R.string.volley_error_internet);
            } else if (errorId == 3) {
                description = getString(R.string.volley_error_pastDue);
            } else {
                description = getString(R.string.volley_error_service);
            }
        }
        refreshBtn.setRefreshText(description);

        if (viewType == 2) {
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchUser_refreshBtn:
                loadSearchUserVebView();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        // Only type 2 events are forwarded. Example: user 57 with attention true runs
        // attentionFromApp(57, true). MAIN delivery keeps evaluateJavascript on the UI thread.
        if (event.getMsgType() == 2) {
            int userId = event.getParamId();
            boolean isAttention = event.isAttention();
            String jsStr = "attentionFromApp(" + userId + ", " + (isAttention ? "true" : "false") + ")";
            mWebView.evaluateJavascript(jsStr, null);
        }
    }
}
