/*
 * Shows a web page of sticker types to pick from before posting. A clicked AddSticker link
 * carrying a positive "type" parameter opens PostStickActivity with that value as "viewType";
 * every other link goes to the shared link router. Loading blanks the web view and then loads the
 * page after a delay if the network is available, and the page callbacks toggle the progress bar
 * and the refresh button's error text.
 */
package com.galravia.android.ui.stick;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

public class StickTypeActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener{
    private CustomWebView mWebView;
    private ProgressBar mBar;
    private CustomRefreshButton refreshBtn;
    private CustomToast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stick_type);
        // initView must run before addToastView and nightModel, because it assigns rootView and
        // refreshBtn.
        initView();
        mToast = addToastView(rootView);
        nightModel(false);

        loadStickTypeWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if (mWebView!=null){
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        }catch (Exception ignored){}
    }

    @Override
    public void initView(){
        super.initView();
        rootView = (RelativeLayout) findViewById(R.id.stickType_layout);
        titleTv.setText("选择需求类型");
        setNavStyle(false,false);

        mWebView = (CustomWebView) findViewById(R.id.stickType_webView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        params.topMargin = MainActivity.navigationHeight;
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setWebViewClient(new CustomWebViewClient(false,this));

        refreshBtn = (CustomRefreshButton) findViewById(R.id.stickType_refreshBtn);
        // Tapping the refresh button repeats the full delayed load.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadStickTypeWebView();
            }
        });

        mBar = (ProgressBar) findViewById(R.id.stickType_bar);
    }

    @Override
    public void nightModel(boolean modeChanged){
        super.nightModel(modeChanged);
        refreshBtn.refreshBtnNightModel(mBar);
        if (modeChanged)
            mWebView.customWebViewNightModel(nightModelUtil);
    }

    @Override
    protected void navigationClickListener(){
        if (mWebView != null){
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) mWebView.setScrollY(0);
                }
            },200L);
        }
    }

    private void loadStickTypeWebView(){
        if (mWebView != null)
            mWebView.loadUrl("about:blank");
        Handler handler= new Handler();
        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                // Rechecked because onDestroy may have cleared the web view during the delay.
                if (mWebView != null){
                    if (SystemConfiguration.isNetworkAvailable(getBaseContext())){
                        mWebView.loadUrl(RequestService.getWebUrlWithAct("stickerDeclare"));
                    } else webViewDidError(null,1);
                }
            }
        };
        handler.postDelayed(runnable,Constant.DELAYMILLIS);
    }

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        // Only AddSticker links with isClick set start posting. The "&" in the match means the
        // act must be followed by more parameters. All other links go to the generic link router.
        if (url.contains("act=AddSticker&") && isClick){
            // For example, "…act=AddSticker&type=3&k=1" splits into parts; the first part starting
            // with "type=" gives 3, so PostStickActivity opens with viewType 3.
            String[] split = url.split("&");
            int type = 0;
            for (String getType : split){
                if (getType.startsWith("type=")){
                    try {
                        type = Integer.parseInt(getType.substring(5));
                    } catch (NumberFormatException ignored) {}
                    break;
                }
            }
            // A zero or missing type shows a "cannot post yet" toast instead of opening the post
            // screen.
            if (type > 0){
                Intent intent = new Intent(StickTypeActivity.this,PostStickActivity.class);
                intent.putExtra("viewType",type);
                startActivity(intent);
            } else {
                mToast.setToastTitle("暂时不可发布！");
            }
        } else {
            StartActivity.startSomeOneActivity(this,url,false,true);
        }
        // Every link is reported as handled.
        return true;
    }

    @Override
    public void webStart(String url) {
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
        if (error == null){
            // Null error text is mapped the same way as in StickListActivity: 1 means no network,
            // 3 means expired session, anything else is a service error.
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
