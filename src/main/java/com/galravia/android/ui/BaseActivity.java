/*
 * Base for screens that share a navigation bar, night-mode styling, swipe-back closing and a
 * session check. onCreate builds a CustomSlidingPaneLayout before super.onCreate. The
 * setContentView overrides place each subclass layout inside that pane, so sliding the pane fully
 * open finishes the activity. onResume compares the cached session hash and phone-auth flag with
 * ConfigurationManager and calls the customOnResume hook when they change. Subclasses call
 * setContentView, then initView, then setNavStyle and nightModel, because the later two use the
 * views and ImmersionBar that initView sets up, and setNavStyle also needs the rootView that the
 * subclass assigns.
 */
package com.galravia.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.ui.message.MessageDetailActivity;
import com.galravia.android.ui.setting.FeedbackActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.ui.topic.EditTopicActivity;
import com.galravia.android.ui.topic.PostTopicActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.CustomSlidingPaneLayout;
import com.galravia.android.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class BaseActivity extends AppCompatActivity implements SlidingPaneLayout.PanelSlideListener{

	/**
	 * Becomes the window's real content view; subclass layouts are nested inside it through
	 * containerFL.
	 */
	CustomSlidingPaneLayout slidingPaneLayout;
	
	/**
	 * Second child of the sliding pane, holding the layout passed to setContentView.
	 */
	FrameLayout containerFL;
	
	/**
	 * Cached at creation; onResume only moves it from false to true.
	 */
	protected boolean mobileAuth; //验证手机标志

	/**
	 * Compared with the stored hash on every resume to detect a user change.
	 */
	protected String sessionHash; //当前用户Hash

	protected InputMethodManager imm;

	/**
	 * Tag whose pending requests are cancelled in finish; the empty default is passed as it
	 * stands.
	 */
	protected String QueueName = "";

	protected ImmersionBar mImmersionBar;

	protected NightModelUtil nightModelUtil; //夜间模式

	protected RelativeLayout rootView; //根布局

	protected RelativeLayout navLayout; //导航栏

	protected ImageButton backBtn; //返回按钮

	protected TextView titleTv; //标题

	protected ImageButton rightBtn; //右侧按钮

	/**
	 * Chooses a fade instead of the slide-right animation when the activity closes.
	 */
	protected boolean isFadeOut; //关闭时淡出

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pane has to exist before any setContentView call, which wraps content in it.
		initSwipeBackFinish();
		super.onCreate(savedInstanceState);

		nightModelUtil = NightModelUtil.getInstance();

		//获取当前用户SessionHash和MobileAuth
		ConfigurationManager cManager = new ConfigurationManager(this);
		sessionHash = cManager.getUserSessionHash();
		mobileAuth = cManager.userMobileAuth();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//填入在每个Activity(或Fragment)中
		MobclickAgent.onResume(this);

		//比对用户SessionHash
		ConfigurationManager cManager = new ConfigurationManager(this);
		String mSessionHash = cManager.getUserSessionHash();
		// A session change takes precedence: if the hash changed and phone auth also became true,
		// only customOnResume(true) fires and mobileAuth stays false, so a later resume fires
		// customOnResume(false).
		if (! sessionHash.equals(mSessionHash) ) {
			//用户SessionHash不同
			sessionHash = mSessionHash;

			customOnResume(true);

		} else if (! mobileAuth && cManager.userMobileAuth()) {

			// Setting the flag makes the hook fire once per false-to-true change.
			mobileAuth = true;

			customOnResume(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//填入在每个Activity(或Fragment)中
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// finish fetches the InputMethodManager again if this field is null.
		imm = null;
	}

	@Override
	public void finish() {
		super.finish();

		View localView = getCurrentFocus();
		if (imm == null) {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (localView != null && imm != null) {
			// Hides the soft keyboard of the focused view so it does not stay open after the
			// screen closes.
			imm.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Pending requests tagged with this screen's QueueName are cancelled along with it.
		CustomApplication.getInstance().cancelPendingRequests(QueueName);

		// Replaces the exit animation with a slide to the right, matching the swipe-back gesture,
		// or with a fade when the screen asks for one.
		overridePendingTransition(0, isFadeOut ? R.anim.fade_out : R.anim.slide_right_out);
	}

	public CustomSlidingPaneLayout getSlidingPaneLayout() {
		return slidingPaneLayout;
	}

	private void initSwipeBackFinish() {
		slidingPaneLayout = new CustomSlidingPaneLayout(this);

		try {
			// Reflection sets the private overhang to 0, so no strip of content stays visible when
			// the pane is fully open. If it throws, the listener below is never set and swiping no
			// longer finishes the activity.
			Field f_overHang = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
			f_overHang.setAccessible(true);
			f_overHang.setInt(slidingPaneLayout, 0);

			slidingPaneLayout.setPanelSlideListener(this);
			// A fade color of 0 is fully transparent, so the left pane is not tinted during the
			// slide.
			slidingPaneLayout.setSliderFadeColor(0);

		} catch (Exception e) {

		}

		//第一个View透明
		View leftView = new View(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		leftView.setLayoutParams(params);

		// The transparent full-size view is the pane's fixed first child, the area uncovered while
		// the content slides.
		slidingPaneLayout.addView(leftView, 0);

		//真正的界面内容
		containerFL = new FrameLayout(this);
		// White gives the content an opaque background while it slides over the transparent left
		// view.
		containerFL.setBackgroundColor(Color.WHITE);
		containerFL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		slidingPaneLayout.addView(containerFL,1);
	}

	public void initView() {
		mImmersionBar = ImmersionBar.with(this);

		navLayout = (RelativeLayout) findViewById(R.id.nav_layout);
		RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
		// The bar height comes from MainActivity.navigationHeight, which subclasses also use as
		// their content top margin.
		navParams.height = MainActivity.navigationHeight;
		navLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				navigationClickListener();
			}
		});

		backBtn = (ImageButton) findViewById(R.id.nav_backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		//标题
		titleTv = (TextView) findViewById(R.id.nav_titleTv);

		rightBtn = (ImageButton) findViewById(R.id.nav_rightBtn);
	}

	//导航栏样式, showShadow：true 带有阴影
	public void setNavStyle(boolean showRightMenu, boolean showShadow) {
		if (! showRightMenu) {
			// The button is removed from the bar, but the rightBtn field still refers to it.
			navLayout.removeView(rightBtn);
		}

		View shadowView = findViewById(R.id.nav_shadow);
		if (showShadow) {
			// Turning off child clipping lets the shadow drawing extend outside its parent's
			// bounds.
			rootView.setClipChildren(false);

			//自定义阴影背景
			Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, Gravity.TOP);
			shadowView.setBackgroundDrawable(mDrawable);

			// Bringing the bar to the front keeps its shadow drawn over sibling views.
			navLayout.bringToFront();

		} else {
			navLayout.removeView(shadowView);
		}
	}

	//导航栏的点击事件
	protected void navigationClickListener() {
		//供子类重写
	}

	protected void customOnResume(boolean sessionChanged) {
		//供子类重写
	}

	public WebView getActivityWebView() {
		//供子类重写
		return null;
	}

	public void nightModel(boolean modeChanged) {
		boolean nightMode = nightModelUtil.isNightModel();

		// Dark status-bar icons are used in day mode, light ones at night.
		mImmersionBar.statusBarDarkFont(! nightMode);

		//底部
		if (! ImmersionBar.hasNavigationBar(this)) {
			int bottomBg;
			if (this instanceof DetailActivity || this instanceof PostTopicActivity ||
					this instanceof EditTopicActivity || this instanceof FeedbackActivity ||
					this instanceof MessageDetailActivity) {

				bottomBg = nightMode ? R.color.nav_bg_n : R.color.nav_bg_d;
			} else {
				bottomBg = nightMode ? R.color.view_bg_n : R.color.view_bg_d;
			}
			mImmersionBar.navigationBarColor(bottomBg);
		}
		mImmersionBar.init();

		nightModelUtil.backgroundColor(rootView, R.color.view_bg_d, R.color.view_bg_n);

		if (navLayout != null) {
			nightModelUtil.backgroundColor(navLayout, R.color.nav_bg_d, R.color.nav_bg_n);
			nightModelUtil.setImageDrawable(backBtn, R.mipmap.nav_back_d, R.mipmap.nav_back_n);
			nightModelUtil.textColor(titleTv, R.color.color_3, R.color.color_c);

			boolean isNightModel = nightModelUtil.isNightModel();
			// Each bar child except the shadow, Buttons and RelativeLayouts gets alpha 0.6 at
			// night or when disabled, else 1.0; ImageButton is not a Button subclass, so the back
			// button is dimmed, e.g. to 0.6 when disabled in day mode.
			for (int i = 0; i < navLayout.getChildCount(); i ++ ) {
				View subView = navLayout.getChildAt(i);
				if (subView.getId() != R.id.nav_shadow && !(subView instanceof Button) && !(subView instanceof RelativeLayout)) {
					subView.setAlpha((isNightModel || ! subView.isEnabled()) ? 0.6F : 1.0F);
				}
			}
		}
	}

	public CustomToast addToastView(RelativeLayout layout) {
		CustomToast mToast = new CustomToast(this);

		int margin = (int) getResources().getDimension(R.dimen.toast_height);
		// The toast sits at 35% of the view height, e.g. 700 px down in a 2000 px view, with
		// toast_height margins on the other sides.
		int top = (int) (0.35F * SystemConfiguration.getViewHeight(this));

		RelativeLayout.LayoutParams toastParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		toastParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		toastParams.setMargins(margin, top,margin,margin);

		layout.addView(mToast, toastParams);
		return mToast;
	}

	public Button addRightTextButton(String text) {
		Button mBtn = new Button(this);
		mBtn.setBackgroundColor(Color.TRANSPARENT);
		mBtn.setText(text);
		mBtn.setTextAppearance(this, 0);
		mBtn.setAllCaps(false);

		float mSize = getResources().getDimension(R.dimen.textSize_middle);
		// setTextSize(float) takes scaled pixels, so the pixel dimension is converted back to dp
		// first.
		mBtn.setTextSize(SystemConfiguration.px2dip(this, mSize));

		int width = SystemConfiguration.dip2px(this, 60);
		int height = (int) getResources().getDimension(R.dimen.button_width);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Aligning with the back button's top keeps the text button in line with it.
		params.addRule(RelativeLayout.ALIGN_TOP,R.id.nav_backBtn);

		navLayout.addView(mBtn, params);
		return mBtn;
	}

	//发送按钮
	public Button createSendButton(String text) {
		Button mBtn = new Button(this);
		mBtn.setBackground(getResources().getDrawable(R.drawable.shape_corner_send));
		mBtn.setText(text);
		mBtn.setTextAppearance(this, 0);
		mBtn.setAllCaps(false);

		float mSize = getResources().getDimension(R.dimen.textSize_12);
		mBtn.setTextSize(SystemConfiguration.px2dip(this, mSize));
		mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mBtn.setTextColor(Color.WHITE);

		// Zero minimum sizes and padding let the fixed 40 by 24 dp size apply exactly.
		mBtn.setMinHeight(0);
		mBtn.setMinWidth(0);
		mBtn.setPadding(0, 0, 0, 0);

		int width = SystemConfiguration.dip2px(this, 40);
		int height = SystemConfiguration.dip2px(this, 24);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = SystemConfiguration.dip2px(this, 15);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = SystemConfiguration.dip2px(this, 10);

		navLayout.addView(mBtn, params);
		return mBtn;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null root drops the layout's own root parameters; the next overload
		// replaces them with MATCH_PARENT.
		setContentView( getLayoutInflater().inflate(layoutResID,null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The window always gets the sliding pane; the given view goes into containerFL, and
		// removeAllViews lets repeated calls replace earlier content.
		super.setContentView(slidingPaneLayout,params);

		containerFL.removeAllViews();
		containerFL.addView(view, params);
	}

	@Override
	public void onPanelClosed(@NonNull View arg0) {
	}

	@Override
	public void onPanelOpened(@NonNull View arg0) {
		// A fully opened pane means the swipe-back gesture has finished, so the activity closes.
		finish();
	}

	@Override
	public void onPanelSlide(@NonNull View arg0, float arg1) {
	}

}
