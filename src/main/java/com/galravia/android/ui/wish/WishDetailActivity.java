/*
 * Shows one wish's detail as a server web page inside a CustomWebView and acts on the links that
 * page emits. onCreate reads wishId and builds the views, then loadWishDetailWebView blanks the
 * WebView and, after a delay, loads a URL built from wishId; resume and the refresh button call
 * the same loader. enterLinkView intercepts clicked share and upgrade links: share adds a
 * WishShareFragment, while upgrade reads a coin count, confirms it in a CustomDialog and sends
 * upgradeWishService, whose success reloads this page and any open WishActivity. The WebView
 * client callbacks drive the progress bar and refresh button, and wishDetailShareWithPlatform
 * passes a saved image to the share API.
 */
package com.galravia.android.ui.wish;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.gyf.immersionbar.ImmersionBar;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.fragment.WishShareFragment;
import com.galravia.android.utils.Constant;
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

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WishDetailActivity extends BaseActivity implements View.OnClickListener,
        CustomWebViewClient.CustomWebViewClientListener {
    private CustomToast mToast;
    /**
     * Built lazily on the first upgrade link and then reused; later links only replace its coin
     * amount.
     */
    private CustomDialog mDialog;

    /**
     * Falls back to 0 when the intent carries no "wishId" extra; the same value feeds the page
     * URL, the upgrade parameters and the share fragment arguments.
     */
    private int wishId;
    private CustomWebView mWebView;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;

    /**
     * Kept so the next upgrade call can cancel this one through Tools.cancelRequest before sending
     * a new request.
     */
    private CustomRequest upgradeRequest;


    /**
     * onStart shows a wait toast; onError posts its failure toast through runOnUiThread so the
     * view update runs on the main thread whichever thread calls it.
     */
    private UMShareListener wishDetailUMShareListener = new UMShareListener() {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail);

        wishId = getIntent().getIntExtra("wishId", 0);

        initView();
        // Passing false applies the background and refresh button colours but skips the WebView
        // night styling, which runs only when the mode actually changes.
        nightModel(false);

        // Created after initView because it is attached to rootView, which initView assigns.
        mToast = addToastView(rootView);

        loadWishDetailWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        // mWebView is set to null after clearing so a delayed loader runnable that fires after
        // destruction returns early instead of loading into a cleared view.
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
        mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
        if (!ImmersionBar.hasNavigationBar(this)){
            mImmersionBar.navigationBarColor(R.color.white);
        }
        mImmersionBar.init();

        QueueName = "wishDetail_queue";

        rootView = (RelativeLayout) findViewById(R.id.wishDetail_layout);

        ImageButton backBtn = (ImageButton) findViewById(R.id.wishDetail_backBtn);
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) backBtn
                .getLayoutParams();
        // Shifts the back button down by the status bar height stored in MainActivity so it is not
        // drawn under the status bar.
        closeParams.topMargin = MainActivity.statusHeight;
        backBtn.setOnClickListener(this);


        mWebView = (CustomWebView) this.findViewById(R.id.wishDetail_webView);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Routes page start, finish, error and link events to the listener methods of this
        // activity.
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        refreshBtn = (CustomRefreshButton) this
                .findViewById(R.id.wishDetail_refreshBtn);
        refreshBtn.setOnClickListener(this);

        mBar = (ProgressBar) this.findViewById(R.id.wishDetail_bar);

    }

    @Override
    public void nightModel(boolean modeChanged) {
        nightModelUtil.backgroundColor(rootView, R.color.view_bg_d,
                R.color.view_bg_n);


        refreshBtn.refreshBtnNightModel(mBar);

        if (modeChanged) {
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);

        // The coin dialog is dismissed because the page is reloaded and the amount it
        // shows may no longer apply.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        loadWishDetailWebView();
    }

    @Override
    public WebView getActivityWebView() {
        return mWebView;
    }

    // 加载心愿详情web界面
    private void loadWishDetailWebView() {
        // Blanking first stops the previous page from staying visible during the delay before the
        // new URL loads.
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
        }

        // The Handler posts on the calling thread's looper and the load runs after
        // Constant.DELAYMILLIS; the runnable re-checks mWebView because onDestroy may have nulled
        // it meanwhile.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mWebView == null) {
                    return;
                }

                Context mContext = getBaseContext();
                if (!SystemConfiguration.isNetworkAvailable(mContext)) {
                    // Type 1 makes webViewDidError show the no-internet text, with no request
                    // sent.
                    webViewDidError(null, 1);
                    return;
                }

                // A one-entry map holding wishId, combined with the act name "wishDetail" by
                // getWebUrlWithAct into the page URL.
                Map<String, Object> infoMap = ImmutableMap.of("wishId",
                        wishId);

                String webUrl = RequestService.getWebUrlWithAct(mContext, "wishDetail", infoMap);

                mWebView.loadUrl(webUrl);
            }
        }, Constant.DELAYMILLIS);
    }

    // 升级仙符服务请求
    private void upgradeWishService() {
        Tools.cancelRequest(upgradeRequest);

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.upgradeWishParams(wishId);

        upgradeRequest = new CustomRequest("https://m.forum.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        mBar.setVisibility(View.GONE);

                        // On success this page reloads, and every WishActivity in the
                        // application's activity list reloads its own page as well.
                        if (ParseJsonData.parseResultCode(response)) {
                            mToast.setToastTitle("升级成功！");

                            loadWishDetailWebView();

                            List<Activity> activityList = CustomApplication.getInstance().getActivities();
                            for (Activity mActivity : activityList) {
                                if (mActivity instanceof WishActivity) {
                                    ((WishActivity) mActivity).loadWishWebView();
                                }
                            }
                        } else {
                            // The server message is mapped: empty gives the generic service text;
                            // the session-missing code gives the expired text and opens login; the
                            // insufficient-coins code sets failMsg to null and shows a dialog
                            // instead; any other message without Chinese characters becomes the
                            // generic text. For "INSUFFICIENT_COINS", failMsg is null, so the
                            // toast below is skipped.
                            String failMsg = response.optString("message");

                            if (TextUtils.isEmpty(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            } else {
                                if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                    failMsg = getString(R.string.volley_error_pastDue);
                                    StartActivity.startLogInActivity(WishDetailActivity.this, null);
                                } else if ("INSUFFICIENT_COINS".equals(failMsg)) {
                                    failMsg = null;
                                    String dialogTitle = getString(R.string.goldNotEnough);
                                    new CustomDialog(WishDetailActivity.this, 6, dialogTitle, "").show();
                                } else { // 不含中文的错误信息改为统一提示信息
                                    if (Tools.noContainChinese(failMsg)) {
                                        failMsg = getString(R.string.volley_error_service);
                                    }
                                }
                            }

                            if (failMsg != null) {
                                mToast.setToastTitle(failMsg);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // VolleyErrorHelper turns the Volley error into display text for the
                        // toast.
                        String failMsg = VolleyErrorHelper.failMessage(
                                getBaseContext(), error);
                        mToast.setToastTitle(failMsg);
                    }
                }, paramsMap);

        // Queued under QueueName, the "wishDetail_queue" name set in initView.
        CustomApplication.getInstance().addRequestQueue(upgradeRequest, QueueName);

    }

    // 分享到指定平台
    public void wishDetailShareWithPlatform(SHARE_MEDIA share_media, String imagePath, String errorMessage) {
        // Keeps the toast above the share fragment, which is added to this same root layout.
        rootView.bringChildToFront(mToast);

        // A non-null errorMessage means the caller could not produce an image, so it is shown
        // directly and nothing is shared.
        if (errorMessage == null) {
            File imageFile = new File(imagePath);

            if (imageFile.exists()) {
                UMImage image = new UMImage(this, imageFile);

                // 微信分享时以图片自身作为缩略图
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    image.setThumb(image);
                }

                // The same image is given both as the media and as the extra before sharing to the
                // chosen platform.
                new ShareAction(this).withMedia(image).withExtra(image).setPlatform(share_media)
                        .setCallback(wishDetailUMShareListener).share();
            } else {
                mToast.setToastTitle("图片不存在");
            }
        } else {
            mToast.setToastTitle(errorMessage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wishDetail_backBtn:
                WishDetailActivity.this.finish();
                break;
            case R.id.wishDetail_refreshBtn:
                loadWishDetailWebView();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        // Share and upgrade links are handled in-app only when isClick is true; every other URL,
        // including these actions when isClick is false, opens through startSomeOneActivity.
        // Returning true always stops the WebView from loading the link itself.
        if (url.contains("act=wishShare&") && isClick) {
            // The share fragment is added only when a network is available; otherwise a
            // no-internet toast is shown.
            if (SystemConfiguration.isNetworkAvailable(WishDetailActivity.this)) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                WishShareFragment wishShareFragment = new WishShareFragment();
                Bundle mBundle = new Bundle();
                mBundle.putInt("wishId", wishId);
                wishShareFragment.setArguments(mBundle);

                // This tag is what onBackPressed uses to find the open share fragment.
                mTransaction.add(R.id.wishDetail_layout, wishShareFragment,
                        "wishShareFragment");

                // commitAllowingStateLoss lets the add go through even after the activity state
                // has been saved, at the risk of the fragment being lost on restore.
                mTransaction.commitAllowingStateLoss();
            } else {
                mToast.setToastTitle(getString(R.string.volley_error_internet));
            }
        } else if (url.contains("act=UpGradeByCoins&") && isClick) {
            String goldNum = null;
            // For "...&act=UpGradeByCoins&coins_num=50&x=1" the split gives "coins_num=50", and
            // substring(10) drops the ten-character prefix, leaving "50". A missing parameter
            // leaves goldNum null and an empty value leaves it "", and both show the service error
            // toast.
            String[] paramsArr = url.split("&");

            for (String subUrl : paramsArr) {
                if (subUrl.startsWith("coins_num=")) {
                    goldNum = subUrl.substring(10);
                    break;
                }
            }

            if (!TextUtils.isEmpty(goldNum)) {
                // The listener is set once; a positive choice sends upgradeWishService, and a
                // negative choice does nothing.
                if (mDialog == null) {
                    String dialogTitle = "使用仙贝升级仙符。";
                    mDialog = new CustomDialog(this, 7, dialogTitle, goldNum);
                    mDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                        @Override
                        public void positiveListener() {
                            upgradeWishService();
                        }

                        @Override
                        public void negativeListener() {
                        }
                    });
                } else {
                    mDialog.setDialogMessage(goldNum);
                }

                mDialog.show();
            } else {
                mToast.setToastTitle(getString(R.string.volley_error_service));
            }
        } else {
            // Any other link, or a share or upgrade URL without a click, opens through
            // startSomeOneActivity.
            StartActivity.startSomeOneActivity(this, url, false, true);
        }
        return true;
    }

    @Override
    public void webStart(String url) {
        // Loading shows the bar and hides the refresh button; the visibility checks skip redundant
        // updates.
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidFinish(String url, String title) {
        // Only the bar is hidden on finish; the refresh button stays as webStart left it.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidError(String description, int type) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }

        // A null description is derived from type: 1 gives the no-internet text, 3 the
        // expired-session text, and any other value, for example 2, the generic service text.
        if (description == null) {
            if (type == 1) {
                description = getString(R.string.volley_error_internet);
            } else {
                if (type == 3) {
                    description = getString(R.string.volley_error_pastDue);
                } else {
                    description = getString(R.string.volley_error_service);
                }
            }
        }

        // The message goes onto the refresh button.
        refreshBtn.setRefreshText(description);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share API so the platform's return to this activity can
        // complete its share callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first asks an open share fragment to close through
        // openOrCloseWishShareFragment(false); only when no fragment with that tag exists does the
        // activity finish.
        Fragment mFragment = getFragmentManager()
                .findFragmentByTag("wishShareFragment");

        if (mFragment != null) {
            ((WishShareFragment) mFragment).openOrCloseWishShareFragment(false);
        } else {
            finish();
        }
    }

}
