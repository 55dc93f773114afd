/*
 * Shows one comment on a quiz topic: a native bottom bar with reply and like controls, and a
 * WebView page for the comment itself. topicId and postId come from the launching Intent.
 * loadCommentDetailService resets the bar and blanks the page, then after a delay
 * getCommentInfoService posts the info request. On success the state fields are filled, the bar is
 * shown and the web page is loaded. Like toggles, the gold-exchange dialog, reply and edit flows,
 * sharing and link routing all read these fields. infoRequest holds the info, like or exchange
 * request; authRequest holds the phone-check or edit-info request.
 */
package com.galravia.android.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.EditModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ReportActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.DetailMoreDialog;
import com.galravia.android.widget.custom_dialog.ReadSetDialog;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

import org.json.JSONObject;

/**
 *	问答评论详情的内容
 */
public class CommentDetailActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener, DetailMoreDialog.DetailMoreShareListener {

    /**
     * Both ids come from Intent extras, defaulting to 0 when absent. They feed every request's
     * parameters, the page URL, the share and copy links, and the report screen.
     */
    private int topicId;
    private int postId;

    /**
     * Reset to false on every reload, then set from the server. Flipped only after a like request
     * succeeds, so it always reflects the last confirmed server state.
     */
    private boolean isAcclaim;//是否被点赞
    /**
     * Kept at zero or above: the like toggle clamps it with Math.max after each change.
     */
    private int acclaimNum;//点赞数量
    private int boardId;//版块id
    private String quizTitle;//问答标题
    /**
     * Starts as the default share text from onCreate. It is replaced only by non-empty server
     * content, and is used as the share description.
     */
    private String commentContent;//评论的内容（一部分）
    /**
     * Set from the info response and passed to the report screen as posterId.
     */
    private int commentPosterId;

    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private CustomWebView mWebView;

    private Button commentBtn;
    private ImageButton acclaimBtn;
    private TextView acclaimTv;

    /**
     * Holds whichever of the info, like or exchange request was started last.
     * getCommentInfoService and acclaimService cancel it before replacing it, so at most one of
     * those two is in flight.
     */
    private CustomRequest infoRequest;
    /**
     * Shared by the phone-check request from the reply button and the edit-info request. It is
     * cancelled in onPause and before each new edit-info request.
     */
    private CustomRequest authRequest;

    private CustomToast mToast;

    private DetailMoreDialog moreDialog;
    private ReadSetDialog readSetDialog;
    /**
     * Built on the first insufficient-deposit response and reused afterwards with a new title and
     * message.
     */
    private CustomDialog exchangeGoldDialog;//兑换仙贝的对话框


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);

        Intent mIntent = getIntent();
        topicId = mIntent.getIntExtra("topicId", 0);
        postId = mIntent.getIntExtra("postId", 0);

        // Default share description, used if sharing happens before the server content arrives or
        // when that content is empty.
        commentContent = "分享一个帖子，快来围观。";

        initView();

        // Passing false styles only the bar and refresh button, because the dialogs do not exist
        // yet and the page has not loaded.
        nightModel(false);

        mToast = addToastView(rootView);

        // Must run after initView, because the load touches rightBtn, the bottom-bar views and
        // mWebView, which initView looks up.
        loadCommentDetailService();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the phone-check or edit-info request is dropped here; an info or like request still
        // in infoRequest keeps running while paused.
        Tools.cancelRequest(authRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            //清空webView
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                // Clearing the field makes the delayed runnables from loadCommentDetailService and
                // navigationClickListener skip their work after destruction.
                mWebView = null;
            }
        } catch (Exception e) {
            //当webView未创建成功过，取值会报空指针异常，因此直接捕获
        }
    }

    @Override
    public void initView() {
        super.initView();

        // Every request this screen queues is tagged with this queue name, including those started
        // through SpecificRequest.
        QueueName = "commentDetail_queue";

        rootView = (RelativeLayout)findViewById(R.id.commentDetail_layout);

        titleTv.setText("问答评论");

        //导航样式和对应的模式
        setNavStyle(true, true);

        rightBtn.setImageDrawable(getResources().getDrawable(R.mipmap.detail_more_btn));
        rightBtn.setOnClickListener(this);

        mWebView = (CustomWebView) findViewById(R.id.commentDetail_webView);
        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
        //设置上边距
        webParams.topMargin = MainActivity.navigationHeight;

        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs on this page.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The client calls back into this activity through webStart, webViewDidFinish,
        // webViewDidError and enterLinkView.
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        commentBtn = (Button) findViewById(R.id.commentDetail_comment);
        commentBtn.setOnClickListener(this);
        acclaimBtn = (ImageButton) findViewById(R.id.commentDetail_acclaimBtn);
        acclaimBtn.setOnClickListener(this);
        acclaimTv = (TextView) findViewById(R.id.commentDetail_acclaimTv);

        //使用ScrimUtil构建一个GradientDrawable
        View shadowView = findViewById(R.id.commentDetail_shadow);
        // Fills the shadow view with a black gradient scrim anchored to the bottom edge.
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(Color.BLACK, 0, Gravity.BOTTOM);
        shadowView.setBackgroundDrawable(mDrawable);


        refreshBtn = (CustomRefreshButton) findViewById(R.id.commentDetail_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.commentDetail_bar);
    }


    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        Resources mResources = getResources();

        boolean nightModel = nightModelUtil.isNightModel();
        // The bottom bar is taken as commentBtn's parent, so the layout must keep that button
        // directly inside a RelativeLayout.
        RelativeLayout bottomRl = (RelativeLayout) commentBtn.getParent();


        // drawableId stays 0 when the comment is liked or the like button is hidden. The icon is
        // then left alone, because the liked icon is the same in both modes.
        int drawableId = 0;
        if (nightModel) {
            bottomRl.setBackgroundColor(mResources.getColor(R.color.nav_bg_n));
            commentBtn.setBackground(mResources.getDrawable(R.drawable.stroke_reply_n));
            commentBtn.setTextColor(Color.rgb(141,145,149));
            acclaimTv.setTextColor(mResources.getColor(R.color.color_9));

            if (!isAcclaim && acclaimBtn.getVisibility() == View.VISIBLE)
                drawableId = R.mipmap.acclaim_n_n;
        }else {
            bottomRl.setBackgroundColor(mResources.getColor(R.color.nav_bg_d));
            commentBtn.setBackground(mResources.getDrawable(R.drawable.stroke_reply_d));
            commentBtn.setTextColor(mResources.getColor(R.color.color_9));
            acclaimTv.setTextColor(mResources.getColor(R.color.color_5));
            if (!isAcclaim && acclaimBtn.getVisibility() == View.VISIBLE)
                drawableId = R.mipmap.acclaim_n_d;
        }

        if (drawableId != 0)
            acclaimBtn.setImageDrawable(mResources.getDrawable(drawableId));

        refreshBtn.refreshBtnNightModel(mBar);

        //各个弹出框的夜间模式
        if (modeChanged) {
            if (moreDialog != null)
                moreDialog.detailMoreNightModel(nightModel);

            if (readSetDialog != null)
                readSetDialog.readSetNightModel(nightModel);

            mWebView.setCustomWebNightModel(nightModel);
        }
    }

    @Override
    public void navigationClickListener() {
        if (mWebView == null)
            return;

        //延时后滑动到顶端
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //滑动到顶端
                if (mWebView != null) mWebView.setScrollY(0);
            }
        },200);
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        // The reload below runs on every call, whatever the value of sessionChanged.
        super.customOnResume(sessionChanged);

        if (moreDialog != null && moreDialog.isShowing()){
            moreDialog.dismiss();
        }
        if (readSetDialog != null && readSetDialog.isShowing()){
            readSetDialog.dismiss();
        }
        if (exchangeGoldDialog != null && exchangeGoldDialog.isShowing())
            exchangeGoldDialog.dismiss();

        // Open dialogs are dismissed and the whole detail is reloaded after a session change or a
        // phone verification.
        loadCommentDetailService();
    }

    @Override
    public WebView getActivityWebView() {
        return mWebView;
    }

    //改变文字大小
    public void refreshFontSize() {

        // fontSize 1 selects the small page style and 3 the large one; any other value, such as 2,
        // keeps the medium default.
        ConfigurationManager cManager = new ConfigurationManager(this);

        String jsStr = "change.sizeM()";
        int fontSize = cManager.fontSize();
        if (fontSize == 1) {
            jsStr = "change.sizeS()";
        }else if (fontSize == 3) {
            jsStr = "change.sizeL()";
        }

        //4.4以下的webView不支持evaluateJavascript
        mWebView.evaluateJavascript(jsStr, null);
    }

    //加载问答评论数据
    private void loadCommentDetailService(){
        // The more button stays disabled until info arrives. It is dimmed to 0.6 only in day mode,
        // and getCommentInfoSuccess restores it.
        rightBtn.setEnabled(false);
        if (!nightModelUtil.isNightModel())
            rightBtn.setAlpha(0.6f);

        // INVISIBLE rather than GONE keeps the bar's layout space while the data is reloading.
        commentBtn.setVisibility(View.INVISIBLE);
        acclaimBtn.setVisibility(View.INVISIBLE);

        acclaimTv.setText(null);
        acclaimTv.setVisibility(View.INVISIBLE);

        // Clearing the like state means a failed reload shows no stale count or icon.
        isAcclaim = false;
        acclaimNum = 0;

        //请求下一个数据前先加载空白页，达到清空的效果
        if (mWebView != null)
            mWebView.loadUrl("about:blank");

        // The Handler is bound to the main thread, so the info request starts on it after
        // Constant.DELAYMILLIS. Checking mWebView skips the request if the activity was destroyed
        // during the delay.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    getCommentInfoService();
                }
            }
        }, Constant.DELAYMILLIS);

    }

    /**
     * 请求评论详情信息
     */
    private void getCommentInfoService(){
        // Cancelling the previous info request keeps a stale response from overwriting the fields
        // after a newer reload.
        Tools.cancelRequest(infoRequest);

        // Shows the progress bar and hides the refresh button; a later error or page finish
        // reverses this.
        if (mBar.getVisibility() != View.VISIBLE)
            mBar.setVisibility(View.VISIBLE);

        if (refreshBtn.getVisibility() != View.GONE)
            refreshBtn.setVisibility(View.GONE);

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.commentInfoParams(topicId, postId);

        //获得服务器对应的的post请求
        infoRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                boolean isSuccess  = ParseJsonData.parseResultCode(object);
                if (isSuccess){
                    Map<String, String> returnMap = ParseJsonData.parseCommentInfo(object);

                    //调用成功的方法
                    if (returnMap != null)
                        getCommentInfoSuccess(returnMap);
                    else
                        webViewDidError(null, 2);
                }else{
                    // Maps the server message to what is shown. Empty gives the generic service
                    // text. SESSIONHASH_NOT_EXIST gives the expired text and opens login. A
                    // message with no Chinese gives the generic text. Any other message is shown
                    // as sent.
                    String failMsg = object.optString("message");
                    //设置请求失败的提示信息，这里的返回之不包括中文，因此判断是手动设置
                    if (TextUtils.isEmpty(failMsg))
                        failMsg = getString(R.string.volley_error_service);
                    else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        //sessionHash不存在或者过期
                        StartActivity.startLogInActivity(CommentDetailActivity.this, null);

                    }else if (Tools.noContainChinese(failMsg))
                        failMsg = getString(R.string.volley_error_service);

                    //评论详情接口，解析数据错误的时候的回调（不走失败回调）
                    webViewDidError(failMsg, 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures such as timeouts are turned into a readable message by
                // VolleyErrorHelper and shown through the same error path.
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);

                //webView加载没有成功的响应（失败回调）
                webViewDidError(failMsg, 0);
            }
        }, paramsMap);

        CustomApplication.getInstance().addRequestQueue(infoRequest, QueueName);
    }

    private void getCommentInfoSuccess(Map<String, String > map){

        // parseBoolean yields false for anything but "true". Each parseInt needs a numeric string,
        // or it throws NumberFormatException.
        isAcclaim = Boolean.parseBoolean(map.get("isAcclaim"));//是否被点赞
        acclaimNum = Integer.parseInt(map.get("acclaimNum"));//点赞数量
        quizTitle = map.get("title");
        boardId = Integer.parseInt(map.get("boardId"));
        commentPosterId = Integer.parseInt(map.get("posterId"));

        String mContent = map.get("content");
        // The map must hold a content entry, because a null value here would throw before any view
        // is updated.
        if (mContent.length() != 0)
            commentContent = mContent;

        // Re-enables the more button and restores full opacity in day mode, reversing what
        // loadCommentDetailService set.
        rightBtn.setEnabled(true);
        if (!nightModelUtil.isNightModel())
            rightBtn.setAlpha(1f);

        commentBtn.setVisibility(View.VISIBLE);
        acclaimBtn.setVisibility(View.VISIBLE);
        acclaimTv.setVisibility(View.VISIBLE);

        Context mContext = getBaseContext();
        // The info request already succeeded, but the page itself needs the network. Offline,
        // errorType 1 shows the no-connection text instead of loading.
        if (SystemConfiguration.isNetworkAvailable(mContext)) {
            Map mMap = ImmutableMap.of("topicId", String.valueOf(topicId), "postId", String.valueOf(postId));
            // The page URL is built from the quizComment act plus the topic and post ids.
            String webUrl = RequestService.getWebUrlWithAct(mContext, "quizComment", mMap);
            mWebView.loadUrl(webUrl);
        }else
            webViewDidError(null, 1);

        // With posterName "abc", the reply button reads "评论 abc:".
        String posterName = "评论 " + map.get("posterName") + ":";

        //设置评论按钮的值
        commentBtn.setText(posterName);

        setAcclaimViewValue();
    }

    //给闪电和闪电数量的控件设置值
    private void setAcclaimViewValue() {
        String numStr;
        int marginLeft;
        int marginRight;
        // A zero count shows no number, with margins of 0 and 5 dp. Otherwise the count is shown
        // with margins of 10 and 16 dp; for example acclaimNum 3 shows "3".
        if (acclaimNum == 0) {
            //评论列表点赞数量，当点赞的数量为0的时候，不显示
            numStr = "";
            marginLeft = 0;
            marginRight = 5;
        }else {
            numStr = String.valueOf(acclaimNum);
            marginLeft = 10;
            marginRight = 16;
        }

        marginLeft = SystemConfiguration.dip2px(this, marginLeft);
        marginRight = SystemConfiguration.dip2px(this, marginRight);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)acclaimTv.getLayoutParams();
        // The two left-margin values (0 and 10 dp) always differ, so comparing only leftMargin is
        // enough to tell when both margins must change.
        if (mParams.leftMargin != marginLeft) {
            mParams.leftMargin = marginLeft;
            mParams.rightMargin = marginRight;
        }

        acclaimTv.setText(numStr);
        int iconRes;
        // The liked icon is the same in both modes; only the unliked icon follows night mode.
        if (isAcclaim) {
            iconRes = R.mipmap.acclaim_s;
        }else {
            iconRes = nightModelUtil.isNightModel() ? R.mipmap.acclaim_n_n : R.mipmap.acclaim_n_d;
        }
        acclaimBtn.setImageDrawable(getResources().getDrawable(iconRes));
    }

    //兑换仙贝
    private void exchangeGoldService() {
        SpecificRequest sRequest = new SpecificRequest(this, QueueName);
        // The exchange request is stored in infoRequest. Both outcomes end in a toast: the success
        // result is cast to String, and a failure shows its error.
        infoRequest = sRequest.exchangeGold(infoRequest, new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object returnObject) {
                String message = (String)returnObject;
                mToast.setToastTitle(message);
            }

            @Override
            public void specificRequestFail(String error) {
                mToast.setToastTitle(error);
            }
        });
    }

    //点赞/取消点赞
    private void acclaimService(){

        // Cancels any pending like request so that rapid taps leave only one in flight.
        Tools.cancelRequest(infoRequest);

        RequestService mService = new RequestService(this);
        // Asks for the opposite of the current state, so !isAcclaim being true means "like". A
        // null map sends nothing.
        Map<String, String> paramsMap = mService.manageAcclaimParams(!isAcclaim, topicId, postId);

        if (paramsMap != null) {
            //获得服务器对应的的post请求
            infoRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    boolean isSuccess  = ParseJsonData.parseResultCode(object);
                    if (isSuccess){
                        // A liked count of 5 becomes 4 with isAcclaim false; an unliked count of 5
                        // becomes 6 with isAcclaim true. The clamp below keeps a count of 0 at 0.
                        acclaimNum = isAcclaim ? --acclaimNum : ++acclaimNum;
                        acclaimNum = Math.max(acclaimNum, 0);
                        isAcclaim = !isAcclaim;
                        setAcclaimViewValue();

                        //通知网页更新点赞数
                        String jsStr = "NumberFromApp(" + acclaimNum + ")";
                        mWebView.evaluateJavascript(jsStr, null);

                    }else {
                        String failMsg = object.optString("message");
                        //设置请求失败的提示信息，这里的返回之不包括中文，因此判断是手动设置
                        if (TextUtils.isEmpty(failMsg)){
                            failMsg = getString(R.string.volley_error_service);
                        }else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failMsg = getString(R.string.volley_error_pastDue);
                            //sessionHash不存在或者过期
                            StartActivity.startLogInActivity(CommentDetailActivity.this, null);

                        }else if (failMsg.equals("INSUFFICIENT_LIKE_DEPOSIT")){
                            //仙贝不足时
                            failMsg = null;

                            String dataStr = object.optString("data");
                            ParseJsonData parseData = new ParseJsonData();
                            String returnStr = parseData.parseExchangeGole(dataStr);

                            if (returnStr != null) {
                                showExchangeDialog(returnStr);
                            }else
                                failMsg = getString(R.string.volley_error_service);
                        }else if (Tools.noContainChinese(failMsg))
                            failMsg = getString(R.string.volley_error_service);

                        // Every failure branch except a successful exchange-dialog parse reaches
                        // this toast.
                        if (failMsg != null)
                            mToast.setToastTitle(failMsg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                    mToast.setToastTitle(failMsg);
                }
            }, paramsMap);

            CustomApplication.getInstance().addRequestQueue(infoRequest, QueueName);
        }
    }

    private void showExchangeDialog(String infoStr) {

        // Expects at least three '&'-separated parts: the daily like limit, the deposit cost, and
        // the extra like count. For "5&10&3" the title becomes "每天只能点赞5次，可以消耗10个仙贝获得额外3次额度。" and
        // the message becomes "10".
        String[] infoArr = infoStr.split("&");
        String goldConsume = infoArr[1];
        String dialogTitle = "每天只能点赞" + infoArr[0] + "次，可以消耗" + goldConsume + "个仙贝获得额外" + infoArr[2] + "次额度。";

        if (exchangeGoldDialog == null) {
            // Dialog type 7 is built once with its listener. Later calls only replace the title
            // and message, so the positive button always starts exchangeGoldService.
            exchangeGoldDialog = new CustomDialog(this, 7, dialogTitle, goldConsume);
            exchangeGoldDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                @Override
                public void positiveListener() {
                    exchangeGoldService();
                }

                @Override
                public void negativeListener() {}
            });
        }else {
            exchangeGoldDialog.setDialogTitle(dialogTitle);
            exchangeGoldDialog.setDialogMessage(goldConsume);
        }

        exchangeGoldDialog.show();
    }

    //请求编辑评论的数据
    private void commentDetailEditInfoService(final int mPostId){

        // Drops any pending phone-check or earlier edit-info request, since both use authRequest.
        Tools.cancelRequest(authRequest);

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.editParams(topicId, mPostId);

        authRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {

                boolean isSuccess  = ParseJsonData.parseResultCode(object);
                if (isSuccess){
                    // A null model means the edit data could not be parsed, and an edit-failed
                    // toast is shown instead of opening the editor.
                    EditModel editModel = ParseJsonData.parseEditInfo(object, 2, 0);
                    if (editModel != null) {
                        // Opens the reply screen with the parsed model, so it edits the post
                        // mPostId rather than starting a new reply.
                        commentDetailPushReplyView(editModel, mPostId);
                    }else
                        mToast.setToastTitle(getString(R.string.editFail));
                }else{
                    String failMsg = object.optString("message");
                    //设置请求失败的提示信息，这里的返回之不包括中文，因此判断是手动设置
                    if (TextUtils.isEmpty(failMsg))
                        failMsg = getString(R.string.volley_error_service);
                    else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        //sessionHash不存在或者过期
                        StartActivity.startLogInActivity(CommentDetailActivity.this, null);

                    }else if (Tools.noContainChinese(failMsg))
                        failMsg = getString(R.string.volley_error_service);

                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);

        CustomApplication.getInstance().addRequestQueue(authRequest, QueueName);

    }

    /**
     * 按钮的点击回调
     *
     * @param v 被点击的View
     */
    @Override
    public void onClick(View v) {
    	int btnId = v.getId();
    	if (btnId == R.id.nav_rightBtn){
            //详情更多的弹出框的弹出
            if (moreDialog == null) {
                // The more dialog is built once, with this activity as its share listener and
                // moreListener for its other buttons. Later opens reuse it with the share row
                // scrolled back to the start.
                moreDialog = new DetailMoreDialog(this, 3, false, moreListener);
                moreDialog.setDetailMoreShareListener(this);
            }else
                moreDialog.setDetailShareScrollToLeft();

            moreDialog.show();

        }else if (btnId == R.id.commentDetail_refreshBtn) {//页面加载错误后的重新加载
            // Reruns the full load, including the reset of the bottom bar and like state.
            loadCommentDetailService();

        }else if (btnId == R.id.commentDetail_acclaimBtn) {//问答评论中赞的点击-服务器数据
            acclaimService();

        }else if (btnId == R.id.commentDetail_comment) {
            //在当前页面回复新的评论
            Activity topActivity = CustomApplication.getInstance().assignActivity(1);
            if (topActivity instanceof ReplyTopicActivity) {
                return;
            }

            SpecificRequest sRequest = new SpecificRequest(this, QueueName);
            // Runs the phone check first. On success a true result sets the inherited mobileAuth
            // flag, and in either case the reply screen opens for the current postId with no edit
            // model.
            authRequest = sRequest.phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {

                @Override
                public void specificRequestSuccess(Object returnObject) {
                    boolean refresh = (Boolean)returnObject;
                    if (refresh)
                        mobileAuth = true;

                    commentDetailPushReplyView(null, postId);
                }

                @Override
                public void specificRequestFail(String error) {
                    mToast.setToastTitle(error);

                }
            });
        }
    }

    /**
     * 详情更多的监听事件
     */
    private View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int btnId = v.getId();

            // The read-settings dialog is built on first use; later opens reset its buttons to the
            // current settings.
            if (btnId == R.id.dialog_detail_more_readSet) {

                if (readSetDialog == null) {
                    readSetDialog = new ReadSetDialog(CommentDetailActivity.this);
                }else
                    readSetDialog.initReadSetBtnValue();

                readSetDialog.show();

            }else if (btnId == R.id.dialog_detail_more_copy) {

                Map<String, String> infoMap = ImmutableMap.of("topicId", String.valueOf(topicId),
                        "postId", String.valueOf(postId));

                //复制分享链接
                Tools mTools = new Tools();
                // Uses link type 2, the same as sharing, so copied and shared links match.
                String copyUrl = mTools.jointShareUrl(infoMap, 2);
                String hintStr = mTools.copyContent(CommentDetailActivity.this, copyUrl);

                mToast.setToastTitle(hintStr);

            }else if (btnId == R.id.dialog_detail_more_report) {
                //举报
                if (sessionHash.length() == 0) {
                    //未登陆
                    StartActivity.startLogInActivity(CommentDetailActivity.this,null);
                }else {
                    //打开举报页面
                    Intent mIntent = new Intent(CommentDetailActivity.this, ReportActivity.class);
                    // Marks a topic report and passes the quiz id, the comment's poster and the
                    // comment id.
                    mIntent.putExtra("isTopic", true);
                    mIntent.putExtra("uniqueId", topicId);//问答的id
                    mIntent.putExtra("posterId", commentPosterId);
                    mIntent.putExtra("postId", postId);//评论id
                    startActivity(mIntent);
                }
            }

            // Every button on the dialog closes it afterwards. moreDialog is non-null here because
            // this listener is attached only when it is created.
            moreDialog.dismiss();
        }
    };

    private UMShareListener commentDetailUMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Shows a "please wait" toast as soon as sharing starts.
            mToast.setToastTitle("请稍等...");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, final Throwable throwable) {

            // Posts to the UI thread so that the toast is touched on the main thread, whichever
            // thread reports the error.
            CommentDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mToast.setToastTitle(CommentDetailActivity.this.getString(R.string.shareFail));
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    //跳转到回复帖子的页面
    private void commentDetailPushReplyView(EditModel model, int replyPostId){
        Bundle mBundle = new Bundle();
        // Type 2 marks a quiz comment. Together with boardId and the post id it tells the reply
        // screen where to post.
        mBundle.putInt("topicType", 2);//topicType为2，表示问答的评论
        mBundle.putInt("topicId", topicId);
        mBundle.putInt("boardId", boardId);
        mBundle.putInt("postId", replyPostId);
        // With a model the reply screen edits an existing post; without one it writes a new reply.
        if (model != null)
            mBundle.putSerializable("editModel", model);

        Intent mIntent = new Intent(this, ReplyTopicActivity.class);
        mIntent.putExtra("replyTopicInfo", mBundle);

        //回复帖子完成的回调
        startActivityForResult(mIntent, 1);
    }

    /**
     * 详情分享的回调
     *
     * @param platform        分享至的平台
     * @param shareContentStr 自定义的toast信息
     */
    @Override
    public void detailShareAction(SHARE_MEDIA platform, String shareContentStr) {
        // A non-null string is only shown as a toast and nothing is shared.
        if (shareContentStr != null)
            mToast.setToastTitle(shareContentStr);
        else {
            if (SystemConfiguration.isNetworkAvailable(this)) {
                //详情中更多里面的分享按钮
                Map<String, String> infoMap = ImmutableMap.of("topicId", String.valueOf(topicId),
                        "postId", String.valueOf(postId));

                //分享链接
                Tools tools = new Tools();
                String shareUrl = tools.jointShareUrl(infoMap, 2);
                String shareTitle = quizTitle;

                ShareAction shareAction = new ShareAction(this);
                UMWeb mWeb = new UMWeb(shareUrl);
                mWeb.setThumb(new UMImage(this, R.mipmap.ic_launcher));
                //分享要独立显示的内容
                if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                    mWeb.setTitle(shareTitle);
                    mWeb.setDescription(commentContent);

                } else if (platform == SHARE_MEDIA.SINA) {
                    shareAction.withText("【" + shareTitle + "】分享自@示例论坛");
                    mWeb.setTitle(shareTitle);
                    mWeb.setDescription(commentContent);
                } else
                    mWeb.setDescription(shareTitle + "  " + shareUrl);

                // Result and cancel callbacks are empty; only start and error show toasts.
                shareAction.setPlatform(platform)
                        .setCallback(commentDetailUMShareListener)
                        .withMedia(mWeb)
                        .share();
            } else
                mToast.setToastTitle(getString(R.string.volley_error_internet));
        }
    }

    /**
     * 进入了（帖子内容页）的链接视图-跳转到问答详情
     *
     * @param isClick 是否为点击（非重定向）
     * @param linkUrl   url链接地址
     */
    @Override
    public boolean enterLinkView(boolean isClick, String linkUrl) {
        // A quiz-detail link with isClick set returns to the detail screen two levels down when
        // it shows the same topic. Otherwise a new detail screen is opened.
        if (linkUrl.contains("act=topicPlus&") && isClick) {
            //当链接不是问答的链接如果关闭父类页面，跳转页面时是关闭爷爷界面
            Activity mActivity = CustomApplication.getInstance().assignActivity(2);
            boolean isExist = false;
            if (mActivity instanceof DetailActivity) {
                if (((DetailActivity) mActivity).getDetailTopicId() == topicId) {
                    //爷爷界面存在时，关闭
                    isExist = true;
                    finish();
                }
            }

            //爷爷界面不存在时，跳转到问答详情
            if (!isExist){
                StartActivity.startSomeOneActivity(this, linkUrl, false, true);
            }
        }else {
            // The returned map must hold an "act" entry. For act "edit" it must also hold a
            // non-null postId, because the cast unboxes it.
            Map<String, Object> returnMap = StartActivity.startSomeOneActivity(this, linkUrl, false, true);
            String actStr = (String) returnMap.get("act");
            if (actStr != null && actStr.equals("edit")) {
                int mPostId = (Integer)returnMap.get("postId");
                // A post id of 0 means no post to edit, so an edit-failed toast is shown instead.
                if (mPostId != 0)
                    commentDetailEditInfoService(mPostId);
                else
                    mToast.setToastTitle(getString(R.string.editFail));
            }
        }

        // Returns true in every branch, after handling the link natively.
        return true;
    }

    /**
     * 开始加载数据的回调
     *
     * @param url 加载数据的链接
     */
    @Override
    public void webStart(String url) {
        // Each page load shows the progress bar and hides the refresh button, as the info request
        // does.
        if (mBar.getVisibility() != View.VISIBLE)
            mBar.setVisibility(View.VISIBLE);
        if (refreshBtn.getVisibility() != View.GONE)
            refreshBtn.setVisibility(View.GONE);
    }

    /**
     * 数据加载完毕的回调
     *
     * @param url    加载数据的链接
     * @param result 请求结果
     */
    @Override
    public void webViewDidFinish(String url, String title) {
        // Only the progress bar is hidden; the refresh button stays hidden from webStart.
        if (mBar.getVisibility() != View.GONE)
            mBar.setVisibility(View.GONE);
    }

    /**
     * 数据加载失败的回调
     *
     * @param msg 错误信息字符串
     * @param errorType 错误类型 0（解析数据错误服务器出现问题）；1（网络没有连接）；2（链接的实体为空）：3（SESSIONHASH_NOT_EXIST）
     */
    @Override
    public void webViewDidError(String msg, int errorType) {
        // Hides the progress bar. A non-null msg is used as is. Otherwise errorType 1 gives the
        // no-connection text, 3 the expired text, and 0, 2 or any other value the generic service
        // text.
        if (mBar.getVisibility() != View.GONE)
            mBar.setVisibility(View.GONE);

        String errorText;
        if (msg == null){
            if (errorType == 1)
                errorText = getString(R.string.volley_error_internet);
            else if (errorType == 3)
                errorText = getString(R.string.volley_error_pastDue);
            else
                errorText = getString(R.string.volley_error_service);
        }else {
            errorText = msg;
        }

        // The chosen text goes to the refresh button, whose tap reruns loadCommentDetailService.
        refreshBtn.setRefreshText(errorText);
    }

    /**
     * 回复主题完成后的回调
     *
     * @param requestCode 回复请求的requestCode，这边为1
     * @param resultCode 回复的结果，成功的话值为Result_OK
     * @param data 回复帖子成功或失败的信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the reply screen started with code 1 is handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // A missing replyType reads as 0, which matches neither branch, so nothing happens.
            int replyType = data.getIntExtra("replyType", 0);

            if (replyType == 2) {
                //对评论的回复
                int postId = data.getIntExtra("postId", 0);
                // Asks the page to fetch the single new reply. For topicId 12 and post 34 the call
                // is "GetComment(12,34)". This local postId shadows the field.
                String jsStr = "GetComment" + "(" + topicId + "," + postId + ")";
                mWebView.evaluateJavascript(jsStr, null);
            }else if (replyType == 3) {
                //对问答进行回复-刷新详情
                loadCommentDetailService();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 200 is handled here and every other code goes to super. An empty result or
        // a first entry that is not granted shows the storage-permission toast.
        if (requestCode == 200) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //获取sd卡没有权限
                String failMsg = getString(R.string.openReadSDCard);
                mToast.setToastTitle(failMsg);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
