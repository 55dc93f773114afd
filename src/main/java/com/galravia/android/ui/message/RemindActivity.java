/*
 * Shows the user's reminders as a web page in a custom web view and decides what happens when
 * links in that page are tapped. loadRemindWebView blanks the view and, after a delay, either
 * loads the reminder page or reports a network error. The web client reports back through
 * webStart, webViewDidFinish and webViewDidError, which show or hide the progress bar and the
 * refresh button. enterLinkView decides for each link whether the view opens it, shows the dialog
 * for the close-all link, or passes it to another screen. The settings button and the dialog's
 * positive button both open RemindSetActivity.
 */
package com.galravia.android.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import java.util.Map;

public class RemindActivity extends BaseActivity implements View.OnClickListener,
		CustomWebViewClient.CustomWebViewClientListener, CustomDialog.CustomDialogListener {

	/**
	 * URL fragment that marks the link for reminders that are all switched off; enterLinkView and
	 * webStart test every URL against it with contains.
	 */
	private String closeAllPermission;

	private ProgressBar mBar;
	private CustomRefreshButton refreshBtn;
	private CustomWebView mWebView;
	private CustomDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		closeAllPermission = "act=remind&unopenAll=0";
		initView();
		nightModel(false);
		loadRemindWebView();
		// Opening this screen clears the reminder tips on the main fragment, but only while the
		// main activity still exists.
		MainActivity mainActivity = CustomApplication.getInstance()
				.getMainActivity();
		if (mainActivity != null) {
			mainActivity.getMainFragment().removeMainFragmentRemindTips();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 消除leaked webView
		try {
			// Nulling the field makes the delayed runnables in loadRemindWebView and
			// navigationClickListener return early instead of touching a cleared view.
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

		rootView = (RelativeLayout) findViewById(R.id.remind_layout);
		titleTv.setText(getString(R.string.remindMessage));
		setNavStyle(true, true);
		rightBtn.setOnClickListener(this);

		mWebView = (CustomWebView) findViewById(R.id.remind_webView);
		// webView长按监听
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the web view gets no default
				// long-press handling such as text selection.
				return true;
			}
		});
		mWebView.setWebViewClient(new CustomWebViewClient(this));
		RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) mWebView
				.getLayoutParams();
		// Pushes the web view down by the navigation bar's height so the page starts below the
		// bar.
		webParams.topMargin = MainActivity.navigationHeight;

		refreshBtn = (CustomRefreshButton) findViewById(R.id.remind_refreshBtn);
		refreshBtn.setOnClickListener(this);

		mBar = (ProgressBar) findViewById(R.id.remind_bar);
	}

	@Override
	public void nightModel(boolean modeChanged) {
		super.nightModel(modeChanged);
		nightModelUtil.setImageDrawable(rightBtn, R.mipmap.message_set_d,
				R.mipmap.message_set_n);
		refreshBtn.refreshBtnNightModel(mBar);
		// The web view is restyled only on a real mode switch; the first call from onCreate passes
		// false and leaves it as it is.
		if (modeChanged) {
			mWebView.customWebViewNightModel(nightModelUtil);
		}
	}

	@Override
	public void navigationClickListener() {
		if (mWebView != null) {
			mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again because the activity may have been destroyed during the 200 ms
					// wait.
					if (mWebView != null) mWebView.setScrollY(0);
				}

			}, 200);
		}
	}

	@Override
	public void customOnResume(boolean sessionChanged) {
		super.customOnResume(sessionChanged);
		// The reminders are reloaded after a session change or a phone verification.
		loadRemindWebView();
	}

	@Override
	public WebView getActivityWebView() {
		return mWebView;
	}

	private void loadRemindWebView() {
		if (mWebView != null) {
			// Blanking the page first keeps the old reminders from showing while the new load
			// waits out the delay.
			mWebView.loadUrl("about:blank");
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mWebView == null) {
					return;
				}
				Context mContext = RemindActivity.this.getBaseContext();
				if (SystemConfiguration.isNetworkAvailable(mContext)) {
					String act = "remind";
					// 拼接请求地址
					String webUrl = RequestService.getWebUrlWithAct(mContext,
							act, null);
					mWebView.loadUrl(webUrl);
				} else {
					// Type 1 makes webViewDidError show the no-internet text on the refresh
					// button.
					webViewDidError(null, 1);
				}
			}

		}, Constant.DELAYMILLIS);
	}

	@Override
	public boolean enterLinkView(boolean isClick, String url) {
		// The return value tells the web client whether the web view itself should open the URL;
		// false keeps the current page.
		boolean isOpen = true;
		if (url.contains(closeAllPermission) && isClick) {
			webViewDidError(null, -1);
			// The dialog is built on the first tap and reused for later taps.
			if (mDialog == null) {
				String dialogTitle = getString(R.string.unOpenRemindTips);
				mDialog = new CustomDialog(this, 2, dialogTitle, "");
				mDialog.setCustomDialogListener(this);
			}
			mDialog.show();
			isOpen = false;
		} else if (url.contains("act=remind&") && isClick) {
			// Any other tapped link to the reminder list is not opened in the view.
			isOpen = false;
		} else {
			Map<String, Object> returnMap = StartActivity.startSomeOneActivity(
					this, url, false, true);
			String actStr = (String) returnMap.get("act");
			// For a reminder detail that carries an unread count, the count goes to the menu
			// fragment's refreshMsgCount; unReadNum must be an Integer or the cast throws.
			if (actStr != null && actStr.equals("remindDetail")) {
				Object unReadNum = returnMap.get("unReadNum");
				if (unReadNum != null) {
					MainActivity mainActivity = CustomApplication.getInstance()
							.getMainActivity();
					if (mainActivity != null) {
						MenuFragment menuFragment = mainActivity
								.getMenuFragment();
						menuFragment.refreshMsgCount(-1, true,
								((Integer) unReadNum).intValue());
					}
				}
			}
		}
		return isOpen;
	}

	@Override
	public void webStart(String url) {
		if (mBar.getVisibility() != View.VISIBLE) {
			mBar.setVisibility(View.VISIBLE);
		}
		// The refresh button is left alone for the close-all link so the message shown for it is
		// not hidden.
		if (!url.contains(closeAllPermission)) {
			if (refreshBtn.getVisibility() != View.GONE) {
				refreshBtn.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void webViewDidFinish(String url, String title) {
		if (mBar.getVisibility() != View.GONE) {
			mBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void webViewDidError(String desc, int type) {
		if (mBar.getVisibility() != View.GONE) {
			mBar.setVisibility(View.GONE);
		}
		// Without a description, the type picks the text: 1 no internet, 3 expired session, -1 all
		// reminders closed, anything else a service error. For example, loadRemindWebView passes
		// (null, 1).
		if (desc == null) {
			if (type == 1) {
				desc = getString(R.string.volley_error_internet);
			} else if (type == 3) {
				desc = getString(R.string.volley_error_pastDue);
			} else if (type == -1) {
				desc = getString(R.string.closeAllRemind);
			} else {
				desc = getString(R.string.volley_error_service);
			}
		}
		refreshBtn.setRefreshText(desc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_rightBtn:
			Intent mIntent = new Intent(this, RemindSetActivity.class);
			startActivity(mIntent);
			break;
		case R.id.remind_refreshBtn:
			loadRemindWebView();
			break;
		}
	}

	@Override
	public void positiveListener() {
		Intent mIntent = new Intent(this, RemindSetActivity.class);
		startActivity(mIntent);
	}

	@Override
	public void negativeListener() {
		// cancel
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Declining the dialog closes this screen after a 200 ms delay, posted on the root
				// view.
				finish();
			}
		}, 200);
	}
}
