/*
 * Shows a group's member list as a web page and lets the group's creator pick members to kick out.
 * The page loads into a CustomWebView after a short delay. Member links the page reports back
 * through enterLinkView add or remove user ids in userIdList. Two navigation buttons exist only
 * while the logged-in user is the creator: the right one toggles edit mode or sends the kick
 * request, and the cancel one leaves edit mode. A successful kick clears the selection and reloads
 * the page.
 */
package com.galravia.android.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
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
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  小组管理（成员设置）
 */
public class DiscussManageActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener, View.OnClickListener {
    
    /**
     * Set to null in onDestroy; delayed runnables check for null before touching it, so they do
     * nothing after teardown.
     */
    private CustomWebView mWebView;
    private CustomToast mToast;
    private CustomRefreshButton refreshBtn;
    /*** 进度条 */
    private ProgressBar mBar;
    /*** 小组id */
    private String discussId;
    /*** 管理 */
    private Button moreBtn,cancelBtn;
    /*** 管理Volley*/
    private CustomRequest manageRequst;
    /*** 小组创建者id */
    private int posterId;
    /*** 踢出 id */
    private List<String> userIdList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_manage);
        
        Intent mIntent = getIntent();
        discussId = mIntent.getStringExtra("discussId");
        posterId = mIntent.getIntExtra("posterId",0);
        // Must exist before initDiscussMoreButton, which reads its size.
        userIdList = new ArrayList<>();
        
        this.initView();
        this.initDiscussMoreButton();
        this.initDiscussManageWebView();
        // Passing false styles only the cancel and refresh buttons; the web view is restyled only
        // on a real mode change.
        this.nightModel(false);
        
        // Needs rootView, which initView assigns, so it must come after that call.
        mToast = addToastView(rootView);
        this.loadDiscussManageService();
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Dropping the pending kick request here means its response handlers never run while the
        // screen is paused.
        Tools.cancelRequest(manageRequst);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup errors are swallowed, and nulling the field lets pending runnables see that the
        // screen is gone.
        try {
            if (mWebView != null){
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        }catch (Exception e){ }
    }

    @Override
    public void initView() {
        super.initView();
        // Tag under which this screen's kick requests are added to the application request queue.
        this.QueueName = "discussManage_queue";
        
        this.rootView = (RelativeLayout) this.findViewById(R.id.discussManage_layout);
        
        this.titleTv.setText("小组成员列表");
        this.setNavStyle(false,true);
        
        this.mWebView =  this.findViewById(R.id.discussManage_webView);
        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) this.mWebView.getLayoutParams();
        // Pushes the page below the navigation bar by its height.
        webParams.topMargin = MainActivity.navigationHeight;
        this.refreshBtn =  this.findViewById(R.id.discussManage_refreshBtn);
        this.refreshBtn.setOnClickListener(this);
        this.mBar =  this.findViewById(R.id.discussManage_bar);
        
    }
    
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        
        // cancelBtn exists only for the creator, so other users skip this styling.
        if (cancelBtn != null){
            //需要登录状态
            this.nightModelUtil.backgroundColor(cancelBtn, R.color.nav_bg_d, R.color.nav_bg_n);
            this.nightModelUtil.textColor(cancelBtn, R.color.color_3, R.color.color_c);
            cancelBtn.setAlpha(1f);
        }
        
        this.refreshBtn.refreshBtnNightModel(mBar);
        
        if (modeChanged){
            this.mWebView.customWebViewNightModel(nightModelUtil);
        }
        
    }
    
    @Override
    public void navigationClickListener() {
        if (mWebView != null){
            // Scrolls to the top after 200 ms and checks again for null, because the activity may
            // be destroyed during the delay.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView == null) return;
                    mWebView.setScrollY(0);
                }
            },200);
        }
    }
    
    @Override
    public void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        // The login may have changed while away, so the buttons are rebuilt, which also clears any
        // selection, and the page is reloaded.
        this.initDiscussMoreButton();
        this.loadDiscussManageService();
    }
    
    @Override
    public WebView getActivityWebView() {
        return mWebView;
    }
    
    /** 初始化管理按钮 */
    private void initDiscussMoreButton(){
        ConfigurationManager cManager =  new ConfigurationManager(this);
        final int userId = cManager.getUserId();
        // A user id of 0 counts as logged out; any buttons left from an earlier state are removed.
        if (userId == 0){
            //未登录
            if (moreBtn != null){
                this.navLayout.removeView(moreBtn);
                moreBtn = null;
                this.navLayout.removeView(cancelBtn);
                cancelBtn = null;
            }
            
        }else {
            //已登录
            if (userIdList.size() != 0){
                userIdList.clear();
            }
            
            // Only the group creator gets the kick and cancel buttons.
            if (userId == posterId){
                
                if (moreBtn == null){
                    this.moreBtn = this.addRightTextButton("");
                    this.moreBtn.setTextColor(getResources().getColor(R.color.liba_blue));
                    this.moreBtn.setOnClickListener(this);
                    this.moreBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    int mPadding = SystemConfiguration.dip2px(this,16);
                    this.moreBtn.setPadding(mPadding,0,mPadding,0);
                    this.moreBtn.setMinWidth(0);
                    this.moreBtn.setMinimumWidth(0);
                    //修改宽度适配
                    RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) this.moreBtn.getLayoutParams();
                    // Wrap content lets the text plus 16 dp of padding on each side set the width
                    // as the count suffix grows.
                    btnParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    
                    cancelBtn = new Button(this);
                    cancelBtn.setText(getString(R.string.cancel));
                    cancelBtn.setGravity(Gravity.CENTER);
                    cancelBtn.setStateListAnimator(null);
                    float mSize = getResources().getDimension(R.dimen.textSize_middle);
                    cancelBtn.setTextSize(SystemConfiguration.px2dip(this,mSize));
                    int btnWidth = SystemConfiguration.dip2px(this,60);
                    int btnHeight = (int) getResources().getDimension(R.dimen.button_width);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnWidth,btnHeight);
                    // With only a top rule it sits at the layout's left edge, level with the back
                    // button.
                    params.addRule(RelativeLayout.ALIGN_TOP,R.id.nav_backBtn);
                    this.navLayout.addView(cancelBtn,params);
                    this.cancelBtn.setOnClickListener(this);
                }
                
                // Resetting the title and hiding cancel puts the screen back outside edit mode
                // with no count.
                moreBtn.setText("踢出");
                cancelBtn.setVisibility(View.GONE);
                
            }else {
                if (moreBtn != null){
                    this.navLayout.removeView(moreBtn);
                    moreBtn = null;
                    this.navLayout.removeView(cancelBtn);
                    cancelBtn = null;
                }
            }
            
        }
    }
    
    /** 初始化 webView */
    private void initDiscussManageWebView(){
        // Returning true consumes the long press, so the page shows no text-copy selection.
        this.mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //WebView长按后控制不复制
                return true;
            }
        });
        this.mWebView.setWebViewClient(new CustomWebViewClient(this));
    }
    
    /** 管理小组网络接口 */
    private void loadDiscussManageService(){
        // The button stays disabled, and dimmed in day mode, until webViewDidFinish sees the
        // member page finish loading.
        if (moreBtn != null){
            moreBtn.setEnabled(false);
            if (!nightModelUtil.isNightModel()){
                moreBtn.setAlpha(0.6f);
            }
        }
        
        // Blanking first hides stale content; finishing about:blank does not re-enable the button
        // because its URL lacks "cliqueTeam".
        if (mWebView != null) mWebView.loadUrl("about:blank");
        // The member page loads after Constant.DELAYMILLIS; the runnable runs on the thread that
        // created the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) return; //activity findViewById控件被回收
                
                Context mContext = getBaseContext();
                if (SystemConfiguration.isNetworkAvailable(mContext)){
                    Map<String,String> infoMap = ImmutableMap.of("discussId",discussId);
                    String webUrl = RequestService.getWebUrlWithAct(mContext,"cliqueTeam",infoMap);
                    mWebView.loadUrl(webUrl);
                }else {
                    // Code 1 selects the no-internet message in webViewDidError.
                    webViewDidError(null, 1);
                }
            }
        },Constant.DELAYMILLIS);
        
    }
    
    /** 踢人接口 */
    private void discussRemoveInviteUserService(){
        // Any earlier kick request is cancelled so its response cannot arrive after this one is
        // sent.
        Tools.cancelRequest(manageRequst);
        
        // Joins the selected ids with commas, for example ["12","34"] becomes "12,34".
        StringBuilder userIds = new StringBuilder("");
        for (String userId : this.userIdList){
            if (userIds.length() != 0){
                userIds.append(",");
            }
            userIds.append(userId);
        }
        RequestService mService = new RequestService(this);
        Map<String,String> paramsMap = mService.discussManageUserParams(this.discussId,userIds.toString());
        manageRequst = new CustomRequest("https://m.discussion-site.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                boolean resultCode = ParseJsonData.parseResultCode(jsonObject);
                if (resultCode){
                    mToast.setToastTitle("踢出成功");
                    // Rebuilding the buttons clears the sent ids and resets the title, then the
                    // page reloads without the removed members.
                    initDiscussMoreButton();
                    loadDiscussManageService();
                }else {
                    // An empty message becomes the generic service error; that exact session
                    // message becomes the expired message and opens login; a message with no
                    // Chinese characters becomes the generic error; any other is shown as
                    // received.
                    String failMsg = jsonObject.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)){
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(DiscussManageActivity.this, null);
                    }else if (Tools.noContainChinese(failMsg)){
                        failMsg = getString(R.string.volley_error_service);
                    }
                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                mToast.setToastTitle(failMsg);
            }
        },paramsMap);
        CustomApplication.getInstance().addRequestQueue(manageRequst, this.QueueName);
        
    }
    
    /**
     * 踢出 id 队列
     * @param isAdd 添加 或 移除
     * @param url 链接
     */
    private void manageUserIdArray(boolean isAdd,String url){
        // Takes the first "&"-separated piece starting with "KickId=" and drops those 7
        // characters, so "…&KickId=42&x=1" gives "42".
        String[] paramsArray = url.split("&");
        String userIdStr = null;
        for (String subUrl : paramsArray){
            if (subUrl.startsWith("KickId=")){
                userIdStr = subUrl.substring(7);
                break;
            }
        }
        // A missing or empty id shows a toast and leaves the selection unchanged.
        if (TextUtils.isEmpty(userIdStr)){
            mToast.setToastTitle("操作无效");
            return;
        }
        // Adds only absent ids and removes only present ones; the title is refreshed only when the
        // list actually changes.
        if (isAdd && !userIdList.contains(userIdStr)){
            userIdList.add(userIdStr);
            setMoreButtonValue();
        }else if (!isAdd && userIdList.contains(userIdStr)){
            userIdList.remove(userIdStr);
            setMoreButtonValue();
        }
    }
    
    /** 改变 moreBtn 数字 */
    private void setMoreButtonValue(){
        // With two selected ids the title becomes "踢出(2)"; with none it is just "踢出".
        StringBuilder btnTitle = new StringBuilder("踢出");
        if (userIdList.size() != 0){
            btnTitle.append("(").append(userIdList.size()).append(")");
        }
        moreBtn.setText(btnTitle.toString());
    }
    
    @Override
    public void onClick(View view) {
        if (view == moreBtn){
            // With nothing selected the button toggles edit mode and tells the page through
            // ClickEdit() or CancelClickEdit(); with a selection it sends the kick request.
            if (userIdList.size() == 0){
                //进入编辑状态
                boolean isGone = cancelBtn.getVisibility() == View.GONE;
                cancelBtn.setVisibility(isGone ? View.VISIBLE : View.GONE);
                String s = isGone ? ("ClickEdit()") : ("CancelClickEdit()");
                mWebView.evaluateJavascript(s,null);
            }else {
                //踢出
                discussRemoveInviteUserService();
            }
        }else if (view == cancelBtn){
            // Cancel hides itself, drops the selection, resets the count and tells the page to
            // leave edit mode.
            view.setVisibility(View.GONE);
            if (userIdList.size() != 0){
                userIdList.clear();
                setMoreButtonValue();
            }
            mWebView.evaluateJavascript("CancelClickEdit()",null);
        }else if (view == refreshBtn){
            loadDiscussManageService();
        }
    }
    
    /** 链接地址 */
    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        //小组管理  选择踢出
        if (url.contains("act=AddKickedOut&") && isClick){ /* 添加踢出 userIds ,*/
            // Only clicked links carrying the AddKickedOut or RemoveKickedOut act change the
            // selection; every other link opens through StartActivity, and each case returns true.
            this.manageUserIdArray(true,url);
        }else if (url.contains("act=RemoveKickedOut&") && isClick){ /* 移除选中 */
            this.manageUserIdArray(false,url);
        }else {
            StartActivity.startSomeOneActivity(this,url,false,true);
        }
        return true;
    }
    
    @Override
    public void webStart(String url) {
        
        // While a page loads, the progress bar shows and the refresh button hides.
        if (mBar.getVisibility() != View.VISIBLE){
            mBar.setVisibility(View.VISIBLE);
        }
        if (refreshBtn.getVisibility() != View.GONE){
            refreshBtn.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void webViewDidFinish(String url, String title) {
        if (mBar.getVisibility() != View.GONE){
            mBar.setVisibility(View.GONE);
        }
        
        // Only the member page, whose URL contains "cliqueTeam", re-enables the kick button; alpha
        // changes only in day mode, matching the dimming at load start.
        if (moreBtn != null && !TextUtils.isEmpty(url) && url.contains("cliqueTeam")) {
            moreBtn.setEnabled(true);
            if (!nightModelUtil.isNightModel()){
                moreBtn.setAlpha(1f);
            }
        }
        
    }
    
    @Override
    public void webViewDidError(String description, int code) {
        if (mBar.getVisibility() != View.GONE){
            mBar.setVisibility(View.GONE);
        }
        
        String failMsg;
        // Code 1 gives the no-internet message, 3 the expired message, and any other code the
        // generic service error, shown as the refresh button's text.
        if (code == 1){
            failMsg = getString(R.string.volley_error_internet);
        }else if (code == 3){
            failMsg = getString(R.string.volley_error_pastDue);
        }else {
            failMsg = getString(R.string.volley_error_service);
        }
        this.refreshBtn.setRefreshText(failMsg);
    }
}
