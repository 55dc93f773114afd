/*
 * Shows the user's message list in a web view and turns its link taps into native screens.
 * onCreate stores the session hash and mobile-auth flag, then builds the views and the web client.
 * After 350 ms it loads the page and, while the guide flag is unset, adds a guide fragment. The
 * web client reports back through webStart, webViewDidFinish, webViewDidError and enterLinkView,
 * which drive the progress bar and refresh button. onResume reloads when the stored session or
 * auth state has changed, and the nav button fetches user info to open a reminder dialog kept in
 * mDialog.
 */
package com.galravia.android.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.fragment.GuideFragment;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.QuoteRemindDialog;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import java.util.Map;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {

    /**
     * Session hash as of the last load; onResume compares it with the stored value to decide
     * whether to reload.
     */
    private String sessionHash;
    /**
     * Mobile-auth flag as last seen; only a change from false to true causes a reload in onResume.
     */
    private boolean mobileAuth;
    private CustomToast mToast;
    //自定义webView
    private CustomWebView mWebView;
    private CustomWebViewClient mClient;
    //刷新按钮
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private RelativeLayout mLayout;
    /**
     * Latest reminder-settings request, cancelled before a new one is sent so only one is pending
     * at a time.
     */
    private CustomRequest mRequest;
    /**
     * Created on the first successful reminder response and reused afterwards; nightModel
     * re-themes it only once it exists.
     */
    private QuoteRemindDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ConfigurationManager config = new ConfigurationManager(this);
        sessionHash = config.getUserSessionHash();
        mobileAuth = config.userMobileAuth();
        initView();
        /* 初始化webView */
        initWebView();
        // With false only the layout background is set; no JavaScript is sent because the page has
        // not been loaded yet.
        nightModel(false);
        // Needs mLayout, so it must run after initView.
        mToast = addToastView(mLayout);
        // The page load and the guide are both deferred 350 ms after creation.
        mLayout.postDelayed(new Runnable() {
            public void run() {
                loadWebView();
                // 显示 引导
                ConfigurationManager config = new ConfigurationManager(getBaseContext());
                // The guide is added only while the guide flag is false; nothing here sets the
                // flag.
                if (!config.guideMessage()) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    GuideFragment mFragment = new GuideFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("guideOfView", 4);
                    mFragment.setArguments(bundle);

                    transaction.add(R.id.message_layout, mFragment);
                    transaction.commit();
                }
            }

        }, 350);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ConfigurationManager config = new ConfigurationManager(this);
        String mSessionHash = config.getUserSessionHash();
        // A different stored session hash means another login, so the page is reloaded to show
        // that user's messages.
        if (!sessionHash.equals(mSessionHash)) {
            sessionHash = mSessionHash;
            loadWebView();
        } else if (!mobileAuth) {
            if (config.userMobileAuth()) {
                mobileAuth = config.userMobileAuth();
                loadWebView();
            }
        }
    }

    @Override
    public void finish() {
        // Stops any pending page load before the activity closes.
        mWebView.stopLoading();
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();
        // Tag used by remindSetService when queuing its request.
        QueueName = "message_queue";
        /* 导航条 */
        titleTv.setText(getString(R.string.message));
        // The default right button is swapped for a text button given the nav_rightBtn id, which
        // onClick routes to remindSetService.
        navLayout.removeView(rightBtn);
        Button remindSetBtn = addRightTextButton(getString(R.string.remindSet));
        remindSetBtn.setId(R.id.nav_rightBtn);
        remindSetBtn.setPadding(0, 0, (int) getResources().getDimension(R.dimen.normal_margin_middle), 0);
        remindSetBtn.setOnClickListener(this);

        mLayout = (RelativeLayout) findViewById(R.id.message_layout);
        mWebView = (CustomWebView) findViewById(R.id.message_webView);
        refreshBtn = (CustomRefreshButton) findViewById(R.id.message_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.message_bar);
    }

    @Override
    public void nightModel(boolean modeChanged){
        super.nightModel(modeChanged);
        nightModelUtil.backgroundColor(mLayout, R.color.white, R.color.item_normal_n);

        if (modeChanged) {
            // On a live theme switch the page is told through JavaScript, without a reload; on the
            // first call (modeChanged false) only the layout background is set.
            String url = nightModelUtil.isNightModel() ? "change.modNight()" : "change.modDay()";
            mWebView.loadUrl("javascript:" + url);
            if (mDialog != null) {
                mDialog.quoteRemindNightModel();
            }
        }
    }

    @Override
    protected void navigationClickListener() {

        // The scroll reset is posted 200 ms later instead of being applied at once.
        mWebView.postDelayed(new Runnable() {
            public void run() {
                mWebView.setScrollY(0);
            }

        }, 200);
    }

    //***********************************  初始化webView  *********************************/
    private void initWebView() {
        // Returning true consumes every long press, so the web view's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mClient = new CustomWebViewClient(this);
        mWebView.setWebViewClient(mClient);
    }

    private void loadWebView() {
        // Blanking first clears the previous page; webStart skips about:blank, so the refresh
        // button stays as it was until the real page starts.
        mWebView.loadUrl("about:blank");
        // Offline, no request is made; webViewDidError with code 1 puts the network message on the
        // refresh button.
        if (SystemConfiguration.isNetworkAvailable(this)) {
            String url = "https://m.forum.example/newService/module.php?act=message";
            mWebView.loadUrl(url);
        } else
            webViewDidError(null, 1);

    }

    //******************** Service服务  *********************/
    //开启关闭提醒
    private void remindSetService() {
        Tools.cancelRequest(mRequest);

        RequestService mService = new RequestService(this);
        Map<String, String> params = mService.userInfoParameters();

        String url = "https://m.forum.example/newService/interface.php?";
        mRequest = new CustomRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null map means the response could not be parsed and shows the service
                        // error toast; otherwise status sets the dialog's open state.
                        Map map = ParseJsonData.parseUserInfo(response);
                        if (map != null) {
                            boolean status = (Boolean) map.get("status");
                            // The first response creates the dialog; later ones only update its
                            // state before it is shown again.
                            if (mDialog == null) {
                                mDialog = new QuoteRemindDialog(MessageActivity.this, status);
                            } else {
                                mDialog.setOpenQuote(status);
                            }
                            mDialog.show();
                        } else
                            mToast.setToastTitle(getString(R.string.volley_error_service));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure text for network or server errors comes from
                        // VolleyErrorHelper.
                        mToast.setToastTitle(VolleyErrorHelper.failMessage(getBaseContext(), error));
                    }
                }, params);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);

    }

/********************************  WebView  事件  *********************************/
    //需要实现CustomWebViewClientListener接口才能有效
    public boolean enterLinkView(boolean isClick, String linkUrl) {
        // startSomeOneActivity parses the link and returns a map; only act "messageDetail" is
        // handled here, opening MessageDetailActivity with type, user id and name. Every link
        // returns true.
        Map returnMap = StartActivity.startSomeOneActivity(this, linkUrl, false, true);
        String act = (String) returnMap.get("act");
        if (act != null && act.equals("messageDetail")) {
            Intent mIntent = new Intent(this, MessageDetailActivity.class);

            int msgType = (Integer) returnMap.get("msgType");
            mIntent.putExtra("msgType", msgType);

            int userId = (Integer) returnMap.get("userId");
            mIntent.putExtra("userId", userId);

            String userName = (String) returnMap.get("userName");
            mIntent.putExtra("userName", userName);

            startActivity(mIntent);

            // After the detail screen starts, a non-zero unread count is passed to the menu
            // fragment's refreshMsgCount; zero skips the call.
            int unReadNum = (Integer) returnMap.get("unReadNum");
            if (unReadNum != 0) {
                CustomApplication application = CustomApplication.getInstance();
                MainActivity mainActivity = application.getMainActivity();
                mainActivity.getMenuFragment().refreshMsgCount(-1, true, unReadNum);
            }

        }
        return true;
    }

    public void webStart(String url) {
        // Visibility is changed only when it differs from the wanted state.
        if (mBar.getVisibility() != View.VISIBLE)
            mBar.setVisibility(View.VISIBLE);

        // loadWebView's blank page also reaches here; skipping it keeps an error text on the
        // refresh button until a real page starts.
        if (!"about:blank".equals(url) && refreshBtn.getVisibility() != View.GONE)
            refreshBtn.setVisibility(View.GONE);
    }

    public void webViewDidFinish(String url, String webTitle) {
        if (mBar.getVisibility() != View.GONE)
            mBar.setVisibility(View.GONE);
    }

    /* (errorType)失败类型：1 网络失败 3 授权失效 */
    public void webViewDidError(String failMsgStr, int failCode) {
        if (mBar.getVisibility() != View.GONE)
            mBar.setVisibility(View.GONE);

        String failMsg;
        // Code 1 gives the internet message, 3 the past-due one, and any other code the service
        // message; failMsgStr is not used. For example, loadWebView offline passes 1.
        if (failCode == 1)
            failMsg = getString(R.string.volley_error_internet);
        else if (failCode == 3)
            failMsg = getString(R.string.volley_error_pastDue);
        else
            failMsg = getString(R.string.volley_error_service);

        refreshBtn.setRefreshText(failMsg);
    }

//************************************* 按钮 ************************************/
    @Override
    public void onClick(View v) {
        // The nav text button fetches reminder settings, and the refresh button reloads the page.
        switch (v.getId()) {
            case R.id.nav_rightBtn:
                remindSetService();
                break;

            case R.id.message_refreshBtn:
                loadWebView();
                break;

            default:
                break;
        }
    }
}
