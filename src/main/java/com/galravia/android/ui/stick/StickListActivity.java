/*
 * Shows a web-rendered sticker list, filtered by the "listType" intent extra, with navigation
 * buttons for the user's own stickers, a WeChat share button, a refresh button and a post button.
 * Each page load first blanks the web view, then loads the page after a delay, but only if the
 * network is up. Posting goes through three steps: phone authentication, then canPostStickService,
 * then a confirmation dialog that opens StickTypeActivity. Sharing first needs storage-write
 * permission, then fetches a share URL and hands it to the WeChat share action. The shareRequest
 * and authRequest fields hold the latest requests so that onPause can cancel them.
 */
package com.galravia.android.ui.stick;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

import org.json.JSONObject;

public class StickListActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener,
        View.OnClickListener {
    /**
     * Read from the "listType" intent extra (0 when absent) and sent as the "type" parameter of
     * the list page URL.
     */
    private int listType;
    private CustomWebView mWebView;
    private ProgressBar mBar;
    private CustomRefreshButton refreshBtn;
    private CustomToast mToast;
    private CustomDialog goldDialog;
    /**
     * weChatBtn stays null unless the WeChat client is installed, so any use of it must be
     * null-checked.
     */
    private ImageButton weChatBtn,updateBtn,postBtn;

    /**
     * Set by enterLinkView when a page link has act WechatPay, and later read by stickPaySuccess.
     */
    private String stickId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stick_list);

        listType = getIntent().getIntExtra("listType",0);

        // initView must run first: nightModel uses the buttons it finds, and addToastView needs
        // the rootView it assigns.
        initView();
        nightModel(false);
        mToast = addToastView(rootView);
        loadStickListWebView();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Cancelling pending requests keeps their callbacks from showing toasts or opening the
        // login screen after the activity leaves the foreground.
        Tools.cancelRequest(shareRequest);
        Tools.cancelRequest(authRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if (mWebView!=null){
                // Setting mWebView to null makes any delayed load runnable still pending do
                // nothing when it fires.
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        }catch (Exception ignored){}
    }


    @Override
    public void initView() {
        super.initView();
        // Tags every request this activity adds to the application queue.
        QueueName = "stickList_queue";
        rootView = (RelativeLayout) findViewById(R.id.stickList_layout);
        titleTv.setText("需求张贴栏");
        setNavStyle(true,false);
        // The right navigation button is matched by its nav_rightBtn id in onClick.
        rightBtn.setOnClickListener(this);

        // The share button is only added to the navigation bar when the WeChat client is
        // installed.
        if (UMShareAPI.get(this).isInstall(StickListActivity.this, SHARE_MEDIA.WEIXIN)) {
            weChatBtn = new ImageButton(this);
            weChatBtn.setBackgroundColor(Color.TRANSPARENT);
            weChatBtn.setOnClickListener(this);
            int width = (int)getResources().getDimension(com.galravia.android.R.dimen.button_width);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
            params.addRule(RelativeLayout.LEFT_OF,R.id.nav_rightBtn);
            params.addRule(RelativeLayout.ALIGN_TOP,R.id.nav_backBtn);
            // Integer division: a button width of 44 px gives a right margin of 2 px.
            params.rightMargin = width/22;
            navLayout.addView(weChatBtn,params);
        }

        mWebView = (CustomWebView) findViewById(R.id.stickList_webView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // Pushes the web view below the navigation bar.
        params.topMargin = MainActivity.navigationHeight;
        // Consuming long clicks (returning true) suppresses the web view's default long-press
        // handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // This activity receives the client's callbacks: link taps via enterLinkView, and load
        // start, finish and error.
        mWebView.setWebViewClient(new CustomWebViewClient(false,this));

        refreshBtn = (CustomRefreshButton) findViewById(R.id.stickList_refreshBtn);
        refreshBtn.setOnClickListener(this);

        mBar = (ProgressBar) findViewById(R.id.stickList_bar);

        updateBtn = (ImageButton) findViewById(R.id.stickList_update);
        updateBtn.setOnClickListener(this);
        postBtn = (ImageButton) findViewById(R.id.stickList_post);
        postBtn.setOnClickListener(this);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        int myStickRes,stickBgRes,stickRefreshRes;
        Resources resources = getResources();
        if (nightModelUtil.isNightModel()){
            myStickRes = com.galravia.android.R.mipmap.my_stick_n;
            stickBgRes = com.galravia.android.R.drawable.shape_stick_list_n;
            stickRefreshRes = com.galravia.android.R.mipmap.stick_refresh_n;
        } else {
            myStickRes = com.galravia.android.R.mipmap.my_stick_d;
            stickBgRes = com.galravia.android.R.drawable.shape_stick_list_d;
            stickRefreshRes = com.galravia.android.R.mipmap.stick_refresh_d;
        }
        rightBtn.setImageDrawable(resources.getDrawable(myStickRes));
        if (weChatBtn != null)
            weChatBtn.setImageDrawable(resources.getDrawable(nightModelUtil.isNightModel()?com.galravia.android.R.mipmap.detail_wechat_n:com.galravia.android.R.mipmap.detail_wechat_d));
        refreshBtn.refreshBtnNightModel(mBar);
        // The web content is restyled only when the mode actually changes; the initial call from
        // onCreate passes false.
        if (modeChanged)
            mWebView.customWebViewNightModel(nightModelUtil);

        updateBtn.setBackgroundDrawable(resources.getDrawable(stickBgRes));
        updateBtn.setImageDrawable(resources.getDrawable(stickRefreshRes));
        postBtn.setBackgroundDrawable(getDrawable(stickBgRes));
    }

    @Override
    protected void customOnResume(boolean sessionChanged){
        super.customOnResume(sessionChanged);
        // Reloads the page only when the session changed while away; onCreate has already loaded
        // it.
        if (sessionChanged){
            loadStickListWebView();
        }
    }

    private void loadStickListWebView(){
        // Blanks the page so the old content is not shown while the delayed load is waiting.
        if (mWebView != null)
            mWebView.loadUrl("about:blank");
        // The Handler is created on the calling (UI) thread, so the runnable runs there too.
        Handler handler= new Handler();
        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                // Rechecked because onDestroy may have cleared the web view during the delay.
                if (mWebView != null){
                    Context context = getBaseContext();
                    if (SystemConfiguration.isNetworkAvailable(context)){
                        // For example, listType 2 gives the parameter map {type: 2}, which is
                        // added to the "stickerList" page URL.
                        Map<String,Object> params = ImmutableMap.<String,Object>of("type",listType);
                        mWebView.loadUrl(RequestService.getWebUrlWithAct(context,"stickerList",params));
                    } else webViewDidError(null,1);
                }
            }
        };
        handler.postDelayed(runnable,Constant.DELAYMILLIS);
    }

    //微信支付
    public void stickPaySuccess() {
        // JSONObject.quote escapes the id into a valid JavaScript string literal, so stickId "15"
        // runs PaySuccess("15") in the page.
        String url = "PaySuccess(" + JSONObject.quote(String.valueOf(stickId)) + ")";
        mWebView.evaluateJavascript(url, null);
    }

    //分享
    private CustomRequest shareRequest;
    private void stickShareURLService(){
        // Cancels any previous share request so repeated taps leave only one request in flight.
        Tools.cancelRequest(shareRequest);
        Map<String,String> params = new RequestService(this).getShareURLParams(4);
        shareRequest = new CustomRequest("https://m.club.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // On success, the "data" field holds the URL to share.
                        if (ParseJsonData.parseResultCode(jsonObject)){
                            String url = jsonObject.optString("data");
                            // optString returns an empty string when "data" is missing, so a
                            // missing URL also ends in the share-failure toast.
                            if (url.length() == 0){
                                mToast.setToastTitle(getString(R.string.shareFail));
                            } else{
                                UMWeb uMWeb = new UMWeb(url);
                                uMWeb.setTitle("大波需求向你靠近，快点开看看吧～");//标题
                                uMWeb.setDescription("需求张贴栏");//描述
                                uMWeb.setThumb(new UMImage(StickListActivity.this,
                                        com.galravia.android.R.mipmap.stick_share));
                                new ShareAction(StickListActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                        .setCallback(new UMShareListener() {
                                            @Override
                                            public void onStart(SHARE_MEDIA share_media) {
                                                mToast.setToastTitle("请稍等...");
                                            }

                                            @Override
                                            public void onResult(SHARE_MEDIA share_media) {
                                            }

                                            @Override
                                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                                // The failure toast is posted to the UI thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mToast.setToastTitle(getString(R.string.shareFail));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCancel(SHARE_MEDIA share_media) {
                                            }
                                        }).withMedia(uMWeb).share();
                            }
                        }
                        else{
                            String message = jsonObject.optString("message");
                            // A server message is shown as-is only if it is non-empty, is not the
                            // session-expired code, and contains Chinese text; an empty or
                            // non-Chinese message is replaced by the generic service error.
                            if (TextUtils.isEmpty(message)){
                                message = getString(R.string.volley_error_service);
                            }else {
                                if ("SESSIONHASH_NOT_EXIST".equals(message)) {
                                    message = getString(R.string.volley_error_pastDue);
                                    // An expired session also opens the login screen.
                                    StartActivity.startLogInActivity(StickListActivity.this, null);
                                } else if (Tools.noContainChinese(message)) {
                                    message = getString(R.string.volley_error_service);
                                }
                            }
                            mToast.setToastTitle(message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Transport and HTTP failures are turned into a user-facing message by the
                        // helper.
                        String message = VolleyErrorHelper.failMessage(getBaseContext(),volleyError);
                        mToast.setToastTitle(message);
                    }
                }, params);
        CustomApplication.getInstance().addRequestQueue(shareRequest,QueueName);
    }

    private CustomRequest authRequest;
    /**
     * Runs only after phone authentication succeeds; if the server allows posting, the
     * confirmation dialog is shown.
     */
    private void canPostStickService() {
        Tools.cancelRequest(authRequest);
        Map<String, String> params = new RequestService(this).canPostStickParams();
        authRequest = new CustomRequest("https://m.club.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (ParseJsonData.parseResultCode(jsonObject)) {
                            hintGoldAlert();
                        } else {
                            // Failure messages are mapped exactly as in the share request.
                            String failMessage = jsonObject.optString("message");
                            if (TextUtils.isEmpty(failMessage)) {
                                failMessage = getString(R.string.volley_error_service);
                            } else {
                                if ("SESSIONHASH_NOT_EXIST".equals(failMessage)) {
                                    failMessage = getString(R.string.volley_error_pastDue);
                                    StartActivity.startLogInActivity(StickListActivity.this, null);
                                } else if (Tools.noContainChinese(failMessage)) {
                                    failMessage = getString(R.string.volley_error_service);
                                }
                            }
                            mToast.setToastTitle(failMessage);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String message = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                        mToast.setToastTitle(message);
                    }
                }, params);
        CustomApplication.getInstance().addRequestQueue(authRequest, QueueName);
    }

    private void hintGoldAlert(){
        // The dialog is built on first use and reused for later taps.
        if (goldDialog == null){
            goldDialog = new CustomDialog(StickListActivity.this,12,"我要投放需求","20");
            goldDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                @Override
                public void positiveListener() {
                    // Confirming the dialog opens the sticker type picker.
                    startActivity(new Intent(StickListActivity.this,StickTypeActivity.class));
                }

                @Override
                public void negativeListener() {
                }
            });
        }
        goldDialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.nav_rightBtn){
            // An empty sessionHash is treated as logged out, so the user is sent to log in instead
            // of to their own stickers.
            if (sessionHash.isEmpty()){
                StartActivity.startLogInActivity(StickListActivity.this, null);
            } else
                startActivity(new Intent(this,MyStickActivity.class));
        } else if (id == R.id.stickList_refreshBtn || id == R.id.stickList_update){
            loadStickListWebView();
        } else if (id == R.id.stickList_post){
            //判断是否有手机号
            authRequest = new SpecificRequest(this,QueueName).phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {
                @Override
                public void specificRequestSuccess(Object object) {
                    canPostStickService();
                }

                @Override
                public void specificRequestFail(String message) {
                    mToast.setToastTitle(message);
                }
            });
        } else {
            // The only other view given this listener is weChatBtn; sharing starts only if
            // write-storage permission is already granted, otherwise nothing happens on this tap.
            PermissionUtils permissionUtils = new PermissionUtils(this);
            if (permissionUtils.activityRequestWriteSDCardPermissions())
                stickShareURLService();
        }
    }

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        // The router opens whatever the link points to and returns its parsed fields; for act
        // WechatPay the "paramId" value is kept as stickId for the later stickPaySuccess call.
        Map<String,Object> stringMap = StartActivity.startSomeOneActivity(this,url,false,true);
        String act = (String) stringMap.get("act");
        if (act != null){
            if (act.equals("WechatPay")){
                stickId = (String) stringMap.get("paramId");
            }
        }
        // Returning true marks every link as handled by the app.
        return true;
    }
    @Override
    public void webStart(String url) {
        // Shows the progress bar and hides the refresh button while a page loads.
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
    }
    @Override
    public void webViewDidFinish(String url, String title) {
        mBar.setVisibility(View.GONE);
    }
    @Override
    public void webViewDidError(String error,int type) {
        mBar.setVisibility(View.GONE);
        // When no error text is given, type 1 maps to the no-network message, type 3 to the
        // expired-session message, and any other type to the generic service error.
        if (error == null){
            if (type == 1)
                error = getString(R.string.volley_error_internet);
            else if (type == 3)
                error = getString(R.string.volley_error_pastDue);
            else
                error = getString(R.string.volley_error_service);
        }
        refreshBtn.setRefreshText(error);
    }
}
