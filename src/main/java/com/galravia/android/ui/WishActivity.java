/*
 * Shows a web page inside a full-screen activity, and lets the page start a share flow and open
 * links. onCreate builds the views and starts the first load. The custom web view client reports
 * page start, finish and error back to this activity, which switches between a progress bar and a
 * refresh button. A link with act=wishShare and a positive topic_id opens WishShareFragment over
 * the layout, and that fragment calls wishShareWithPlatform to share a saved image through the
 * Umeng share SDK. Each method first asks the Robust PatchProxy whether a hot patch replaces it,
 * and returns early when one does.
 */
package com.galravia.android.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.fragment.WishShareFragment;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class WishActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener{
    
    /**
     * PatchProxy reads this static field to find patched code for the methods below; when it finds
     * none, each method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    
    private CustomToast mToast;
    
    private CustomWebView mWebView;
    private CustomRefreshButton refreshBtn;
    
    private ProgressBar mBar;
    
    @Override
    public void onCreate(Bundle inState) {
        if (PatchProxy.proxy(new Object[]{inState}, this, changeQuickRedirect, false, 704, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        // initView must run before addToastView, because initView is what assigns rootView.
        super.onCreate(inState);
        setContentView(R.layout.activity_wish);
        initView();
        mToast = addToastView(rootView);
        loadWishWebView();
    }
    
    @Override
    public void onRestart() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 705, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onRestart();
        // Hides any soft keyboard still open when the user comes back to this screen.
        new Tools().closeActivityKeyboard(this);
    }
    
    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 706, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The share SDK is released and the web view is torn down after the base class is
        // destroyed. The field is then set to null, so a delayed load still pending finds no view
        // and does nothing.
        super.onDestroy();
        UMShareAPI.get(this).release();
        try{
            if(mWebView != null){
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        }catch (Exception e){
        }
        
    }
    
    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 707, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Keeps light status-bar icons. The navigation bar is coloured white only when
        // ImmersionBar reports that the device has no navigation bar.
        mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(false);
        if (!ImmersionBar.hasNavigationBar(this)) {
            mImmersionBar.navigationBarColor(R.color.white);
        }
        mImmersionBar.init();
        
        rootView = findViewById(R.id.wish_layout);
        
        ImageButton closeBtn = findViewById(R.id.wish_closeBtn);
        RelativeLayout.LayoutParams paramsBtn = (RelativeLayout.LayoutParams)closeBtn.getLayoutParams();
        // Pushes the close button down by the status-bar height stored in MainActivity, so it sits
        // below the status bar this immersive layout draws under.
        paramsBtn.topMargin = MainActivity.statusHeight;
        closeBtn.setOnClickListener(this);
        
        mWebView = findViewById(R.id.wish_webView);

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });
        
        // Passing this activity as the listener is what routes webStart, webViewDidFinish,
        // webViewDidError and enterLinkView back here.
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        refreshBtn = findViewById(R.id.wish_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = findViewById(R.id.wish_bar);
        // The progress bar is handed to the refresh button, which adjusts it for its night-mode
        // styling.
        refreshBtn.refreshBtnNightModel(mBar);
    }
    
    @Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 708, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.customOnResume(sessionChanged);
        // The wish list is reloaded after a session change or a phone verification.
        loadWishWebView();
    }
    
    private void loadWishWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 709, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Loads a blank page first, so the old content disappears at once while the real load
        // waits for the delay.
        if(mWebView != null){
            mWebView.loadUrl("about:blank");
        }
        
        new Handler().postDelayed(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;
            
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 718, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // This check runs again when the delay ends, because onDestroy may have cleared
                // the field in the meantime.
                if(mWebView != null){
                    Context mContext = WishActivity.this.getBaseContext();
                    if(SystemConfiguration.isNetworkAvailable(mContext)){
                        // The URL is built by RequestService from the "wishList" act, with no
                        // extra parameters.
                        String webUrl= RequestService.getWebUrlWithAct(mContext, "wishList", null);
                        mWebView.loadUrl(webUrl);
                    }else {
                        //网络错误
                        webViewDidError(null, 1);
                    }
                }
            }
        }, Constant.DELAYMILLIS);
    }

    /**
     * WishShareFragment supplies either an image path or an error text. A non-null error is only
     * shown as a toast, and a path whose file is missing shows a fixed message instead of sharing.
     */
    public void wishShareWithPlatform(SHARE_MEDIA platform, String imgPath, String error) {
        if (PatchProxy.proxy(new Object[]{platform, imgPath, error}, this, changeQuickRedirect, false, 710, new Class[]{SHARE_MEDIA.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        // The toast view is raised above any fragment that was added to the same layout, so its
        // messages stay visible.
        rootView.bringChildToFront(mToast);
        if (error == null) {
            File file = new File(imgPath);
            if (file.exists()) {
                UMImage image = new UMImage(this, file);
                if (platform == SHARE_MEDIA.WEIXIN) {
                    // For WEIXIN the image is set as its own thumbnail; other platforms get no
                    // thumbnail.
                    image.setThumb(image);
                }
                // Share progress and failures come back through wishUMShareListener. The result
                // only arrives through onActivityResult, which forwards it to the SDK.
                new ShareAction(this).withMedia(image).withExtra(image)
                        .setPlatform(platform).setCallback(wishUMShareListener).share();
            } else {
                mToast.setToastTitle("图片不存在");
            }
        } else {
            mToast.setToastTitle(error);
        }
    }

    private UMShareListener wishUMShareListener = new UMShareListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            if (PatchProxy.proxy(new Object[]{share_media}, this, changeQuickRedirect, false, 719, new Class[]{SHARE_MEDIA.class}, Void.TYPE).isSupported) {
                return;
            }
            mToast.setToastTitle("请稍等...");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (PatchProxy.proxy(new Object[]{platform, t}, this, changeQuickRedirect, false, 720, new Class[]{SHARE_MEDIA.class, Throwable.class}, Void.TYPE).isSupported) {
                return;
            }
            // The toast is updated through runOnUiThread, so it works whichever thread the SDK
            // reports the error on.
            runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 721, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    mToast.setToastTitle(WishActivity.this.getString(R.string.shareFail));
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 711, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        switch (v.getId()){
            case R.id.wish_closeBtn:
                finish();
                break;
            case R.id.wish_refreshBtn:
                loadWishWebView();
                break;
        }
    }

    /**
     * Returns true whenever no patch handles the call, so the web view never follows a link by
     * itself. Share links that come from a click are handled here, and every other URL goes to
     * StartActivity.
     */
    public boolean enterLinkView(boolean isClick, String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(isClick ? (byte) 1 : (byte) 0), url}, this, changeQuickRedirect, false, 712, new Class[]{Boolean.TYPE, String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        } else {
            if (url.contains("act=wishShare&") && isClick) {
                if (SystemConfiguration.isNetworkAvailable(this)) {
                    // For example, "...?act=wishShare&topic_id=12&x=1" splits into pieces, the one
                    // starting with "topic_id=" gives 12, and the loop stops at the first match.
                    // If no piece matches, the id stays 0.
                    String[] temps = url.split("&");
                    int wish_topic_id = 0;
                    int count = temps.length;
                    int index = 0;

                    String temp;
                    while (true) {
                        if (index >= count) {
                            break;
                        }

                        temp = temps[index];
                        if (temp.startsWith("topic_id=")) {
                            wish_topic_id = Integer.parseInt(temp.substring("topic_id=".length()));
                            break;
                        }

                        ++index;
                    }

                    // An id that is missing or not positive only shows the share-failure toast and
                    // adds no fragment.
                    if (wish_topic_id > 0) {
                        FragmentTransaction mTransaction = this.getFragmentManager().beginTransaction();
                        WishShareFragment wishShareFragment = new WishShareFragment();
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("topicId", wish_topic_id);
                        wishShareFragment.setArguments(mBundle);
                        mTransaction.add(R.id.wish_layout, wishShareFragment, "wishShareFragment");
                        // commitAllowingStateLoss lets the fragment be added even after the
                        // activity state has been saved, at the cost of losing this transaction if
                        // the state is later restored.
                        mTransaction.commitAllowingStateLoss();
                    } else {
                        mToast.setToastTitle(getString(R.string.shareFail));
                    }
                } else {
                    mToast.setToastTitle(getString(R.string.volley_error_internet));
                }
            } else {
                StartActivity.startSomeOneActivity(this, url, false, true);
            }
            return true;
        }
    }

    /**
     * Called when a page starts loading. It shows the progress bar and hides the refresh button,
     * and each visibility is changed only when it differs.
     */
    public void webStart(String url){
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 713, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if(mBar.getVisibility() != View.VISIBLE){
            mBar.setVisibility(View.VISIBLE);
        }
        if(refreshBtn.getVisibility() != View.GONE){
            refreshBtn.setVisibility(View.GONE);
        }
    }
    
    public void webViewDidFinish(String url, String title){
        if (PatchProxy.proxy(new Object[]{url, title}, this, changeQuickRedirect, false, 714, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A finished load only hides the progress bar; the refresh button stays as webStart left
        // it.
        if(mBar.getVisibility() != View.GONE){
            mBar.setVisibility(View.GONE);
        }
    }
    
    public void webViewDidError(String description, int errorCode){
        if (PatchProxy.proxy(new Object[]{description, new Integer(errorCode)}, this, changeQuickRedirect, false, 715, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if(mBar.getVisibility() != View.GONE){
            mBar.setVisibility(View.GONE);
        }
        // A null description is replaced with a text chosen by code: 1 gives the internet error
        // (the no-network case in loadWishWebView), 3 gives the expired text, and any other code
        // gives the service error.
        if (description == null) {
            if(errorCode == 1){
                description = getString(R.string.volley_error_internet);
            }else if( errorCode == 3){
                description = getString(R.string.volley_error_pastDue);
            }else {
                description = getString(R.string.volley_error_service);
            }
        }
        refreshBtn.setRefreshText(description);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.proxy(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 716, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Sends the activity result on to the share SDK, which is how it learns the outcome of a
        // share made in another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 717, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // While the share fragment is attached, Back asks it to close instead of finishing the
        // activity.
        Fragment wishShareFragment = getFragmentManager().findFragmentByTag("wishShareFragment");
        if (wishShareFragment != null) {
            ((WishShareFragment) wishShareFragment).openOrCloseWishShareFragment(false);
            return;
        }
        finish();
    }
}
