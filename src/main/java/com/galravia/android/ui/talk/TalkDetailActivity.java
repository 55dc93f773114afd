/*
 * Shows one talk: the activity reads the talk id and flags from its launching intent, then fetches
 * talk info through a tagged request. It then loads the detail page into a web view and fills the
 * navigation buttons and the bottom bar. Control runs from delayTalkInfoService to
 * talkInfoService, whose success stores talkModel, enables the share button, rebuilds the bottom
 * bar and loads the page URL. Almost every click handler, share path and activity result reads
 * talkModel, so each depends on at least one successful load. Link taps in the page come back
 * through enterLinkView as native actions, and native code calls page functions through
 * evaluateJavascript. Requests share the QueueName tag, and a back press closes overlay fragments
 * in a fixed order before it finishes the activity.
 */
package com.galravia.android.ui.talk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.TalkModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ReportActivity;
import com.galravia.android.ui.fragment.AddWeChatFragment;
import com.galravia.android.ui.fragment.AlbumTypeFragment;
import com.galravia.android.ui.fragment.MoreStoryFragment;
import com.galravia.android.ui.fragment.PosterFragment;
import com.galravia.android.ui.topic.ReplyTopicActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.DrawableHorizontalButton;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.DetailMoreDialog;
import com.galravia.android.widget.custom_dialog.ReadSetDialog;
import com.galravia.android.widget.custom_webview.CustomWebChromeClient;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the web view client listener so that page link taps and load start, finish and error
 * events arrive here. Also implements DetailMoreDialog's share listener, so the dialog and the nav
 * buttons both end in detailShareAction.
 */
public class TalkDetailActivity extends BaseActivity implements View.OnClickListener,CustomWebViewClient.CustomWebViewClientListener,
                                                                            DetailMoreDialog.DetailMoreShareListener{
    /**
     * Passed through unchanged into the detail page URL; it is 0 when the intent has no "adId"
     * extra.
     */
    private int adId;
    /**
     * Key for every request, page URL, clipboard link and intent extra in this activity; it is
     * null if the launching intent lacks "talkId".
     */
    private String talkId;
    /**
     * Stays null until the first successful info response, and each later refresh replaces it.
     * Handlers that dereference it rely on moreBtn and the bottom buttons being shown only after
     * that.
     */
    private TalkModel talkModel;

    private CustomToast mToast;
    private CustomWebView mWebView;
    private CustomRefreshButton refreshBtn;
    /**
     * Strip holding the story actions, added to rootView by initFuncView. It is null while no
     * strip is shown, and every removal also nulls it so that initTalkDetailBottomView can
     * recreate it.
     */
    private LinearLayout funcView;

    /**
     * weChatBtn and waveBtn are created only when the WEIXIN client is installed, otherwise they
     * stay null; the null checks on them elsewhere depend on this.
     */
    private Button moreBtn,posterBtn,weChatBtn,waveBtn;
    private ProgressBar mBar;
    private ReadSetDialog readSetDialog;

    private Button replyBtn,acclaimBtn,commentBtn;

    private DetailMoreDialog moreDialog;
    private CustomDialog deleteDialog;

    /**
     * waveStatus is 0 while the wave switch has not been queried, 1 when the server switch is off
     * and 2 when it is on, as set by waveStatusService. containGold is only forwarded into the
     * page URL.
     */
    private int containGold,waveStatus;

    /**
     * Must run before any request, because delayTalkInfoService and the page URL read talkId, adId
     * and containGold from these fields.
     */
    private void initialize(){
        Intent intent = getIntent();
        talkId = intent.getStringExtra("talkId");
        adId = intent.getIntExtra("adId",0);
        containGold = intent.getIntExtra("containGold",0);

        // Resetting to 0 makes the first talkInfoService call query the wave switch.
        waveStatus = 0;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The order matters here. initView creates the buttons that nightModel restyles, and the
        // load starts last, once mToast exists to show errors.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_detail);
        initialize();
        initView();
        nightModel(false);
        mToast = addToastView(rootView);

        delayTalkInfoService();
    }
    @Override
    protected void onPause(){
        // Cancels the pending delete, share, acclaim and auth requests so their callbacks do not
        // touch the UI while the activity is paused. infoRequest is instead cancelled at the start
        // of each reload in delayTalkInfoService.
        super.onPause();
        Tools.cancelRequest(deleteRequest);
        Tools.cancelRequest(shareRequest);
        Tools.cancelRequest(acclaimRequest);

        Tools.cancelRequest(authRequest);
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        ConfigurationManager configurationManager = new ConfigurationManager(this);
        // The share SDK is released only when manageAgreePrivacy, queried with false, reports that
        // privacy consent was given.
        if( configurationManager.manageAgreePrivacy(false) ){
            UMShareAPI.get(this).release();
        }

        // Clearing can throw, and the empty catch lets teardown finish. mWebView is nulled so that
        // delayed runnables such as the one in navigationClickListener can detect the destroyed
        // view.
        try{
            if( mWebView != null ){
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        }catch (Exception ex){}
    }


    public void initView(){
        super.initView();
        // Set before any request is built, so every request in this activity is added under the
        // same queue tag.
        QueueName = "talkDetail_queue";

        initTalkDetailNavigation();

        ((RelativeLayout.LayoutParams)(mWebView = findViewById(R.id.talkDetail_webView)).getLayoutParams()).topMargin = MainActivity.navigationHeight;
        mWebView.setWebViewClient(new CustomWebViewClient(false,TalkDetailActivity.this));
        final FrameLayout videoLayout = findViewById(R.id.talkDetail_video);
        mWebView.setWebChromeClient(new CustomWebChromeClient( mWebView,videoLayout ){
            // Page alerts are cancelled and reported as handled, so no dialog appears and the
            // page's alert call returns at once.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
                result.cancel();
                return true;
            }
        });

        replyBtn = findViewById(R.id.talkDetail_reply);replyBtn.setOnClickListener(this);
        acclaimBtn = findViewById(R.id.talkDetail_acclaim);acclaimBtn.setOnClickListener(this);
        commentBtn = findViewById(R.id.talkDetail_comment);commentBtn.setOnClickListener(this);
        // Black cubic-gradient shadow at the bottom; initFuncView aligns the story strip to this
        // view's bottom edge.
        findViewById(R.id.talkDetail_shadow).setBackgroundDrawable( ScrimUtil.makeCubicGradientScrimDrawable(Color.BLACK,0,80) );
        refreshBtn = findViewById(R.id.talkDetail_refreshBtn);refreshBtn.setOnClickListener(this);
        mBar = findViewById(R.id.talkDetail_bar);
    }
    private void initTalkDetailNavigation(){
        rootView = findViewById(R.id.talkDetail_layout);
        // The title text is removed so the right-aligned buttons have room. Each button then takes
        // the next slot index. With the WEIXIN client installed the slots are moreBtn 0, posterBtn
        // 1, weChatBtn 2 and waveBtn 3; without it only slots 0 and 1 exist.
        navLayout.removeView(titleTv);
        setNavStyle(false,false);
        final Resources resources = getResources();
        int nav_l;
        int buttonWidth = (int) resources.getDimension(R.dimen.button_width);
        float textSize_11 = resources.getDimension(R.dimen.textSize_11);
        // Button.setTextSize(float) takes scaled units, so the pixel dimension is converted back
        // with px2dip before it is applied.
        int navTextSize = SystemConfiguration.px2dip(this,textSize_11);

        nav_l = 0;
        moreBtn = addNavButton(nav_l,buttonWidth,navTextSize);
        Drawable drawable = resources.getDrawable(R.mipmap.detail_more_btn);
        int drawableWH = drawable.getMinimumWidth();
        drawable.setBounds(0, 0, drawableWH, drawableWH);
        moreBtn.setCompoundDrawables(null, drawable, null, null);

        nav_l = nav_l + 1;
        posterBtn = addNavButton(nav_l,buttonWidth,navTextSize);

        UMShareAPI umShareAPI = UMShareAPI.get(this);
        // The install check decides whether the WEIXIN and wave buttons exist at all; they are not
        // added later even if the client is installed while this screen is open.
        final boolean isWeChatInstall = umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
        if( isWeChatInstall ){
            nav_l = nav_l + 1;
            weChatBtn = addNavButton(nav_l,buttonWidth,navTextSize);

            nav_l = nav_l + 1;
            waveBtn = addNavButton(nav_l,buttonWidth,navTextSize);
            // The id is required because the green dot's ALIGN_TOP and ALIGN_RIGHT rules refer to
            // it.
            waveBtn.setId(R.id.talk_detail_wave_btn);//添加ID

            ConfigurationManager configurationManager = new ConfigurationManager(this);
            // manageDetailWaveTip(false) reports whether the wave tip was already seen. The dot is
            // added only when it was not, and it starts invisible until the wave switch turns out
            // to be on.
            boolean waveHintExist = configurationManager.manageDetailWaveTip(false);
            if( !waveHintExist ){
                View greenDot = new View(this);
                greenDot.setId(R.id.talk_detail_wave_hint);
                greenDot.setBackgroundResource(R.drawable.shape_dot_msg_tips);
                int dotWH = SystemConfiguration.dip2px(this,8);
                RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(dotWH, dotWH);
                dotParams.addRule(RelativeLayout.ALIGN_TOP, R.id.talk_detail_wave_btn);
                dotParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.talk_detail_wave_btn);
                // The offsets scale with the button size; a 100 px button puts the dot 7 px down
                // and 19 px in from its right edge.
                int margin_t = (int) (buttonWidth*0.07f);
                int margin_right = (int) (buttonWidth*0.19f);
                dotParams.setMargins(0,margin_t,margin_right,0);
                navLayout.addView(greenDot, dotParams);
                greenDot.setVisibility(View.INVISIBLE);
            }
        }
    }
    // nav_l: position index of the button, counted from the right edge
    private Button addNavButton( int nav_l,int buttonWidth,int navTextSize ){
        // The right margin starts at buttonWidth/11 and grows by one button width per slot. For a
        // 110 px button, slot 0 gets 10 px and slot 2 gets 230 px. Slot 0 starts disabled at 0.6
        // alpha, and slots 1 to 3 start invisible until talkInfoService reveals them. Any other
        // index gets no text and the base margin.
        int nav_t = buttonWidth/11;
        int btnGravity = Gravity.CENTER;
        int btnPadding = SystemConfiguration.dip2px(this,3);
        int visibility = View.VISIBLE;
        Button btn = new Button(this);

        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setTextColor( Color.rgb(102,102,102) );
        btn.setTextSize(navTextSize);
        btn.setGravity(btnGravity);
        btn.setPadding(0,btnPadding,0,btnPadding);
        // Removes the default pressed-state elevation animation so the transparent buttons stay
        // flat on the bar.
        btn.setStateListAnimator(null);
        // Each button gets its own listener instance; the listener tells the buttons apart by
        // comparing the clicked view with the fields.
        btn.setOnClickListener(new OnTalkNavBtnListener());

        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_backBtn);
        String sText = null;
        if( nav_l == 0 ){
            sText = "分享";
            btn.setEnabled(false);
            btn.setAlpha(0.6f);
        }else if( nav_l == 1 ){
            nav_t = nav_t + buttonWidth;
            sText = "海报";
            visibility = View.INVISIBLE;
        }else if( nav_l == 2 ){
            nav_t = nav_t + 2*buttonWidth;
            sText = "微信";
            visibility = View.INVISIBLE;
        }else if( nav_l == 3 ){
            nav_t = nav_t + 3*buttonWidth;
            sText = "飘一飘";
            visibility = View.INVISIBLE;
        }
        btnParams.rightMargin = nav_t;

        btn.setText(sText);
        navLayout.addView(btn, btnParams);
        // VISIBLE is already the default, so only the hidden case needs an explicit call.
        if( visibility == View.INVISIBLE )
            btn.setVisibility(visibility);
        return btn;
    }
    private class OnTalkNavBtnListener implements View.OnClickListener{
        /**
         * Every nav tap first requires a non-empty session hash; without one the login screen
         * opens and nothing else happens.
         */
        public void onClick(View v){
            ConfigurationManager configurationManager = new ConfigurationManager(TalkDetailActivity.this);
            String userSessionHash = configurationManager.getUserSessionHash();
            if( userSessionHash.isEmpty() ){
                StartActivity.startLogInActivity(TalkDetailActivity.this,null);
                return;
            }
            int poster_id = 0;
            // Safe to read talkModel here, since moreBtn is enabled only by a successful info
            // load. The dialog is built once; later taps refresh its owner flag and night mode
            // instead.
            if( v == moreBtn ){ //分享
                boolean isSelf = false;
                poster_id = configurationManager.getUserId();
                if( poster_id == talkModel.getPosterId() ){
                    isSelf = true;
                }

                if( moreDialog == null ){
                    moreDialog = new DetailMoreDialog(TalkDetailActivity.this,2,isSelf,moreListener);
                    moreDialog.setDetailMoreShareListener(TalkDetailActivity.this);
                }else{
                    moreDialog.initDetailMoreBtnValue(isSelf,nightModelUtil.isNightModel());
                }
                moreDialog.show();
            }else if( v == posterBtn || v == weChatBtn ){ //海报、微信
                PermissionUtils permissionUtils = new PermissionUtils(TalkDetailActivity.this);
                // Sharing continues only when the storage write permission is already held; the
                // poster and WEIXIN paths both go through detailShareAction with no error message.
                boolean permission = permissionUtils.activityRequestWriteSDCardPermissions();
                if( permission ){
                    SHARE_MEDIA shareMedia = SHARE_MEDIA.MORE;
                    if( v == weChatBtn ){
                        shareMedia = SHARE_MEDIA.WEIXIN;
                    }
                    detailShareAction(shareMedia,null);
                }
            }else if( v == waveBtn ){ //飘一飘
                // The first wave tap marks the tip as seen and removes the dot, so the dot never
                // comes back on later visits.
                boolean waveHintExist = configurationManager.manageDetailWaveTip(false);
                if( !waveHintExist ){//绿点
                    configurationManager.manageDetailWaveTip(true);
                    View greenDot = findViewById(R.id.talk_detail_wave_hint);
                    if( greenDot != null ){
                        navLayout.removeView(greenDot);
                    }
                }

                // A second login check, against the base class's sessionHash; if that passes, the
                // page's mainshow() function is called.
                if( sessionHash.isEmpty() ){
                    StartActivity.startLogInActivity(TalkDetailActivity.this,null);
                    return;
                }

                mWebView.evaluateJavascript("mainshow()", null);
            }
        }
    }

    @Override
    public void nightModel(boolean modeChanged){
        // Picks night or day resource ids, then applies them. onCreate calls this with false
        // before any talk has loaded, which is why the acclaim block checks talkModel for null.
        super.nightModel(modeChanged);
        final Resources resources = getResources();

        int poster_id,detail_wave_id,detail_wechat_id;
        int navBG_id,replyStoke_id,reply_color,commentIcon_id;
        if( nightModelUtil.isNightModel() ){
            poster_id = R.mipmap.detail_poster_n;
            detail_wave_id = R.mipmap.detail_wave_n;detail_wechat_id = R.mipmap.detail_wechat_n;
            navBG_id = R.color.nav_bg_n;
            commentIcon_id = R.mipmap.comment_icon_n;
            replyStoke_id = R.drawable.stroke_reply_n;
            reply_color = Color.rgb(141,145,149);
        }else{
            poster_id = R.mipmap.detail_poster_d;
            detail_wave_id = R.mipmap.detail_wave_d;detail_wechat_id = R.mipmap.detail_wechat_d;
            navBG_id = R.color.nav_bg_d;
            commentIcon_id = R.mipmap.comment_icon_d;
            replyStoke_id = R.drawable.stroke_reply_d;
            reply_color = Color.rgb(153,153,153);
        }

        Drawable drawable = resources.getDrawable(poster_id);
        // The poster icon's width is reused for the wave and WEIXIN icons, so all three share one
        // square size.
        int drawableWH = drawable.getMinimumWidth();
        drawable.setBounds(0, 0, drawableWH, drawableWH);
        posterBtn.setCompoundDrawables(null, drawable, null, null);
        // waveBtn and weChatBtn are created together, so checking one covers both.
        if( waveBtn != null ){
            drawable = resources.getDrawable(detail_wave_id);
            drawable.setBounds(0, 0, drawableWH, drawableWH);
            waveBtn.setCompoundDrawables(null, drawable, null, null);

            drawable = resources.getDrawable(detail_wechat_id);
            drawable.setBounds(0, 0, drawableWH, drawableWH);
            weChatBtn.setCompoundDrawables(null, drawable, null, null);
        }

        refreshBtn.refreshBtnNightModel(mBar);

        RelativeLayout replyLayout = (RelativeLayout)replyBtn.getParent();
        replyLayout.setBackgroundColor(resources.getColor(navBG_id));
        replyBtn.setBackground(resources.getDrawable(replyStoke_id));
        replyBtn.setTextColor(reply_color);
        Drawable[] drawableLeft = replyBtn.getCompoundDrawables();
        // Only an icon that is already present is swapped: a lock when comments are closed and a
        // reply icon when they are open, each in the current mode.
        if( drawableLeft[0] != null ){
            boolean btnClickable = talkModel.isCanComment();
            int lock_id = R.mipmap.lock_d;
            if( nightModelUtil.isNightModel() ){
                lock_id = R.mipmap.lock_n;
                if( btnClickable ){
                    lock_id = R.mipmap.reply_icon_n;
                }
            }else if( btnClickable ){
                lock_id = R.mipmap.reply_icon_d;
            }
            drawable = resources.getDrawable(lock_id);
            drawableWH = drawable.getMinimumWidth();
            drawable.setBounds(0, 0, drawableWH, drawableWH);
            replyBtn.setCompoundDrawables(drawable, null, null, null);
        }

        // The selected acclaim icon is the same in both modes, so only the unselected icon needs
        // restyling, and only once the button is shown.
        if( acclaimBtn.getVisibility() == View.VISIBLE && talkModel != null && !talkModel.isAcclaim() ){
            int acclaim_id = R.mipmap.acclaim_normal_n;
            if( !nightModelUtil.isNightModel() ){
                acclaim_id = R.mipmap.acclaim_normal_d;
            }
            drawable = resources.getDrawable(acclaim_id);
            drawableWH = drawable.getMinimumWidth();
            drawable.setBounds(0, 0, drawableWH, drawableWH);
            acclaimBtn.setCompoundDrawables(drawable, null, null, null);
        }

        drawable = resources.getDrawable(commentIcon_id);
        drawableWH = drawable.getMinimumWidth();
        drawable.setBounds(0, 0, drawableWH, drawableWH);
        commentBtn.setCompoundDrawables(drawable, null, null, null);

        // Dialogs and the web view are restyled only on a real mode switch, not on the initial
        // call from onCreate.
        if( modeChanged ){
            if( moreDialog != null ){
                moreDialog.detailMoreNightModel(nightModelUtil.isNightModel());
            }

            if( readSetDialog != null ){
                readSetDialog.readSetNightModel(nightModelUtil.isNightModel());
            }

            mWebView.setCustomWebNightModel(nightModelUtil.isNightModel());
        }
    }
    @Override
    protected void navigationClickListener(){
        // Scrolls the page to the top after 200 ms. The inner null check covers an activity
        // destroyed before the post runs, since onDestroy nulls mWebView.
        if( mWebView != null ){
            mWebView.postDelayed(new Runnable(){
                public void run(){if( mWebView != null ) mWebView.setScrollY(0);}
            },200);
        }
    }
    @Override
    protected void customOnResume( boolean sessionChanged ){
        super.customOnResume(sessionChanged);

        // A session change can alter ownership and acclaim state, so the dialogs, the story strip
        // and the bottom buttons are cleared until the next load rebuilds them.
        if( sessionChanged ){
            if( deleteDialog != null && deleteDialog.isShowing() ){
                deleteDialog.dismiss();
            }

            if( moreDialog != null && moreDialog.isShowing() ){
                moreDialog.dismiss();
            }

            if( funcView != null ){
                rootView.removeView(funcView);
                funcView = null;
            }

            acclaimBtn.setVisibility(View.INVISIBLE);
            commentBtn.setVisibility(View.INVISIBLE);
            replyBtn.setVisibility(View.INVISIBLE);
        }

        // Whatever the session state, every resume closes these overlays and refetches the talk.
        removeMoreStoryView();//移除"更多合集"根布局
        removeAddWeChatView();

        delayTalkInfoService();
    }
    /*-----------------------------------合集--------------------------------------*/
    private void removeMoreStoryView(){//移除"更多合集"根布局
        // commitAllowingStateLoss lets the removal run even after the activity state has been
        // saved, instead of throwing.
        FragmentManager fragmentManager = getFragmentManager();
        String tag = "MoreStoryFragment";
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if( fragment != null ){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Returns whether a fragment was found and removed, which lets onBackPressed consume the back
     * press in that case.
     */
    private boolean removeAddWeChatView(){
        FragmentManager fragmentManager = getFragmentManager();
        String tag = "AddWeChatFragment";
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        boolean isExist = (fragment != null);
        if( isExist ){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
        return isExist;
    }
    /*------------------------------------WebView-------------------------------------*/
    public WebView getActivityWebView(){
        return mWebView;
    }

    public void refreshFontSize(){
        // Maps the configured font size to a page function: 1 gives change.sizeS(), 3 gives
        // change.sizeL(), and any other value, such as 2, gives change.sizeM().
        String method = "change.sizeM()";
        int fontSize = new ConfigurationManager(this).fontSize();
        if( fontSize == 1 ){
            method = "change.sizeS()";
        }else if( fontSize == 3 ){
            method = "change.sizeL()";
        }
        mWebView.evaluateJavascript(method, null);
    }
    /*------------------------------------小美好--------------------------------------*/
    private void waveStatusService(){
        // The error listener is null, so a failed query leaves waveStatus at 0 and the next
        // talkInfoService asks again. On success, switchType "1" sets waveStatus to 2 and anything
        // else sets it to 1.
        Tools.cancelRequest(waveRequest);
        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.waveStatusParams();
        waveRequest = new CustomRequest( "https://m.community.example/newService/interface.php?",
                                        new Response.Listener<JSONObject>(){
            public void onResponse(JSONObject response){
                if( ParseJsonData.parseResultCode(response) ){
                    JSONObject dataObj = response.optJSONObject("data");
                    if( dataObj != null ){
                        String switchType = dataObj.optString("switchType");
                        waveStatus = "1".equals(switchType) ? 2 : 1;
                        if( waveStatus == 2 ){
                            // The wave button is shown here only if the talk has already loaded.
                            // Otherwise talkInfoService shows it when the load completes, so
                            // either order of the two responses ends in the same state.
                            if( moreBtn.isEnabled() ){
                                waveBtn.setVisibility(View.VISIBLE);
                                View greenDot = findViewById(R.id.talk_detail_wave_hint);
                                if( greenDot != null ){
                                    greenDot.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        },null,params);
        CustomApplication.getInstance().addRequestQueue(waveRequest,QueueName);
    }
    /*-----------------------------------Talk详情------------------------------------*/
    private CustomRequest infoRequest;
    private void delayTalkInfoService(){
        // Cancels any in-flight info request and blanks the page before the delayed fetch, so a
        // stale response cannot fill the new page.
        Tools.cancelRequest(infoRequest);
        mWebView.loadUrl("about:blank");
        // The Handler is bound to the thread that calls this method; every caller shown runs on
        // the UI thread.
        new Handler().postDelayed(new Runnable(){
            public void run(){ talkInfoService(); }
        }, Constant.DELAYMILLIS);
    }
    private void talkInfoService(){
        // The switch is queried only while its state is unknown and only if the wave button
        // exists.
        if( waveStatus == 0 && waveBtn != null ){
            waveStatusService();
        }
        // Shows the spinner and hides the refresh button until the response or the page load
        // reports back.
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);

        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.talkInfoParams(talkId);
        infoRequest = new CustomRequest( "https://m.community.example/newService/interface.php?",
                        new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response){
                if( ParseJsonData.parseResultCode(response) ){
                    ParseJsonData parseJsonData = new ParseJsonData();
                    TalkModel newTalkModel = parseJsonData.parseTalkInfoData(response);
                    // A null parse result counts as a service error, and the previous talkModel is
                    // kept.
                    if( newTalkModel != null ){
                        talkModel = newTalkModel;

                        // Only the first successful load enables and reveals the nav buttons;
                        // later reloads skip this block.
                        if( !moreBtn.isEnabled() ){
                            moreBtn.setEnabled(true);
                            moreBtn.setAlpha(1f);

                            posterBtn.setVisibility(View.VISIBLE);
                            if( weChatBtn != null ){
                                weChatBtn.setVisibility(View.VISIBLE);
                                if( waveStatus == 2 ){
                                    waveBtn.setVisibility(View.VISIBLE);
                                    View greenDot = findViewById(R.id.talk_detail_wave_hint);
                                    if( greenDot != null ){
                                        greenDot.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        initTalkDetailBottomView();//更新底部button
                        Context baseContext = getBaseContext();
                        // Without a network the page is not loaded, and webViewDidError(null, 1)
                        // shows the internet error text instead.
                        final boolean hasNetwork = SystemConfiguration.isNetworkAvailable(baseContext);
                        if( hasNetwork ){
                            String act = "quackDetailNew";
                            // The page URL carries talkId, adId and containGold as its parameters.
                            String url = RequestService.getWebUrlWithAct( baseContext,act,
                                    ImmutableMap.of("talkId",talkId,"adId",
                                            Integer.valueOf(adId),"containGold",Integer.valueOf(containGold)) );
                            mWebView.loadUrl(url);
                        }else{
                            webViewDidError(null,1);
                        }
                    }else{
                        String message = getString( R.string.volley_error_service );
                        talkDetailLoadFail(message);
                    }
                }else{
                    // An empty message becomes the generic service text. A missing session shows
                    // the past-due text and opens login. A message that Tools.noContainChinese
                    // flags also becomes the generic text, so only the remaining server messages
                    // are shown as sent.
                    String message = response.optString("message");
                    if( TextUtils.isEmpty(message) ){
                        message = getString( R.string.volley_error_service );
                    }else{
                        if( "SESSIONHASH_NOT_EXIST".equals(message) ){
                            message = getString( R.string.volley_error_pastDue );
                            StartActivity.startLogInActivity(TalkDetailActivity.this,null);
                        }else if( Tools.noContainChinese(message) ){
                            message = getString( R.string.volley_error_service );
                        }
                    }
                    talkDetailLoadFail(message);
                }
            }
        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError volleyError){
                Context baseContext = getBaseContext();
                String message = VolleyErrorHelper.failMessage(baseContext,volleyError);
                talkDetailLoadFail(message);
            }
        },params);
        //设置Tag标签
        CustomApplication.getInstance().addRequestQueue(infoRequest,QueueName);
    }
    public void talkDetailLoadFail(String failMessage){
        // Hides the spinner and hands the text to the refresh button, whose tap reloads the talk
        // through onClick.
        mBar.setVisibility(View.GONE);
        refreshBtn.setRefreshText(failMessage);
    }
    /*-------------------------------------下方按钮-----------------------------------*/
    private void initTalkDetailBottomView(){
        // The owner sees the two-button story strip only when the talk is public. Anyone else sees
        // the single "more stories" strip only when storyNum is non-zero. The strip is created
        // only while funcView is null, so an existing strip keeps its kind until it is removed.
        boolean moreStory,posterOwner = false;//是否包括合集
        ConfigurationManager configurationManager = new ConfigurationManager(this);
        int poster_id = configurationManager.getUserId();
        if( poster_id == talkModel.getPosterId() ){
            posterOwner = true;
        }

        if( posterOwner ){
            if( talkModel.isPublic() ){
                if( funcView == null ){
                    moreStory = true;
                    initFuncView(moreStory);
                }
            }else{
                if( funcView != null ){
                    rootView.removeView(funcView);
                    funcView = null;
                }
            }
        }else{
            moreStory = talkModel.getStoryNum() != 0;
            if( moreStory ){
                if( funcView == null ){
                    initFuncView(false);
                }
            }else{
                if( funcView != null ){
                    rootView.removeView(funcView);
                    funcView = null;
                }
            }
        }
        // The bottom buttons appear only after a successful load; customOnResume hides them again
        // on a session change.
        acclaimBtn.setVisibility(View.VISIBLE);
        commentBtn.setVisibility(View.VISIBLE);
        replyBtn.setVisibility(View.VISIBLE);

        boolean isAcclaim = talkModel.isAcclaim();
        int acclaim_id = 0;
        if( isAcclaim ){
            acclaim_id = R.mipmap.acclaim_select;
        }else{
            if( nightModelUtil.isNightModel() ){
                acclaim_id = R.mipmap.acclaim_normal_n;
            }else{
                acclaim_id = R.mipmap.acclaim_normal_d;
            }
        }
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(acclaim_id);
        int drawableWH = drawable.getMinimumWidth();
        drawable.setBounds(0, 0, drawableWH, drawableWH);
        acclaimBtn.setCompoundDrawables(drawable, null, null, null);

        int acclaimNum = talkModel.getAcclaimNum();
        // A count of zero shows a single space instead of "0"; the comment count below follows the
        // same rule.
        acclaimBtn.setText( acclaimNum == 0 ? " " : String.valueOf(acclaimNum) );

        int commentNum = talkModel.getCommentNum();
        commentBtn.setText( commentNum == 0 ? " " : String.valueOf(commentNum) );
        talkDetailReplyBtnValue();
    }
    private View.OnClickListener funcListener = new View.OnClickListener(){
        public void onClick(View v){//创建新合集或收至现有合集
            // An ImageButton exists only in the single-button strip and opens the
            // MoreStoryFragment overlay. The text buttons are told apart by their labels, so
            // changing the texts set in initFuncView changes the routing here.
            if( v instanceof ImageButton ){//更多合集
                FragmentManager fragmentManager = getFragmentManager();
                String tag = "MoreStoryFragment";
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                Fragment itemFragment = new MoreStoryFragment();
                Bundle bundle = new Bundle();
                bundle.putString("talkId",talkId);
                bundle.putInt("storyNum",talkModel.getStoryNum());
                itemFragment.setArguments(bundle);

                int layout_id = R.id.talkDetail_layout;
                transaction.add(layout_id,itemFragment,tag);
                transaction.commitAllowingStateLoss();
            }else{
                Button funcBtn = (Button) v;
                String btnText = funcBtn.getText().toString();
                if( btnText.contains("创建") ){
                    // The list order is talkId, content, image URL under the "talkInfo" extra.
                    ArrayList<String> storyInfo = new ArrayList<String>();
                    storyInfo.add(talkId);
                    storyInfo.add(talkModel.getTalkContent());
                    storyInfo.add(talkModel.getImgUrl());

                    Intent intent = new Intent(TalkDetailActivity.this,PostStoryActivity.class);
                    intent.putStringArrayListExtra("talkInfo",storyInfo);
                    startActivity(intent);
                }else{//选择合集
                    // Returns early when assignActivity(1) is already a SelectStoryActivity, so
                    // repeated taps do not stack copies.
                    if( CustomApplication.getInstance().assignActivity(1) instanceof SelectStoryActivity ){
                        return;
                    }

                    Intent intent = new Intent(TalkDetailActivity.this,SelectStoryActivity.class);
                    intent.putExtra("viewType",1);
                    intent.putExtra("talkId",talkId);
                    intent.putStringArrayListExtra("storyList",talkModel.getStoryList());
                    // Request code 10 is handled in onActivityResult, which appends the returned
                    // storyId to talkModel's story list.
                    startActivityForResult(intent,10);
                }
            }
        }
    };
    private void initFuncView( boolean moreStory ){
        int color;
        // The strip is 40 dp high, full width, and aligned to the bottom of the shadow view.
        int funcH = SystemConfiguration.dip2px(this,40);
        funcView = new LinearLayout(this);
        funcView.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams funcParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funcH);
        funcParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.talkDetail_shadow);
        rootView.addView(funcView,funcParams);

        // The owner variant holds two equal-weight text buttons on the brand blue background; the
        // other variant is one full-size image button on black at alpha 205.
        if( moreStory ){
            color = getColor( R.color.liba_blue );
            LinearLayout.LayoutParams btnParams;
            Resources resources = getResources();
            int textSize_12 = SystemConfiguration.px2dip(this,resources.getDimension(R.dimen.textSize_12));

            Drawable drawable;String funcText;int drawable_id;
            Button funcBtn;
            for( int i=0; i<2; i++ ){
                funcBtn = new DrawableHorizontalButton(this,null);

                funcBtn.setBackgroundColor(Color.TRANSPARENT);
                funcBtn.setTextSize(textSize_12);
                funcBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                funcBtn.setTextColor(Color.WHITE);
                funcBtn.setStateListAnimator(null);
                funcBtn.setGravity(Gravity.CENTER);

                if( i == 0 ){
                    drawable_id = R.mipmap.add_icon_white;
                    funcText = "  创建新合集";
                }else{
                    drawable_id = R.mipmap.story_icon_white;
                    funcText = "  收至现有合集";
                }
                funcBtn.setText(funcText);
                drawable = resources.getDrawable(drawable_id);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                funcBtn.setCompoundDrawables(drawable,null,null,null);

                btnParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,1.0f );
                funcView.addView(funcBtn,btnParams);

                funcBtn.setOnClickListener(funcListener);
            }
        }else{
            color = Color.argb(205,0,0,0);
            ImageButton moreStoryBtn = new ImageButton(this);
            moreStoryBtn.setBackgroundColor( Color.TRANSPARENT );
            moreStoryBtn.setImageDrawable( getDrawable( R.mipmap.talk_detail_more ) );
            moreStoryBtn.setScaleType(ImageView.ScaleType.CENTER);
            moreStoryBtn.setOnClickListener(funcListener);

            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            funcView.addView(moreStoryBtn, btnParams);
        }

        funcView.setBackgroundColor(color);
    }
    private void talkDetailReplyBtnValue(){
        // Computes the label from the comment permission. If the button already shows that label,
        // it returns before touching the icon, and nightModel restyles the icon on a mode switch.
        boolean canComment = talkModel.isCanComment();
        String replyText = "添加评论…";
        if( !canComment ){
            replyText = "评论区已关闭";
        }

        String btnText = "";
        if( replyBtn.getText() != null ){
            btnText = replyBtn.getText().toString();
        }
        if( replyText.equals(btnText) ){
            return;
        }
        // Closed comments disable the button, so onClick never reaches talkDetailJudgeAuth for
        // them.
        replyBtn.setEnabled( canComment );
        replyBtn.setText(replyText);

        boolean nightModel = nightModelUtil.isNightModel();
        int lock_id = nightModel ? R.mipmap.lock_n : R.mipmap.lock_d;
        if( canComment ){
            lock_id = nightModel ? R.mipmap.reply_icon_n : R.mipmap.reply_icon_d;
        }
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(lock_id);
        int drawableWH = drawable.getMinimumWidth();
        drawable.setBounds(0, 0, drawableWH, drawableWH);
        replyBtn.setCompoundDrawables(drawable, null, null, null);
    }

    public void postStorySuccess(String storyId){
        // Appends to the model's story list in place; talkModel must already be loaded.
        talkModel.getStoryList().add(storyId);
    }
    /*--------------------------------分享、删除---------------------------------*/
    private UMShareListener talkUMShareListener = new UMShareListener(){
        // onStart shows a wait toast, and success and cancel show nothing.
        public void onStart( SHARE_MEDIA platform ){
            mToast.setToastTitle("请稍等...");
        }
        public void onResult( SHARE_MEDIA platform ){
        }
        public void onError( SHARE_MEDIA platform,Throwable t ){
            // The error is posted to the UI thread before the toast is touched.
            runOnUiThread(new Runnable(){
                public void run(){
                    mToast.setToastTitle( getString(R.string.shareFail) );
                }
            });
        }
        public void onCancel( SHARE_MEDIA platform ){
        }
    };
    private CustomRequest deleteRequest,shareRequest,acclaimRequest;
    private CustomRequest waveRequest;
    private View.OnClickListener moreListener = new View.OnClickListener(){
        // Every item ends by dismissing moreDialog, except the refused copy, which dismisses it
        // and returns early.
        public void onClick(View v){
            String alertText;
            ConfigurationManager configurationManager = new ConfigurationManager(TalkDetailActivity.this);
            switch(v.getId()){
                case R.id.dialog_detail_more_readSet:
                    if( readSetDialog == null ){
                        readSetDialog = new ReadSetDialog(TalkDetailActivity.this);
                    }else{
                        readSetDialog.initReadSetBtnValue();
                    }
                    readSetDialog.show();
                    break;
                case R.id.dialog_detail_more_copy:
                    int poster_id = configurationManager.getUserId();
                    // Copying is refused when the viewer is not the poster and the talk is not
                    // public, the same rule detailShareAction applies to sharing.
                    if( poster_id != talkModel.getPosterId() && !talkModel.isPublic() ){
                        mToast.setToastTitle("该小美好权限未公开，不能进行分享");
                        moreDialog.dismiss();
                        return;
                    }else{
                        String link = "https://www.community.example/qk_"+talkId+".htm";
                        Tools tools = new Tools();
                        alertText = tools.copyContent(TalkDetailActivity.this,link);
                        mToast.setToastTitle(alertText);
                    }
                    break;
                case R.id.dialog_detail_more_report:
                    // This item reports someone else's talk but deletes one's own, after a confirm
                    // dialog that is built once and reused.
                    if( sessionHash.length() == 0 ){
                        StartActivity.startLogInActivity(TalkDetailActivity.this,null);
                    }else{
                        final int mPoster_id = talkModel.getPosterId();
                        if( configurationManager.getUserId() == mPoster_id ){
                            if( deleteDialog == null ){
                                deleteDialog = new CustomDialog(TalkDetailActivity.this,7,"确定删除该小美好吗？此操作不可逆！","");
                                deleteDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener(){
                                    public void positiveListener(){
                                        deleteTalkService();
                                    }
                                    public void negativeListener(){
                                    }
                                });
                            }
                            deleteDialog.show();
                        }else{
                            Intent intent = new Intent(TalkDetailActivity.this,ReportActivity.class);
                            intent.putExtra("viewType",5);
                            intent.putExtra("uniqueId",talkId);
                            intent.putExtra("posterId",mPoster_id);
                            startActivity(intent);
                        }
                    }
                    break;
            }
            moreDialog.dismiss();
        }
    };
    private void deleteTalkService(){
        // On success only a toast is shown; the activity stays open on the deleted talk. Failure
        // messages follow the same mapping as talkInfoService.
        Tools.cancelRequest(deleteRequest);
        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.deleteTalkParams(talkId);
        deleteRequest = new CustomRequest( "https://m.community.example/newService/interface.php?",
                new Response.Listener<JSONObject>(){
            public void onResponse(JSONObject response){
            if( ParseJsonData.parseResultCode(response) ){
                mToast.setToastTitle("删除成功");
            }else{
                String message = response.optString("message");
                if( TextUtils.isEmpty(message) ){
                    message = getString( R.string.volley_error_service );
                }else{
                    if( "SESSIONHASH_NOT_EXIST".equals(message) ){
                        message = getString( R.string.volley_error_pastDue );
                        StartActivity.startLogInActivity(TalkDetailActivity.this,null);
                    }else if( Tools.noContainChinese(message) ){
                        message = getString( R.string.volley_error_service );
                    }
                }
                mToast.setToastTitle(message);
            }
            }
        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError volleyError){
                Context baseContext = getBaseContext();
                String message = VolleyErrorHelper.failMessage(baseContext,volleyError);
                mToast.setToastTitle(message);
            }
        },params);
        //设置Tag标签
        CustomApplication.getInstance().addRequestQueue(deleteRequest,QueueName);
    }
    //分享回调
    @Override
    public void detailShareAction( final SHARE_MEDIA platform,String errorMsg ){
        // Checks run in order: the non-public rule, then any error passed in by the dialog, then
        // network availability. MORE opens the PosterFragment overlay with mType 0 and the talk
        // id, and any other platform first fetches a share URL.
        ConfigurationManager configurationManager = new ConfigurationManager(this);
        int poster_id = configurationManager.getUserId();
        if( poster_id != talkModel.getPosterId() && !talkModel.isPublic() ){
            mToast.setToastTitle("该小美好权限未公开，不能进行分享");
            if( moreDialog != null ){
                moreDialog.dismiss();
            }
            return;
        }else if( errorMsg != null ){
            mToast.setToastTitle(errorMsg);
        }else if( SystemConfiguration.isNetworkAvailable(this) ){
            if( platform == SHARE_MEDIA.MORE ){
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putInt("mType",0);
                bundle.putString("param",talkId);

                Fragment fragment = new PosterFragment();
                fragment.setArguments(bundle);
                String tag = "PosterFragment";
                int layout_id = R.id.talkDetail_layout;
                transaction.add(layout_id,fragment,tag);
                transaction.commitAllowingStateLoss();
            }else{
                talkShareURLService(platform);
            }
        }else{
            String message = getString(R.string.volley_error_internet);
            mToast.setToastTitle(message);
        }
    }
    private void talkShareURLService( final SHARE_MEDIA platform ){
        // The response's "data" string is the share URL; an empty string shows the share-fail
        // toast instead of sharing.
        Tools.cancelRequest(shareRequest);
        Map paramsMap = ImmutableMap.of("quack_id",talkId);
        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.shareURLParams(0,paramsMap);

        shareRequest = new CustomRequest("https://m.community.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        if( ParseJsonData.parseResultCode(response) ){
                            String shareURL = response.optString("data");
                            if( shareURL.length() == 0 ){
                                mToast.setToastTitle(TalkDetailActivity.this.getString(R.string.shareFail));
                            }else{
                                talkDetailShare(platform,shareURL);
                            }
                        }else{
                            String message = response.optString("message");
                            if( TextUtils.isEmpty(message) ){
                                message = TalkDetailActivity.this.getString( R.string.volley_error_service );
                            }else{
                                if( "SESSIONHASH_NOT_EXIST".equals(message) ){
                                    message = TalkDetailActivity.this.getString( R.string.volley_error_pastDue );
                                    StartActivity.startLogInActivity(TalkDetailActivity.this,null);
                                }else if( Tools.noContainChinese(message) ){
                                    message = TalkDetailActivity.this.getString( R.string.volley_error_service );
                                }
                            }
                            mToast.setToastTitle(message);
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        String message = VolleyErrorHelper.failMessage(TalkDetailActivity.this.getBaseContext(), error);
                        mToast.setToastTitle(message);
                    }
                }, params
        );
        //设置Tag标签
        CustomApplication.getInstance().addRequestQueue(shareRequest, QueueName);
    }
    private void talkDetailShare( final SHARE_MEDIA shareMedia,String shareURL ){
        // Without a share image URL the launcher icon is used as the thumbnail.
        UMImage image;
        String content = talkModel.getTalkContent();
        UMWeb web;
        ShareAction shareAction;

        shareAction = new ShareAction(this).setPlatform(shareMedia).setCallback(talkUMShareListener);

        String shareImgURL = talkModel.getShareImgUrl();
        if( shareImgURL.length() == 0 ){
            image = new UMImage( this,R.mipmap.ic_launcher );
        }else{
            if( shareImgURL.startsWith("http:") ){
                shareImgURL = shareImgURL.replace("http:","https:");
            }
            image = new UMImage( this,shareImgURL );
        }
        web = new UMWeb( shareURL );
        web.setTitle(content);//标题
        web.setDescription("分享美好生活");//描述
        web.setThumb(image);//缩略图

        // Only the SINA platform gets extra text, made from the content in brackets plus a fixed
        // suffix.
        if( shareMedia == SHARE_MEDIA.SINA ){
            shareAction.withText( "【"+content+"】"+"分享自@篱笆社区" );
        }
        shareAction.withMedia(web);
        shareAction.share();
    }
    public void posterShareWithPlatform( SHARE_MEDIA shareMedia,String imgLocalUrl,String errorMsg ){
        // Brings the toast in front of any overlay fragment added to the same root, so error
        // toasts stay visible.
        rootView.bringChildToFront(mToast);
        if( errorMsg == null ){
            File shareFile = new File(imgLocalUrl);
            // Shares the saved poster file as an image with the launcher icon as thumbnail; a
            // missing file only shows a toast.
            if( shareFile.exists() ){
                UMImage image = new UMImage( this,shareFile );
                UMImage thumb = new UMImage( this,R.mipmap.ic_launcher );
                image.setThumb(thumb);

                new ShareAction(this).withMedia(image).setPlatform(shareMedia)
                        .setCallback(talkUMShareListener).share();
            }else{
                mToast.setToastTitle("图片不存在");
            }
        }else{
            mToast.setToastTitle(errorMsg);
        }
    }
    private CustomRequest authRequest;
    private void talkDetailJudgeAuth( final int postId,final String replyId ){
        // Returns early when assignActivity(1) is already a ReplyTopicActivity, so repeated taps
        // do not open it twice.
        if( CustomApplication.getInstance().assignActivity(1) instanceof ReplyTopicActivity ){
            return;
        }
        authRequest = new SpecificRequest(TalkDetailActivity.this,QueueName).phoneAuthentication(
                authRequest,new SpecificRequest.SpecificRequestListener(){
            public void specificRequestSuccess( Object object ){
                // After a successful check the reply screen opens whether or not isAutn is true. A
                // positive result also sets mobileAuth and reloads the talk.
                boolean isAutn = (Boolean)object;
                if( isAutn ){
                    mobileAuth = true;
                    delayTalkInfoService();
                }

                Bundle bundle = new Bundle();
                bundle.putInt("topicType",-1);
                bundle.putInt("topicId",0);
                bundle.putInt("boardId",0);
                bundle.putInt("postId",postId);
                bundle.putString("talkId",talkId);
                // postId 0 means a top-level comment; a reply also passes the quoted reply id.
                // Request code 15 is handled in onActivityResult.
                if( postId != 0 ){
                    bundle.putString("replyId",replyId);
                }
                Intent intent = new Intent( TalkDetailActivity.this,ReplyTopicActivity.class );
                intent.putExtra("replyTopicInfo",bundle);
                startActivityForResult(intent,15);
            }
            public void specificRequestFail( String failMessage ){
                mToast.setToastTitle(failMessage);
            }
        });
    }
    private void talkAcclaimService(){
        // When talkAcclaimParams returns null, no request is sent and nothing is shown.
        Tools.cancelRequest(acclaimRequest);
        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.talkAcclaimParams(talkId);
        if( params == null) return;
        acclaimRequest = new CustomRequest( "https://m.community.example/newService/interface.php?",
                            new Response.Listener<JSONObject>(){
            public void onResponse(JSONObject response){
                if( ParseJsonData.parseResultCode(response) ){
                    // Updates the model locally instead of reloading, so 4 acclaims become 5 and
                    // the button shows "5" with the selected icon.
                    talkModel.setAcclaim(true);
                    int acclaimNum = talkModel.getAcclaimNum();
                    acclaimNum = acclaimNum + 1;
                    talkModel.setAcclaimNum(acclaimNum);
                    acclaimBtn.setText( String.valueOf(acclaimNum) );

                    int acclaim_id = R.mipmap.acclaim_select;
                    Resources resources = getResources();
                    Drawable drawable = resources.getDrawable(acclaim_id);
                    int drawableWH = drawable.getMinimumWidth();
                    drawable.setBounds(0, 0, drawableWH, drawableWH);
                    acclaimBtn.setCompoundDrawables(drawable, null, null, null);
                }else{
                    String message = response.optString("message");
                    // Same message mapping as the other requests, except that an empty message and
                    // a message flagged by Tools.noContainChinese are tested together.
                    if( "SESSIONHASH_NOT_EXIST".equals(message) ){
                        message = getString( R.string.volley_error_pastDue );
                        StartActivity.startLogInActivity(TalkDetailActivity.this,null);
                    }else if( TextUtils.isEmpty(message) || Tools.noContainChinese(message) ){
                        message = getString( R.string.volley_error_service );
                    }
                    mToast.setToastTitle(message);
                }
            }
        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError volleyError){
                Context baseContext = getBaseContext();
                String message = VolleyErrorHelper.failMessage(baseContext,volleyError);
                mToast.setToastTitle(message);
            }
        },params);
        //设置Tag标签
        CustomApplication.getInstance().addRequestQueue(acclaimRequest,QueueName);
    }
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.talkDetail_refreshBtn:
                delayTalkInfoService();
                break;
            case R.id.talkDetail_reply:
                talkDetailJudgeAuth(0,null);
                break;
            case R.id.talkDetail_acclaim:
                ConfigurationManager configurationManager = new ConfigurationManager(this);
                int userId = configurationManager.getUserId();
                // Acclaiming one's own talk is blocked locally with a toast, and no request is
                // made.
                if( userId != talkModel.getPosterId() ){
                    talkAcclaimService();
                }else{
                    mToast.setToastTitle("用户不能点赞自己的小美好");
                }
                break;
            case R.id.talkDetail_comment:
                // Asks the page to scroll to its comment section.
                mWebView.evaluateJavascript("ScrollToComment()", null);
                break;
        }
    }
    /*--------------------------------CustomWebViewClient浏览器处理---------------------------------*/
    public boolean enterLinkView(boolean isClick,String url) {
        // The marker includes the trailing '&', so it matches only when another parameter follows
        // act. It also applies only when isClick is set. Any other link falls through to the
        // generic handler at the end.
        if( url.contains("act=PermissionSetting&") && isClick){
            // Returns early while a CommentPermActivity is already on top.
            if( CustomApplication.getInstance().assignActivity(1) instanceof CommentPermActivity ){
                return true;
            }

            Intent intent = new Intent(this,CommentPermActivity.class);
            // The current permission is passed as 1 for open and 2 for closed; request code 11
            // brings the new value back to onActivityResult.
            int commentPerm = talkModel.isCanComment() ? 1 : 2;
            intent.putExtra("commentPerm",commentPerm);
            intent.putExtra("talkId",talkId);
            startActivityForResult(intent,11);
        }else if( url.contains("act=commentReply&") && isClick ){
            // Splits the link on "&" and takes the parts after the fixed prefixes: substring(11)
            // skips "comment_id=" and substring(15) skips "quote_reply_id=". For
            // "...&comment_id=42&quote_reply_id=7" this gives 42 and "7". Both must be present for
            // the reply to open.
            String[] urlPaths = url.split("&");
            String quoteReplyId = "";
            int commentId = 0;
            for( String keyValuePair : urlPaths ){
                if( keyValuePair.startsWith("comment_id=") ){
                    commentId = Integer.parseInt(keyValuePair.substring(11));
                }else if( keyValuePair.startsWith("quote_reply_id") ){
                    quoteReplyId = keyValuePair.substring(15);
                }
            }
            if( commentId > 0 && quoteReplyId.length() != 0 ){
                talkDetailJudgeAuth(commentId,quoteReplyId);
            }else{
                mToast.setToastTitle("回复失败");
            }
        }else if( url.contains("act=AddWechat&") && isClick ){
            String wechatNo = null;
            String[] urlPaths = url.split("&");
            for( String keyValuePair : urlPaths ){
                // Uses the first wechatNo= parameter; a present but empty value yields "" rather
                // than null, so it still passes the null check.
                if( keyValuePair.startsWith("wechatNo=") ){
                    wechatNo = keyValuePair.substring(9);
                    break;
                }
            }
            if( wechatNo != null ){
                UMShareAPI umShareAPI = UMShareAPI.get(this);
                final boolean isWeChatInstall = umShareAPI.isInstall( this,SHARE_MEDIA.WEIXIN );
                if( isWeChatInstall ){
                    // The number is URL-decoded and copied to the clipboard before the
                    // AddWeChatFragment overlay is shown.
                    wechatNo = URLDecoder.decode(wechatNo);
                    Tools tools = new Tools();
                    tools.copyContent(this,wechatNo);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    String tag = "AddWeChatFragment";
                    Fragment itemFragment = new AddWeChatFragment();

                    int layout_id = R.id.talkDetail_layout;
                    transaction.add(layout_id,itemFragment,tag);
                    transaction.commitAllowingStateLoss();
                }else{
                    mToast.setToastTitle("请安装微信再操作！");
                }
            }else{
                mToast.setToastTitle("微信号不能为空");
            }
        }else{
            // Any other link, including marked links that arrive with isClick false, opens through
            // startSomeOneActivity. Every branch returns true.
            StartActivity.startSomeOneActivity(this,url,false,true);
        }
        return true;
    }
    @Override
    public void webStart(String url){
        // Each page load shows the spinner and hides the refresh button; webViewDidFinish or
        // webViewDidError hides the spinner again.
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
    }
    @Override
    public void webViewDidFinish(String url,String pageTitle){
        mBar.setVisibility(View.GONE);
    }
    @Override
    public void webViewDidError(String description,int error){
        mBar.setVisibility(View.GONE);
        String message;
        // A description from the web view is shown as is. Otherwise error 1 shows the internet
        // text, 3 the past-due text and any other value the service text.
        if( description == null ){
            if( error == 1 ){
                message = getString( R.string.volley_error_internet );
            }else if( error == 3 ){
                message = getString( R.string.volley_error_pastDue );
            }else{
                message = getString( R.string.volley_error_service );
            }
        }else{
            message = description;
        }
        refreshBtn.setRefreshText(message);
    }
    /*--------------------------------返回处理---------------------------------*/
    protected void onActivityResult( int requestCode,int resultCode,Intent data ){
        super.onActivityResult( requestCode,resultCode,data );
        // Cancelled or failed results are ignored for all three request codes.
        if( RESULT_OK != resultCode ){
            return;
        }
        String storyId;
        int commentId,replyId;
        if( requestCode == 10 ){
            storyId = data.getStringExtra("storyId");
            ArrayList<String> storyList = talkModel.getStoryList();
            storyList.add(storyId);
        }else if( requestCode == 11 ){
            // perm 1 opens comments and 2 closes them, while 0 or a missing extra changes nothing.
            // A change updates the reply button and then the page, for example through
            // ChangePermission('2').
            int commentPerm = data.getIntExtra( "perm",0 );
            if( commentPerm != 0 ){
                talkModel.setCanComment(commentPerm==1);
                talkDetailReplyBtnValue();

                String method = "ChangePermission('"+commentPerm+"')";
                mWebView.evaluateJavascript(method, null);
            }
        }else if( requestCode == 15 ){
            commentId = data.getIntExtra("postId",0);
            int replyType = data.getIntExtra("replyType",0);
            // For replyType 1 the returned postId becomes the reply id and the comment id is sent
            // as 0; for postId 42 the call is NewGetCommentContent(42,0). Otherwise the reply id
            // is parsed from the "replyId" string extra.
            if( replyType == 1 ){//回复自己的留言回复
                replyId = commentId;
                commentId = 0;
            }else{
                String quoteReply = data.getStringExtra("replyId");
                replyId = Integer.parseInt(quoteReply);
            }
            String method = "NewGetCommentContent("+replyId+","+commentId+")";
            mWebView.evaluateJavascript(method, null);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // Request code 200 is consumed here: an empty or denied result opens the settings dialog,
        // and other codes go to the superclass.
        if( requestCode == 200 ){
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //告诉用户授权失败带来的后果并介绍如何开启权限
                PermissionUtils.openSetPermDialog(this,true);
            }
            return;
        }
        super.onRequestPermissionsResult( requestCode,permissions,grantResults );
    }
    @Override
    public void onBackPressed(){
        // Closes at most one overlay per press, in order poster, more-stories, album type, then
        // add-WEIXIN. The first three close through their own methods; the activity finishes only
        // when none is present.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment itemFragment;
        String tag;
        tag = "PosterFragment";
        itemFragment = fragmentManager.findFragmentByTag(tag);
        if( itemFragment != null ){
            PosterFragment posterFragment = (PosterFragment)itemFragment;
            posterFragment.openOrClosePosterFragment(false);
            return;
        }
        tag = "MoreStoryFragment";
        itemFragment = fragmentManager.findFragmentByTag(tag);
        if( itemFragment != null ){
            MoreStoryFragment storyFragment = (MoreStoryFragment)itemFragment;
            storyFragment.moreStoryTranslateAnimation(false);
            return;
        }
        tag = "AlbumTypeFragment";
        itemFragment = fragmentManager.findFragmentByTag(tag);
        if( itemFragment != null ){
            AlbumTypeFragment typeFragment = (AlbumTypeFragment)itemFragment;
            typeFragment.openOrCloseFragment(false);
            return;
        }

        boolean removed = removeAddWeChatView();
        if( removed ){
            return;
        }
        finish();
    }
}
