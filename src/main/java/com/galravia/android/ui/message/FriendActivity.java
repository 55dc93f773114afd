/*
 * Shows a fans list and a friends list in one web view, chosen by two radio buttons placed in the
 * navigation bar. initView builds the radio group and an underline cursor. Each checked change
 * restyles both buttons, slides the cursor under the checked one and reloads the page. onCreate
 * must call initView before nightModel, because nightModel styles the buttons and refresh button
 * that initView creates. Checking a tab from the viewType extra fires the group listener, which
 * starts the first load, and customOnResume loads again. The web view client's callbacks switch
 * the progress bar and refresh button, and errors put a message on the refresh button.
 */
package com.galravia.android.ui.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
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

public class FriendActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener {
	private RadioButton fansBtn;
	private RadioButton friendBtn;
	private View cursorView;
	private int radioBtnWidth;
	private ProgressBar mBar;
	private CustomWebView mWebView;
	private CustomRefreshButton refreshBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		initView();
		nightModel(false);
		Intent intent = getIntent();
		// The default of 1, or an explicit 1, opens the fans tab; any other value opens the
		// friends tab.
		int viewType = intent.getIntExtra("viewType", 1);
		if (viewType == 1) {
			fansBtn.setChecked(true);
		}else {
			friendBtn.setChecked(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		super.initView();
		rootView = (RelativeLayout) findViewById(R.id.friend_layout);
		// The title is removed to make room for the tab group, which is centred in the navigation
		// bar.
		navLayout.removeView(titleTv);
		setNavStyle(false, false);
		
		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setBackgroundColor(0);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int fromX;
				int toX;
				// The direction comes from fansBtn's state, not from checkedId.
				boolean isFansBtn = fansBtn.isChecked();
				float fansTS;
				float friendTS;
				boolean isBold;
				// Example: with fans checked, the cursor slides from radioBtnWidth back to 0, and
				// fans is shown bold at 18sp while friends is 16sp. Checking friends reverses all
				// of this.
				if (isFansBtn) {
					isBold = true;
					fromX = radioBtnWidth;
					toX = 0;
					fansTS = 18;
					friendTS = 16;
				}else {
					isBold = false;
					fromX = 0;
					toX = radioBtnWidth;
					fansTS = 16;
					friendTS = 18;
				}
				fansBtn.getPaint().setFakeBoldText(isBold);
				friendBtn.getPaint().setFakeBoldText(!isBold);
				fansBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fansTS);
				friendBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, friendTS);
				
				// The deltas are in pixels from the cursor's laid-out position under the fans
				// button. setFillAfter keeps it at the end point.
				TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(150);
				cursorView.startAnimation(animation);
				
				// Every tab change reloads the web view.
				loadFriendWebView();
			}
		});
		// This 140dp value is the group's width. With weight 1 each, the two buttons split it
		// evenly.
		int height = SystemConfiguration.dip2px(this, 140);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				height, RelativeLayout.LayoutParams.FILL_PARENT);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rParams.addRule(RelativeLayout.ALIGN_TOP,R.id.nav_backBtn);
		navLayout.addView(radioGroup, rParams);
		
		// A transparent drawable replaces the radio circle, so only the text shows. Both buttons
		// share this one instance.
		ColorDrawable color = new ColorDrawable(0);
		RadioGroup.LayoutParams rgParams = new RadioGroup.LayoutParams(0,RadioGroup.LayoutParams.FILL_PARENT);
		rgParams.weight = 1;
		
		fansBtn = new RadioButton(this);
		fansBtn.setBackgroundColor(0);
		fansBtn.setText("粉丝");
		fansBtn.setButtonDrawable(color);
		fansBtn.setGravity(Gravity.CENTER);
		radioGroup.addView(fansBtn, rgParams);
		
		friendBtn = new RadioButton(this);
		friendBtn.setBackgroundColor(0);
		friendBtn.setText("好友");
		friendBtn.setButtonDrawable(color);
		friendBtn.setGravity(Gravity.CENTER);
		radioGroup.addView(friendBtn, rgParams);
		
		int cursorHeight = SystemConfiguration.dip2px(this, 3);
		// The cursor is 3dp tall and 12dp wide, and it sits 6dp above the bottom of the navigation
		// bar.
		int cursorWidth = cursorHeight * 4;
		cursorView = new View(FriendActivity.this);
		Drawable cursorDrawable = getDrawable(R.drawable.corner_cursor);
		cursorView.setBackground(cursorDrawable);
		RelativeLayout.LayoutParams cursorParams = 
				new RelativeLayout.LayoutParams(cursorWidth, cursorHeight);
		cursorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cursorParams.bottomMargin = cursorHeight * 2;
		radioBtnWidth = height / 2;
		int screenWidth = SystemConfiguration.getScreenWidth(this);
		// This centres the cursor under the fans button. Example: screen 1080, radioBtnWidth 210,
		// cursor 36 gives (1080-210-36)/2 = 417, which is the fans centre at 435 minus half of 36.
		// Moving right by 210 puts it under friends.
		int leftMargin = (screenWidth - radioBtnWidth - cursorWidth) / 2;
		cursorParams.leftMargin = leftMargin;
		navLayout.addView(cursorView, cursorParams);
		
		mWebView = (CustomWebView) findViewById(R.id.friend_webView);
		RelativeLayout.LayoutParams webViewParams = 
				(RelativeLayout.LayoutParams) mWebView.getLayoutParams();
		// Pushes the web view below the navigation bar.
		webViewParams.topMargin = MainActivity.navigationHeight;
		
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Consumes long presses, so the web view's own long-press handling never runs.
				return true;
			}
		});
		mWebView.setWebViewClient(new CustomWebViewClient(true,this));
		
		refreshBtn = (CustomRefreshButton) findViewById(R.id.friend_refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loadFriendWebView();
			}
		});
		mBar = (ProgressBar) findViewById(R.id.friend_bar);
	}
	
	@Override
	public void nightModel(boolean modeChanged) {
		super.nightModel(modeChanged);
		int colorId = nightModelUtil.isNightModel() ? R.color.radio_msg_n : R.color.radio_msg_d;
		ColorStateList stateErList = getResources().getColorStateList(colorId);
		fansBtn.setTextColor(stateErList);
		friendBtn.setTextColor(stateErList);
		refreshBtn.refreshBtnNightModel(mBar);
		// The web view is restyled only on a real mode change, not on the first call from
		// onCreate.
		if (modeChanged) {
			mWebView.customWebViewNightModel(nightModelUtil);
		}
	}
	
	@Override
	protected void navigationClickListener() {
		if (mWebView != null) {
			// Scrolls back to the top after 200 ms. The null check is repeated because the
			// activity may be destroyed during the delay.
			mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mWebView != null) mWebView.setScrollY(0);
				}
			}, 200);
		}
	}
	
	@Override
	protected void customOnResume(boolean sessionChanged) {
		super.customOnResume(sessionChanged);
		// The current tab's list is reloaded after a session change or a phone verification.
		loadFriendWebView();
	}

	@Override
	public WebView getActivityWebView() {
		return mWebView;
	}
	
	private void loadFriendWebView () {
		if (mWebView != null) {
			// Blanking first clears the old list right away. The real URL loads after
			// Constant.DELAYMILLIS.
			mWebView.loadUrl("about:blank");
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// onDestroy may null the web view during the delay.
				if (mWebView != null) {
					Context context = FriendActivity.this.getBaseContext();
					if (SystemConfiguration.isNetworkAvailable(context)) {
						// The tab is read when the delayed task runs, not when it was posted. The
						// friends tab uses searchUser with an empty keyWord.
						String url = fansBtn.isChecked() ? 
								RequestService.getWebUrlWithAct("myFuns") : 
									RequestService.getWebUrlWithAct(context, "searchUser", ImmutableMap.of("keyWord",""));
						mWebView.loadUrl(url);
					}else {
						webViewDidError(null, 1);
					}
				}
			}
		}, Constant.DELAYMILLIS);
	}

	@Override
	public boolean enterLinkView(boolean isClick, String url) {
		// Only a click on a URL containing act=searchSpecifiedUser opens SearchUserActivity. Such
		// a URL without a click, and every other URL, goes through startSomeOneActivity.
		if (url.contains("act=searchSpecifiedUser") && isClick) {
			Intent intent = new Intent(this, SearchUserActivity.class);
			startActivity(intent);
		}else {
			StartActivity.startSomeOneActivity(this, url, false, true);
		}
		return true;
	}

	@Override
	public void webStart(String url) {
		if (mBar.getVisibility() != View.VISIBLE) {
			mBar.setVisibility(View.VISIBLE);
		}
		if (refreshBtn.getVisibility() != View.GONE) {
			refreshBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void webViewDidFinish(String url, String title) {
		// Unlike the error path, finishing does not change the refresh button.
		mBar.setVisibility(View.GONE);
	}

	@Override
	public void webViewDidError(String details, int type) {
		if (mBar.getVisibility() != View.GONE) {
			mBar.setVisibility(View.GONE);
		}
		// A null details value means type picks the message: 1 gives the internet error, 3 the
		// past-due error, and anything else the service error.
		if (details == null) {
			if (type == 1) {
				details = getString(R.string.volley_error_internet);
			}else if (type == 3) {
				details = getString(R.string.volley_error_pastDue);
			}else {
				details = getString(R.string.volley_error_service);
			}
		}
		refreshBtn.setRefreshText(details);
	}
}
