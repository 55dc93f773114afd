/*
 * Shows another user's profile page in a web view, with a follow button and a message button in a
 * bottom bar. On creation and on each resume, judgePersonalAttentionService blanks the page and
 * hides the bar. Unless the profile belongs to the signed-in user, it then asks the server whether
 * that user is followed, and only a successful answer draws the button and loads the profile URL.
 * Tapping follow sends an add or remove request, updates the page's follower count through
 * JavaScript, flips the model's flag and posts the model on the event bus. Web view scrolling
 * drives the navigation bar's opacity, the back icon and the status-bar font colour, while request
 * and page failures all end in webViewDidError.
 */
package com.galravia.android.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.pg.PG;
import com.gyf.barlibrary.ImmersionBar;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.MessageModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.message.MessageDetailActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.MessageEvent;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener, CustomWebView.OnScrollChangedCallback {

    private CustomWebView mWebView;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private CustomToast mToast;
    private RelativeLayout mLayout, bottomRl;
    /**
     * Holds the status-bar font colour last handed to ImmersionBar, so
     * navigationColorWithAnimation rebuilds the bar only when the wanted colour differs; it starts
     * false to match the light font set in onCreate.
     */
    private boolean statusDarkFont = false;
    private Button attentionBtn;
    /**
     * The single follow request in flight; both the check and the toggle cancel it before
     * replacing it, so only the latest request can answer.
     */
    private CustomRequest mRequest;
    /**
     * The user whose profile is shown, read from the "messageModel" extra; its follow flag is kept
     * in step with the server answers and passed on to MessageDetailActivity.
     */
    private MessageModel msgModel;
    /**
     * Profile page address, built once in onCreate from the "homePage" action and the user id, and
     * loaded by loadPersonalService.
     */
    private String webUrl;
    private View navLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(statusDarkFont)
                    .init();
        }
        setContentView(R.layout.activity_presonal);
        // The extra must be present, because initView and the URL build below read it straight
        // away.
        msgModel = getIntent().getParcelableExtra("messageModel");
        // Runs before initPersonalWebView and addToastView, since both use mWebView and mLayout,
        // which initView looks up.
        initView();
        initPersonalWebView();
        mToast = addToastView(mLayout);
        // Passing false applies the theme colours without pushing a mode change into the page; it
        // reads mWebView's scroll, so it must follow initView.
        nightModel(false);

        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("avatarUserId", msgModel.getUserId());
        webUrl = new RequestService(this).getWebUrlWithAct("homePage", infoMap);
        // Runs again from customOnResume, so the follow state and the page are refreshed when the
        // session changes.
        judgePersonalAttentionService();
    }

    @Override
    public void finish() {
        mWebView.stopLoading();
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();
        // Names the queue that both follow requests are added to.
        QueueName = "personal_queue";
        titleTv.setText(msgModel.getUserName());
        navLayout.removeView(rightBtn);
        navLine = findViewById(R.id.custom_line);

        mLayout = (RelativeLayout) findViewById(R.id.personal_layout);
        mWebView = (CustomWebView) findViewById(R.id.personal_webView);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // Pulls the web view up under the navigation bar: by 1 dp from Android 6.0 on, where the
        // bar is immersive, and by 21 dp on older versions.
        mParams.topMargin = SystemConfiguration.dip2px(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? -1 : -21);
        mWebView.setOnScrollChangedCallback(this);

        refreshBtn = (CustomRefreshButton) findViewById(R.id.personal_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.personal_bar);
        bottomRl = (RelativeLayout) findViewById(R.id.personal_bottom);
        int screenWidht = SystemConfiguration.getScreenWidth(this);
        attentionBtn = (Button) findViewById(R.id.personal_attentionBtn);
        RelativeLayout.LayoutParams attentionBtnParams = (RelativeLayout.LayoutParams) attentionBtn.getLayoutParams();
        // Centres the follow button in the left half of the screen: its margin is a quarter of the
        // screen width minus half the button width. For example, a 1080 px screen with a 300 px
        // button gives 270 - 150 = 120 px. The message button takes the same margin on its right
        // side.
        int btnMargin = (int) (screenWidht * 0.25 - attentionBtnParams.width * 0.5);
        attentionBtnParams.setMargins(btnMargin, 0, 0, 0);
        attentionBtn.setOnClickListener(this);
        Button msgBtn = (Button) findViewById(R.id.personal_msgBtn);
        RelativeLayout.LayoutParams msgBtnParams = (RelativeLayout.LayoutParams) msgBtn.getLayoutParams();
        msgBtnParams.setMargins(0, 0, btnMargin, 0);
        msgBtn.setOnClickListener(this);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        nightModelUtil.backgroundColor(mLayout, R.color.nav_bg_d, R.color.item_normal_n);
        // Re-derives the bar's opacity from the current scroll position, so a theme change keeps
        // the bar matched to where the page is.
        float currentPosition = mWebView.getScrollY();
        navigationColorWithAnimation(currentPosition);
        if (modeChanged) {
            // Only a real mode switch is pushed into the web page's own styling.
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    protected void navigationClickListener() {
        // Tapping the navigation bar scrolls the page back to the top after 200 ms.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.setScrollY(0);
            }
        }, 200);
    }


    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        judgePersonalAttentionService();
    }

    private void navigationColorWithAnimation(float offSet_y) {
        // Opacity grows linearly over the first 30 px of scroll and is capped at 1; a scroll of 12
        // gives 0.4, and a scroll of 45 gives 1.
        float mAlpha = Math.min((offSet_y / 30), 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean darkFont = false;
            // Dark status-bar text is used only in day mode once the bar is over 60% opaque; night
            // mode always keeps the light font.
            if (!nightModelUtil.isNightModel() && mAlpha > 0.6)
                darkFont = true;
            if (statusDarkFont != darkFont) {
                statusDarkFont = darkFont;
                // The bar is torn down and initialised again with the new font; the check above
                // keeps this from happening on every scroll step.
                ImmersionBar.with(this).destroy();
                ImmersionBar.with(this)
                        .statusBarDarkFont(statusDarkFont)
                        .init();
            }
        }
        // Drawable alpha runs from 0 to 255, so the 0–1 value is scaled: 0.4 becomes 102.
        navLayout.getBackground().setAlpha((int) (255 * mAlpha));
        titleTv.setAlpha(mAlpha);
        navLine.setAlpha(mAlpha);
        // Uses the same 0.6 threshold as the status-bar font: a purple back icon once the bar is
        // mostly opaque, white while the page shows through.
        if (mAlpha > 0.6) {
            backBtn.setImageResource(R.mipmap.nav_back_purple);
        } else {
            backBtn.setImageResource(R.mipmap.nav_back_white);
        }
    }

    private void initPersonalWebView() {
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the web view's own long-press
                // handling does not run.
                return true;
            }
        });
        // This activity is the client's listener, receiving webStart, webViewDidFinish,
        // webViewDidError and enterLinkView.
        mWebView.setWebViewClient(new CustomWebViewClient(this));
    }

    private void setPersonalAttentionBtnValue() {
        // The bar appears only once the follow state is known; judgePersonalAttentionService hides
        // it again before each check.
        if (bottomRl.getVisibility() != View.VISIBLE) {
            bottomRl.setVisibility(View.VISIBLE);
        }
        Drawable mDrawable;
        // A followed user gets the remove icon, the attention text and color_c text colour;
        // otherwise the button shows the add icon, the unAttention text and white text.
        if (msgModel.isAttention()) {
            mDrawable = getResources().getDrawable(R.mipmap.attention_remove);
            attentionBtn.setText(getString(R.string.attention));
            attentionBtn.setTextColor(getResources().getColor(R.color.color_c));
        } else {
            mDrawable = getResources().getDrawable(R.mipmap.attention_add);
            attentionBtn.setText(getString(R.string.unAttention));
            attentionBtn.setTextColor(Color.WHITE);
        }
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // applied first.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        attentionBtn.setCompoundDrawables(mDrawable, null, null, null);
    }

    private void judgePersonalAttentionService() {
        if (bottomRl.getVisibility() != View.GONE) {
            bottomRl.setVisibility(View.GONE);
        }
        // Blanks the page and shows the progress bar, so earlier content is not visible while the
        // follow state is checked again.
        mWebView.loadUrl("about:blank");
        webStart("about:blank");
        // Drops any pending follow request, so an older answer cannot overwrite this one.
        Tools.cancelRequest(mRequest);
        String userName = new ConfigurationManager(this).getUserName();
        // Names are compared: on the user's own profile no follow request is made, the bottom bar
        // stays hidden and the page loads directly.
        if (!userName.equals(msgModel.getUserName())) {
            RequestService mService = new RequestService(this);
            // Action 0 is the check; managePersonalAttentionService sends 1 to add a follow and 2
            // to remove one.
            Map<String, String> paramsMap = mService.managePersonalAttentionParams(0, msgModel.getUserId());
            String url = "https://m.forum.example/newService/interface.php?";
            mRequest = new CustomRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ParseJsonData.parseResultCode(response)) {
                        // A data value of "exist" means the user is followed; any other value
                        // means not followed.
                        boolean isAttention = "exist".equals(response.optString("data"));
                        msgModel.setAttention(isAttention);
                        setPersonalAttentionBtnValue();
                        loadPersonalService();
                    } else {
                        // Fail codes read by webViewDidError: 1 for no network, 2 for a service
                        // error, and 3 for the missing-session message, which also opens the
                        // log-in screen.
                        int failCode = 2;
                        String failMsg = response.optString("message");
                        if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failCode = 3;
                            StartActivity.startLogInActivity(PersonalActivity.this, null);
                        }
                        webViewDidError(null, failCode);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    int failCode;
                    String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                    // A network failure is recognised by comparing the helper's message with the
                    // internet-error string; any other message counts as a service error.
                    if (failMsg.equals(getString(R.string.volley_error_internet))) {
                        failCode = 1;
                    } else {
                        failCode = 2;
                    }
                    webViewDidError(null, failCode);
                }
            }, paramsMap);
            CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
        } else {
            loadPersonalService();
        }
    }

    private void loadPersonalService() {
        // Connectivity is checked before loading, so an offline device gets the refresh text
        // instead of a web error page.
        if (SystemConfiguration.isNetworkAvailable(this)) {
            mWebView.loadUrl(webUrl);
        } else {
            webViewDidError(null, 1);
        }
    }

    private void managePersonalAttentionService() {
        Tools.cancelRequest(mRequest);
        // The current flag picks the action: followed sends 2 (remove), otherwise 1 (add).
        int doType = msgModel.isAttention() ? 2 : 1;
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.managePersonalAttentionParams(doType, msgModel.getUserId());
        String url = "https://m.forum.example/newService/interface.php?";
        mRequest = new CustomRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseJsonData.parseResultCode(response)) {
                    String toastTips;
                    // The flag still holds the old state here, so the toast and the JavaScript
                    // argument describe the change made; the flag flips only afterwards.
                    if (msgModel.isAttention()) {
                        toastTips = getString(R.string.attentionRemoveSuccess);
                    } else {
                        toastTips = getString(R.string.attentionAddSuccess);
                    }
                    mToast.setToastTitle(toastTips);
                    String functionParams = msgModel.isAttention() ? "remove" : "add";
                    String changeJS = "changeFollowerCount('" + functionParams + "')";
                    // Calls the page's changeFollowerCount with "add" or "remove", so the shown
                    // count follows without reloading the page.
                    mWebView.loadUrl("javascript:" + changeJS);
                    msgModel.setAttention(!msgModel.isAttention());
                    setPersonalAttentionBtnValue();
                    // Broadcasts the updated model on the default EventBus after the button is
                    // redrawn.
                    EventBus.getDefault().post(new MessageEvent(msgModel));
                } else {
                    String failMsg = response.optString("message");
                    // A missing session opens the log-in screen; any other server message is shown
                    // as a toast.
                    if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        StartActivity.startLogInActivity(PersonalActivity.this, null);
                    } else {
                        mToast.setToastTitle(failMsg);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    /*
    * CustomWebView 代理方法
    * */
    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // t is the new vertical scroll offset, which sets the bar's opacity.
        navigationColorWithAnimation(t);
    }

    @Override
    public boolean enterLinkView(boolean isClick, String strLink) {
        // Every link opens through StartActivity rather than inside this web view; returning true
        // reports the link as handled.
        StartActivity.startSomeOneActivity(this, strLink, false, true);
        return true;
    }

    @Override
    public void webStart(String url) {
        // At load start the progress bar is shown and the refresh button hidden.
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidFinish(String url, String webTitle) {
        // Only the progress bar is hidden; the refresh button stays as webStart left it.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidError(String errorMsg, int failCode) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        // The text depends only on failCode; any value other than 1 or 3 gives the service-error
        // text.
        String failMsg;
        if (failCode == 1) {
            failMsg = getString(R.string.volley_error_internet);
        } else if (failCode == 3) {
            failMsg = getString(R.string.volley_error_pastDue);
        } else {
            failMsg = getString(R.string.volley_error_service);
        }
        refreshBtn.setRefreshText(failMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_refreshBtn:
                // Refresh reruns the whole follow check, which reloads the page on success.
                judgePersonalAttentionService();
                break;
            case R.id.personal_attentionBtn:
                managePersonalAttentionService();
                break;
            case R.id.personal_msgBtn:
                Intent mIntent = new Intent(PersonalActivity.this, MessageDetailActivity.class);
                // The model is wrapped by PG.convertParcelable under the same "messageModel" key
                // this screen reads.
                mIntent.putExtra("messageModel", PG.convertParcelable(msgModel));
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }
}
