/*
 * Shows a discussion-group invite page in a WebView and lets the user join the group from a link
 * on that page. onCreate reads the invite code, builds the views and loads the page, and
 * customOnResume and the refresh button load it again. Page links come back through enterLinkView.
 * A clicked join link yields an id, and joinDiscussService posts that id with the invite code; on
 * success the screen closes and the group's detail screen opens. webStart, webViewDidFinish and
 * webViewDidError switch between the progress bar and the refresh button, while inviteRequest
 * holds the latest join request so it can be cancelled.
 */
package com.galravia.android.ui.discuss;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.gyf.immersionbar.ImmersionBar;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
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

import java.util.Map;

import org.json.JSONObject;

public class DiscussInviteActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {

	private CustomWebView mWebView;

	private CustomToast mToast;
	private CustomRefreshButton refreshBtn;
	private ProgressBar mBar;

	private String inviteCode;

	private CustomRequest inviteRequest;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_discuss_invite);

		// The code is used as it is, both for the page URL and for the join parameters.
		inviteCode = getIntent().getStringExtra("inviteCode");

		initView();
		// addToastView needs rootView, which initView assigns, so this call must come after
		// initView.
		mToast = addToastView(rootView);
		loadDiscussInviteService();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Cancelling here keeps a join response from showing a toast or finishing the screen while
		// the activity is paused.
		Tools.cancelRequest(inviteRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Any exception while tearing down the WebView is swallowed so that onDestroy still
		// completes.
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
		QueueName = "discussInvite_queue";
		mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(false);
		if (!ImmersionBar.hasNavigationBar(this)) {
			mImmersionBar.navigationBarColor(R.color.view_bg_d);
		}
		mImmersionBar.init();

		rootView = (RelativeLayout) findViewById(R.id.discussInvite_layout);

		ImageButton closeBtn = (ImageButton) findViewById(R.id.discussInvite_btn);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
		// Moves the close button down by the status bar height stored in MainActivity.
		params.topMargin = MainActivity.statusHeight;
		closeBtn.setOnClickListener(this);

		mWebView = (CustomWebView) findViewById(R.id.discussInvite_webView);
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes every long press, so the WebView's own long-press
				// handling never runs.
				return true;
			}
		});
		mWebView.setWebViewClient(new CustomWebViewClient(this));

		refreshBtn = (CustomRefreshButton) findViewById(R.id.discussInvite_refreshBtn);
		refreshBtn.setOnClickListener(this);

		mBar = (ProgressBar) findViewById(R.id.discussInvite_bar);
		refreshBtn.refreshBtnNightModel(mBar);
	}

	@Override
	public void customOnResume(boolean sessionChanged) {
		super.customOnResume(sessionChanged);

		// The page reloads on every custom resume, whether or not sessionChanged is set.
		loadDiscussInviteService();
	}

	@Override
	public WebView getActivityWebView() {
		return mWebView;
	}

	/**
	 * 获取社区邀请信息
	 */
	private void loadDiscussInviteService() {
		if (mWebView != null) {
			// Blanking the page first means the old content is gone while the delayed load waits.
			mWebView.loadUrl("about:blank");
		}

		// The real load runs after Constant.DELAYMILLIS. The null check inside run() skips it if
		// onDestroy has already cleared mWebView.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					Context mContext = DiscussInviteActivity.this.getBaseContext();
					if (SystemConfiguration.isNetworkAvailable(mContext)) {
						Map<String, String> infoMap = ImmutableMap.of("inviteCode", inviteCode);
						String webUrl = RequestService.getWebUrlWithAct(mContext, "cliqueInvite", infoMap);
						mWebView.loadUrl(webUrl);
					} else {
						// With no network, errorType 1 makes the refresh button show the internet
						// error text.
						webViewDidError(null, 1);
					}
				}
			}
		}, Constant.DELAYMILLIS);
	}

	private void joinDiscussService(final String discussId){
		// Only one join is in flight at a time; inviteRequest always points at the newest one.
		Tools.cancelRequest(inviteRequest);

		RequestService mService = new RequestService(this);
		final Map<String, String> paramsMap = mService.discussInviteParams(inviteCode);
		// If discussInviteParams returns null, no request is sent and no message is shown.
		if (paramsMap != null) {
			inviteRequest = new CustomRequest("https://m.forum-host.example/newService/interface.php?", new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					if (ParseJsonData.parseResultCode(response)) {
						mToast.setToastTitle("加入成功");
						// The success toast stays up for 300 ms, then the screen finishes, and the
						// detail screen opens 350 ms after that.
						rootView.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										new StartActivity().startDiscussDetailActivity(discussId, 1, 0);
									}
								}, 350);
							}
						}, 300);
					} else {
						String failMsg = response.optString("message");
						if (TextUtils.isEmpty(failMsg)) {
							failMsg = getString(R.string.volley_error_service);
						} else {
							// This server marker means the session has expired. The toast shows
							// the expiry text and the login screen opens.
							if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
								failMsg = getString(R.string.volley_error_pastDue);

								//登录页面
								StartActivity.startLogInActivity(DiscussInviteActivity.this, null);
							} else {
								// A message containing no Chinese text is replaced by the generic
								// service error, so only Chinese server messages reach the user.
								if (Tools.noContainChinese(failMsg)) {
									failMsg = getString(R.string.volley_error_service);
								}
							}
						}
						mToast.setToastTitle(failMsg);
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					String failMsg = VolleyErrorHelper.failMessage(DiscussInviteActivity.this.getBaseContext(), error);
					mToast.setToastTitle(failMsg);
				}
			}, paramsMap);
			// The request is queued under the QueueName tag set in initView.
			CustomApplication.getInstance().addRequestQueue(inviteRequest, QueueName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discussInvite_btn: {
				finish();
				break;
			}
			case R.id.discussInvite_refreshBtn: {
				loadDiscussInviteService();
				break;
			}
		}
	}

	@Override
	public boolean enterLinkView(boolean isClick, String url) {
		// A join happens only when isClick is set and the URL carries the join action marker. Every
		// other link opens a separate screen instead of navigating this WebView.
		if (url.contains("act=joinCliqueByInviteCode&") && isClick) {
			String discussId = null;

			// 从加入链接的参数中取出 token_id 作为讨论组 id
			String[] paramsArr = url.split("&");
			for (String subUrl : paramsArr) {
				if (subUrl.startsWith("token_id=")) {
					// The 9-character "token_id=" prefix is dropped, so a piece "token_id=42"
					// gives the id "42". An empty value leads to the failure toast below.
					discussId = subUrl.substring(9);
					break;
				}
			}

			if (TextUtils.isEmpty(discussId)) {
				mToast.setToastTitle("加入失败");
			} else {
				joinDiscussService(discussId);
			}
		} else {
			StartActivity.startSomeOneActivity(this, url, false, true);
		}

		return true;
	}

	@Override
	public void webStart(String url) {
		// Visibility is changed only when it differs from the target, so repeated callbacks make
		// no redundant calls.
		if (mBar.getVisibility() != View.VISIBLE) {
			mBar.setVisibility(View.VISIBLE);
		}
		if (refreshBtn.getVisibility() != View.GONE) {
			refreshBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void webViewDidFinish(String url, String title) {
		if (mBar.getVisibility() != View.GONE) {
			mBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void webViewDidError(String error, int errorType) {
		if (mBar.getVisibility() != View.GONE) {
			mBar.setVisibility(View.GONE);
		}
		if (error == null) {
			// When no text is given, errorType picks the message: 1 for no network, 3 for an
			// expired session, and any other value for a service error. A non-null error string is
			// shown as given.
			if (errorType == 1) {
				error = getString(R.string.volley_error_internet);
			} else if (errorType == 3) {
				error = getString(R.string.volley_error_pastDue);
			} else {
				error = getString(R.string.volley_error_service);
			}
		}
		refreshBtn.setRefreshText(error);
	}
}
