/*
 * Shows the user's "mySticker" web page in a CustomWebView, switched by two tabs built in code in
 * the navigation bar. The checked tab becomes type 1 or 2 in the request URL. Changing tabs
 * restyles the labels, slides a small cursor under the chosen tab and reloads the page. Each load
 * first blanks the page, then after Constant.DELAYMILLIS loads the real URL, or reports a network
 * error when offline. Callbacks from CustomWebViewClient show and hide the progress bar and fill
 * in the refresh button's error text; that button and every custom resume trigger a reload as
 * well.
 */
package com.galravia.android.ui.stick;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import java.util.Map;

public class MyStickActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener{

    private CustomWebView mWebView;
    private RadioButton postBtn,receiveBtn;
    private View cursorView;
    private CustomRefreshButton refreshBtn;
    /**
     * Half the tab group's pixel width, which is both one tab's width and the distance the cursor
     * slides between tabs.
     */
    private int radioBtnWidth;
    private ProgressBar mBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_stick);
        initView();
        // initView must come first, since nightModel styles postBtn, receiveBtn and refreshBtn.
        nightModel(false);
        // Checking the first tab fires the group listener, which applies the tab styling and
        // starts the first load.
        postBtn.setChecked(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from clearing are swallowed. Nulling the field makes any delayed load or
        // scroll runnable skip its work.
        try {
            if (mWebView != null){
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        }catch (Exception ignored){
        }
    }

    @Override
    public void initView() {
        super.initView();
        rootView = (RelativeLayout) findViewById(R.id.myStick_layout);
        // The title text is removed; the tab group is centred in its place.
        navLayout.removeView(titleTv);
        setNavStyle(false, false);
        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setBackgroundColor(Color.TRANSPARENT);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the state from postBtn rather than checkedId, so the branch depends only
                // on which tab is checked.
                boolean boolPost = postBtn.isChecked();
                float textSizePost,textSizeReceive;
                int startOffset,endOffset;
                if (boolPost){
                    // The cursor's laid-out position is under the first tab, so offsets are
                    // relative to it: post animates from radioBtnWidth back to 0, and receive
                    // animates from 0 out to radioBtnWidth.
                    startOffset = radioBtnWidth;
                    endOffset = 0;
                    textSizePost = 18f;
                    textSizeReceive = 16f;
                }else{
                    startOffset = 0;
                    endOffset = radioBtnWidth;
                    textSizePost = 16f;
                    textSizeReceive = 18f;
                }
                postBtn.getPaint().setFakeBoldText(boolPost);
                receiveBtn.getPaint().setFakeBoldText(!boolPost);
                postBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizePost);
                receiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeReceive);
                TranslateAnimation translateAnimation = new TranslateAnimation(startOffset, endOffset, 0, 0);
                // A TranslateAnimation does not move the view's layout; fillAfter keeps the cursor
                // drawn at its end offset.
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(150);
                cursorView.startAnimation(translateAnimation);
                loadMyStickWebView();
            }
        });
        // 170 dp, converted to pixels on the next line.
        int radioGroupDefaultWidth = 170;
        int radioGroupWidth = SystemConfiguration.dip2px(this, radioGroupDefaultWidth);
        RelativeLayout.LayoutParams middleNavLayoutParams = new RelativeLayout.LayoutParams(radioGroupWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        middleNavLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        middleNavLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_backBtn);
        navLayout.addView(radioGroup,middleNavLayoutParams);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // Width 0 with weight 1 on both buttons splits the group into two equal halves.
        RadioGroup.LayoutParams radioGroupParams = new RadioGroup.LayoutParams(0,RadioGroup.LayoutParams.MATCH_PARENT);
        radioGroupParams.weight = 1;
        postBtn = new RadioButton(this);
        postBtn.setBackgroundColor(Color.TRANSPARENT);
        postBtn.setText("我发布的");
        // A transparent drawable hides the radio circle, leaving only the centred text.
        postBtn.setButtonDrawable(colorDrawable);
        postBtn.setGravity(Gravity.CENTER);
        radioGroup.addView(postBtn,radioGroupParams);
        receiveBtn = new RadioButton(this);
        receiveBtn.setBackgroundColor(Color.TRANSPARENT);
        receiveBtn.setText("我认领的");
        receiveBtn.setButtonDrawable(colorDrawable);
        receiveBtn.setGravity(Gravity.CENTER);
        radioGroup.addView(receiveBtn,radioGroupParams);
        int cursorViewHeight = SystemConfiguration.dip2px(this, 3);
        // The cursor is a bar four times as wide as it is tall, raised two heights above the
        // bottom of the bar.
        int cursorViewFixWidth = cursorViewHeight * 4;
        cursorView = new View(this);
        cursorView.setBackground(getDrawable(R.drawable.corner_cursor));
        RelativeLayout.LayoutParams cursorViewParams = new RelativeLayout.LayoutParams(cursorViewFixWidth, cursorViewHeight);
        cursorViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cursorViewParams.bottomMargin = cursorViewHeight * 2;
        radioBtnWidth = radioGroupWidth / 2;
        // Centres the cursor under the first tab. For example, a 1080 px screen, a 340 px group
        // (170 px tabs) and a 24 px cursor give (1080 - 170 - 24) / 2 = 443. The cursor's centre
        // is then 455, which is the first tab's centre, 540 - 85.
        int left = (SystemConfiguration.getScreenWidth(this) - radioBtnWidth - cursorViewFixWidth) / 2;
        cursorViewParams.leftMargin = left;
        navLayout.addView(cursorView,cursorViewParams);
        mWebView = (CustomWebView) findViewById(R.id.myStick_webView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
        lp.topMargin = MainActivity.navigationHeight;
        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view){
                return true;
            }
        });
        // This activity receives the client's start, finish, error and link callbacks.
        mWebView.setWebViewClient(new CustomWebViewClient(true,this));
        refreshBtn = (CustomRefreshButton) findViewById(R.id.myStick_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMyStickWebView();
            }
        });
        mBar = (ProgressBar) findViewById(R.id.myStick_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        int radio_color = nightModelUtil.isNightModel() ? R.color.radio_msg_n : R.color.radio_msg_d;
        ColorStateList colorStateList = getResources().getColorStateList(radio_color);
        postBtn.setTextColor(colorStateList);
        receiveBtn.setTextColor(colorStateList);
        // The refresh button is passed the progress bar along with its own restyling, on every
        // call.
        refreshBtn.refreshBtnNightModel(mBar);
        // The page is only restyled on a later mode switch, not on the first call from onCreate.
        if (modeChanged){
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    protected void navigationClickListener() {
        if (mWebView != null){
            // The scroll reset runs 200 ms later. The field is checked again inside, since the
            // activity may be destroyed by then.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null){
                        mWebView.setScrollY(0);
                    }
                }
            },200);
        }
    }

    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        loadMyStickWebView();
    }

    private void loadMyStickWebView(){
        if (mWebView != null){
            // Blanking first keeps the previous tab's content from showing while the delayed load
            // is pending.
            mWebView.loadUrl("about:blank");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null){
                    Context context = getBaseContext();
                    if (SystemConfiguration.isNetworkAvailable(context)){
                        // Type 1 for the first tab and 2 for the second, read at run time, so a
                        // quick tab switch loads the tab checked when the delay ends.
                        Map<String,String> webUrlMap = ImmutableMap.of("type",String.valueOf(postBtn.isChecked() ? 1 : 2));
                        mWebView.loadUrl(RequestService.getWebUrlWithAct(context,"mySticker",webUrlMap));
                    }else{
                        // Code 1 with no description maps to the no-internet text in
                        // webViewDidError.
                        webViewDidError(null,1);
                    }
                }
            }
        }, Constant.DELAYMILLIS);
    }

    @Override
    public boolean enterLinkView(boolean isClick, String link) {
        StartActivity.startSomeOneActivity(this,link,false,true);
        // Always reports the link as handled after handing it to StartActivity.
        return true;
    }

    @Override
    public void webStart(String webUrl) {
        mBar.setVisibility(View.VISIBLE);
        // The refresh button is hidden while a load runs.
        refreshBtn.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidFinish(String webUrl, String title) {
        mBar.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidError(String description,int errorCode) {
        mBar.setVisibility(View.GONE);
        // A given description is shown as is. Otherwise code 1 maps to the no-internet text, 3 to
        // the expired-session text, and any other code to the generic service error.
        if (description == null){
            if (errorCode == 1){
                description = getString(R.string.volley_error_internet);
            }else if (errorCode == 3){
                description = getString(R.string.volley_error_pastDue);
            }else{
                description = getString(R.string.volley_error_service);
            }
        }
        refreshBtn.setRefreshText(description);
    }
}
