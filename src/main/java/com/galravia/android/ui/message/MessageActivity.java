/*
 * Hosts a two-tab message screen: a radio group placed in the navigation bar picks between the
 * message list and the contact search, and both tabs render in one CustomWebView. Any tab change,
 * resume, refresh tap or refreshMsgView call goes through loadMessageService, which blanks the
 * page and loads the tab's URL after Constant.DELAYMILLIS. Link callbacks open other screens and,
 * for push links, update the unread count in the main activity's menu.
 */
package com.galravia.android.ui.message;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.fragment.MenuFragment;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import java.util.Map;

public class MessageActivity extends BaseActivity implements View.OnClickListener,CustomWebViewClient.CustomWebViewClientListener{
	
	/**
	 * Built in code by initView rather than taken from the layout; its checked id decides which
	 * URL loadMessageService builds.
	 */
	private RadioGroup mRadioGroup;
	
	private CustomWebView mWebView;
	private CustomRefreshButton refreshBtn;
	private ProgressBar mBar;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		initView();
		
		// Must follow initView, since it looks up the radio buttons by id and uses refreshBtn and
		// mBar created there.
		nightModel(false);
		
		// Checking the first tab fires the change listener, so this step triggers the first load,
		// of the message list.
		RadioButton radioBtn=(RadioButton) mRadioGroup.getChildAt(0);
		radioBtn.setChecked(true);
	}
	public void onDestroy() {
		super.onDestroy();
		// Nulling the field lets pending delayed loads and scrolls skip their work; cleanup
		// exceptions are ignored so teardown continues.
		try{
			if (mWebView!=null) {
				Tools.clearWebView(mWebView);
				mWebView=null;
			}
		}catch (Exception e){}
	}
	public void initView() {
		super.initView();
		
		rootView=(RelativeLayout) findViewById(R.id.message_layout);
		
		// The title text is removed so the tab group can sit centered in its place.
		navLayout.removeView(titleTv);
		setNavStyle(true, true);
		
		rightBtn.setOnClickListener(this);
		
		mRadioGroup=new RadioGroup(this);
		mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				loadMessageService();
			}
		});
		
		// The 160 dp width is split by two zero-width, weight-1 buttons, giving each tab 80 dp;
		// the 9 dp margins inset the group at the top and bottom of the bar.
		int radioGroupWidth=SystemConfiguration.dip2px(this, 160);
		RelativeLayout.LayoutParams mParams=new RelativeLayout.LayoutParams(radioGroupWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mParams.addRule(RelativeLayout.ALIGN_TOP,R.id.nav_backBtn);
		int marginTop=SystemConfiguration.dip2px(this, 9);
		mParams.setMargins(0, marginTop, 0, marginTop);
		navLayout.addView(mRadioGroup, mParams);
		
		// Two tabs get fixed ids, which nightModel and loadMessageService later look up.
		for (int i=0; i<2; i++) {
			RadioButton radioBtn=new RadioButton(this);
			if (i==0) {
				radioBtn.setId(R.id.msg_nav_radio_message);
				radioBtn.setText("消息");
			}else {
				radioBtn.setId(R.id.msg_nav_radio_remind);
				radioBtn.setText("联系人");
			}
			// setTextSize(float) takes scaled pixels, so the pixel dimension is converted back
			// first; the transparent button drawable hides the radio circle, leaving the
			// background selectors set in nightModel to show the checked tab.
			float textSize=getResources().getDimension(R.dimen.textSize_small);
			textSize=SystemConfiguration.px2dip(this, textSize);
			radioBtn.setTextSize(textSize);
			radioBtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			radioBtn.setGravity(Gravity.CENTER);
			
			RadioGroup.LayoutParams mLayoutParams=new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT);
			mLayoutParams.weight=1.0f;
			mRadioGroup.addView(radioBtn,mLayoutParams);
		}
		
		mWebView=(CustomWebView) this.findViewById(R.id.message_webView);
		// Returning true consumes each long press, so the WebView does not receive it.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebView.setWebViewClient(new CustomWebViewClient(this));
		
		RelativeLayout.LayoutParams webParams=(RelativeLayout.LayoutParams) mWebView.getLayoutParams();
		webParams.topMargin=MainActivity.navigationHeight;
		
		refreshBtn=(CustomRefreshButton) this.findViewById(R.id.message_refreshBtn);
		refreshBtn.setOnClickListener(this);
		
		mBar=(ProgressBar) this.findViewById(R.id.message_bar);
	}
	public void nightModel(boolean modeChanged) {
		super.nightModel(modeChanged);
		
		nightModelUtil.backgroundDrawable(mRadioGroup, R.drawable.stroke_radio_group_message_d, R.drawable.stroke_radio_group_message_n);
		
		RadioButton radioMessage=(RadioButton) findViewById(R.id.msg_nav_radio_message);
		RadioButton radioRemind=(RadioButton) findViewById(R.id.msg_nav_radio_remind);
		nightModelUtil.backgroundDrawable(radioMessage, R.drawable.selector_radio_message_d, R.drawable.selector_radio_message_n);
		nightModelUtil.backgroundDrawable(radioRemind, R.drawable.selector_radio_message_d, R.drawable.selector_radio_message_n);
		
		// A color state list lets checked and unchecked tabs differ; which list is used depends on
		// the mode at each call.
		int colorRes=nightModelUtil.isNightModel()?R.color.radio_message_n:R.color.radio_message_d;
		ColorStateList mColor=getResources().getColorStateList(colorRes);
		radioMessage.setTextColor(mColor);
		radioRemind.setTextColor(mColor);
		
		nightModelUtil.setImageDrawable(rightBtn, R.mipmap.message_remind_d, R.mipmap.message_remind_n);
		
		refreshBtn.refreshBtnNightModel(mBar);
		
		// The loaded page is restyled only on an actual mode switch, not on the call from
		// onCreate.
		if (modeChanged) {
			mWebView.customWebViewNightModel(nightModelUtil);
		}
	}
	public void navigationClickListener() {
		if (mWebView!=null) {
			// Scrolls to the top after 200 ms, checking for null again since onDestroy may clear
			// the field meanwhile.
			mWebView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mWebView != null) mWebView.setScrollY(0);
				}
			}, 200);
		}
	}
	public void customOnResume(boolean sessionChanged) {
		super.customOnResume(sessionChanged);
		loadMessageService();
	}
	@Override
	public WebView getActivityWebView() {
		return mWebView;
	}
	public void refreshMsgView() {
		loadMessageService();
	}
	//加载消息服务块
	private void loadMessageService(){
		
		final String url;
		// The URL is fixed from the tab checked at call time, before the delay: the contacts tab
		// yields "searchUser" with an empty keyWord, the messages tab "message" with no extra
		// parameters.
		if (mRadioGroup.getCheckedRadioButtonId()==R.id.msg_nav_radio_message) {
			url=RequestService.getWebUrlWithAct(this,"message", null);
		}else {
			Map<String,Object> infoMap=ImmutableMap.of("keyWord","");
			url=RequestService.getWebUrlWithAct(this,"searchUser", infoMap);
		}
		
		if (mWebView!=null) {
			// Blanking first clears the old tab's page during the wait.
			mWebView.loadUrl("about:blank");
		}
		
		final Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			
			public void run() {
				if (mWebView!=null) {
					
					// Without a network when the task runs, error type 1 puts the no-internet text
					// on the refresh button instead.
					if (SystemConfiguration.isNetworkAvailable(getBaseContext())) {
						mWebView.loadUrl(url);
					}else {
						webViewDidError(null, 1);
					}
					
				}
			}
		}, Constant.DELAYMILLIS);
	}
	public void onClick(View v) {
		
		// rightBtn and refreshBtn share this listener, so the view id decides the action.
		switch (v.getId()) {
		case R.id.nav_rightBtn://提醒
			Intent mIntent=new Intent(this,RemindActivity.class);
			startActivity(mIntent);
			break;
		case R.id.message_refreshBtn://刷新按钮
			loadMessageService();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean enterLinkView(boolean isClick, String strLink) {
		// Only a clicked searchSpecifiedUser link opens SearchUserActivity; every other link goes
		// to StartActivity, whose returned map is checked for a push result.
		if (strLink.contains("act=searchSpecifiedUser") && isClick) {//添加好友
			Intent mIntent=new Intent(this,SearchUserActivity.class);
			startActivity(mIntent);
		}else {
			Map<String,Object> returnMap=StartActivity.startSomeOneActivity(this, strLink, false, true);
			String actStr=(String) returnMap.get("act");
			// For act "push" with an unReadNum, the menu count is refreshed with that value, read
			// as an Integer; this is skipped when getMainActivity returns null.
			if (actStr!=null && actStr.equals("push")) {
				Object unReadNum=returnMap.get("unReadNum");
				if (unReadNum!=null) {
					MainActivity mainActivity=CustomApplication.getInstance().getMainActivity();
					if (mainActivity!=null) {
						MenuFragment menuFragment=mainActivity.getMenuFragment();
						menuFragment.refreshMsgCount(-1, true, (Integer)unReadNum);
					}
				}
			}
		}
		// Every path returns true.
		return true;
	}
	@Override
	public void webStart(String strLink) {
		if (mBar.getVisibility()!=View.VISIBLE) {
			mBar.setVisibility(View.VISIBLE);
		}
		
		// The refresh button stays hidden while a page loads and gets its text only from
		// webViewDidError.
		if (refreshBtn.getVisibility()!=View.GONE) {
			refreshBtn.setVisibility(View.GONE);
		}
	}
	@Override
	public void webViewDidFinish(String strUrl,String title) {
		if (mBar.getVisibility()!=View.GONE) {
			mBar.setVisibility(View.GONE);
		}
	}
	@Override
	public void webViewDidError(String errorMsg, int errorType) {
		if (mBar.getVisibility()!=View.GONE) {
			mBar.setVisibility(View.GONE);
		}
		
		//errorType 1: no network, 3: past due
		if (errorMsg==null) {
			if (errorType==1) {
				errorMsg=getString(R.string.volley_error_internet);
			}else if (errorType==3) {
				errorMsg=getString(R.string.volley_error_pastDue);
			}else {
				errorMsg=getString(R.string.volley_error_service);
			}
		}
		refreshBtn.setRefreshText(errorMsg);
	}
	
}
