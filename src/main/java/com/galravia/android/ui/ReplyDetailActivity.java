/*
 * Shows one reply's discussion in a CustomWebView and lets the user answer it. onCreate reads the
 * topic, board and poster from the launching Intent, builds the views, then loads a URL from
 * RequestService for the storyDialog act; customOnResume and the refresh button repeat that load.
 * The CustomWebViewClient reports start, finish, error and link events back through the listener
 * methods here, which show or hide the progress bar and the refresh button. Replying needs a
 * session and a phone check: without a session the login screen opens, and without mobileAuth a
 * phone-authentication request runs first.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.ui.topic.ReplyTopicActivity;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Map;

/**
 * 评论详细 页面
 *
 */
public class ReplyDetailActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {
	/**
	 * Static hook read by every PatchProxy.proxy check in this activity and its anonymous classes.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;

	private int topicId;
	private int boardId;
	private int posterId;
	private String posterName;

	private CustomWebView mWebView;
	
	private Button replyBtn;
	private CustomRefreshButton refreshBtn;
	private ProgressBar mBar;

	private CustomToast mToast;
	private CustomRequest authRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 572, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
			return;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_custom);

		Intent mIntent = getIntent();

		// Extras are read before initView because the reply button's label uses posterName;
		// missing ids default to 0.
		topicId = mIntent.getIntExtra("topicId", 0);
		boardId = mIntent.getIntExtra("boardId", 0);
		posterId = mIntent.getIntExtra("posterId", 0);
		posterName = mIntent.getStringExtra("posterName");

		initView();
		// Must follow initView, which assigns rootView.
		mToast = addToastView(rootView);
		initReplyListWebView();
		// 初始化 主题颜色
		nightModel(false);

		// Loads only after initReplyListWebView has attached the client, so webStart and the other
		// callbacks fire for this first load.
		loadReplyListService();
	}

	@Override
	public void onPause() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 573, new Class[0], Void.TYPE).isSupported) {
			return;
		}
		super.onPause();
		// Cancels any phone-authentication request still held in authRequest when the screen
		// pauses.
		Tools.cancelRequest(authRequest);
	}

    @Override
    public void onDestroy() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 574, new Class[0], Void.TYPE).isSupported) {
			return;
		}
        super.onDestroy();
        // Stops loading, detaches child views and destroys the web view after super.onDestroy; any
        // exception from this teardown is caught and ignored.
        try {
            if (mWebView != null) {
				mWebView.stopLoading();
				mWebView.removeAllViews();
				mWebView.destroy();
			}
        } catch (Exception e) {
        }
    }

    @Override
	public void initView() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 575, new Class[0], Void.TYPE).isSupported) {
			return;
		}
		super.initView();
		// The same queue name is passed to SpecificRequest when the phone-authentication request
		// is built in onClick.
		QueueName = "reply_detail_queue";

		rootView = (RelativeLayout) findViewById(R.id.reply_custom_layout);
		titleTv.setText(getString(R.string.replyDetail));
		setNavStyle(false, true);

		mWebView = (CustomWebView) findViewById(R.id.reply_custom_webView);
		replyBtn = (Button) findViewById(R.id.reply_custom_replyBtn);
		replyBtn.setOnClickListener(this);
		replyBtn.setText("回复 " + posterName + ":");

		refreshBtn = (CustomRefreshButton) findViewById(R.id.reply_custom_refreshBtn);
		refreshBtn.setOnClickListener(this);
		mBar = (ProgressBar) findViewById(R.id.reply_custom_bar);

		View customShadow = findViewById(R.id.reply_custom_shadow);
		// Gradient between opaque black (0xff000000) and transparent (0), anchored with
		// Gravity.BOTTOM, drawn on the shadow view.
		Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, Gravity.BOTTOM);
		customShadow.setBackgroundDrawable(mDrawable);
	}

	@Override
	public void nightModel(boolean modeChanged) {
		if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 576, new Class[]{boolean.class}, Void.TYPE).isSupported) {
			return;
		}
		super.nightModel(modeChanged);

		nightModelUtil.backgroundColor(replyBtn, R.color.nav_bg_d, R.color.nav_bg_n);
		nightModelUtil.textColor(replyBtn, R.color.color_c6, R.color.color_6);
		refreshBtn.refreshBtnNightModel(mBar);

		// Web content is restyled only on a real mode change; the first call from onCreate passes
		// false, before any page has loaded.
		if (modeChanged) {
			mWebView.customWebViewNightModel(nightModelUtil);
		}
	}

	@Override
	public void navigationClickListener() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 577, new Class[0], Void.TYPE).isSupported) {
			return;
		}
		// Scrolls the page back to the top 200 ms after the navigation bar is clicked, posted
		// through the web view's own queue.
		mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
				if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 586, new Class[0], Void.TYPE).isSupported) {
					return;
				}
                mWebView.setScrollY(0);
            }
        }, 200);
	}

	@Override
	public void customOnResume(boolean sessionChanged) {
		if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 578, new Class[]{boolean.class}, Void.TYPE).isSupported) {
			return;
		}
		super.customOnResume(sessionChanged);
		loadReplyListService();
	}

	private void initReplyListWebView() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 579, new Class[0], Void.TYPE).isSupported) {
			return;
		}
		// Returning true consumes every long press, so the WebView's default long-press handling
		// never runs.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
		mWebView.setWebViewClient(new CustomWebViewClient(this));
	}

	private void loadReplyListService() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 580, new Class[0], Void.TYPE).isSupported) {
			return;
		}
		// Blanking first clears the previous page; webStart ignores about:blank, so the refresh
		// button stays visible until the real URL starts loading.
		mWebView.loadUrl("about:blank");
		RequestService mService = new RequestService(this);
		// The query carries the topic id and posterId, the latter under the key postId.
		Map<String, String> infoMap = ImmutableMap.of("topicId", String.valueOf(topicId), "postId", String.valueOf(posterId));
		String url = mService.getWebUrlWithAct("storyDialog", infoMap);

		// Offline, no request is made and error code 1 is reported directly, which webViewDidError
		// turns into the no-internet message.
		if (SystemConfiguration.isNetworkAvailable(this)) {
			mWebView.loadUrl(url);
		} else {
			// 无网络
			webViewDidError(null, 1);
		}

	}

	@Override
	public void onClick(View v) {
		if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 581, new Class[]{View.class}, Void.TYPE).isSupported) {
			return;
		}
		switch (v.getId()) {
			case R.id.reply_custom_refreshBtn: {
				loadReplyListService();
				break;
			}
			case R.id.reply_custom_replyBtn: {
				if (TextUtils.isEmpty(sessionHash)) {
					StartActivity.startLogInActivity(this, null);
				} else {
					// mobileAuth is set to true once a phone check succeeds, so later taps open
					// the reply screen at once.
					if (mobileAuth) {
						Intent mIntent = new Intent(this, ReplyTopicActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putInt("topicId", topicId);
						mBundle.putInt("boardId", boardId);
						// The poster being answered is passed as quoteId inside the replyTopicInfo
						// bundle.
						mBundle.putInt("quoteId", posterId);
						mIntent.putExtra("replyTopicInfo", mBundle);
						startActivity(mIntent);
					} else {
						SpecificRequest specificRequest = new SpecificRequest(this, QueueName);
						// The previous request is handed in and the new one kept in authRequest,
						// so onPause can cancel it.
						authRequest = specificRequest.phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {
							@Override
							public void specificRequestSuccess(Object obj) {
								if (PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, 587, new Class[]{Object.class}, Void.TYPE).isSupported) {
									return;
								}
								// Setting the flag and then calling onClick again takes the
								// mobileAuth branch above and opens ReplyTopicActivity.
								mobileAuth = true;
								onClick(replyBtn);
							}

							@Override
							public void specificRequestFail(String errorInfo) {
								if (PatchProxy.proxy(new Object[]{errorInfo}, this, changeQuickRedirect, false, 588, new Class[]{String.class}, Void.TYPE).isSupported) {
									return;
								}
								// On failure the error text appears in the page toast, and
								// mobileAuth stays false.
								mToast.setToastTitle(errorInfo);
							}
						});
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean enterLinkView(boolean isClick, String url) {
		PatchProxyResult proxy = PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 582, new Class[]{String.class}, Boolean.TYPE);
		if (proxy.isSupported) {
			return (Boolean) proxy.result;
		}
		// Every link, clicked or not, is sent to startSomeOneActivity, and true is always
		// returned.
		StartActivity.startSomeOneActivity(this, url, false, true);
		return true;
	}

	@Override
	public void webStart(String url) {
		if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 583, new Class[]{String.class}, Void.TYPE).isSupported) {
			return;
		}
		if (mBar.getVisibility() != View.VISIBLE) {
			mBar.setVisibility(View.VISIBLE);
		}
		// Example: the about:blank start from loadReplyListService shows only the progress bar,
		// and the following real URL also hides the refresh button.
		if (!"about:blank".equals(url) && refreshBtn.getVisibility()!= View.GONE) {
			refreshBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void webViewDidFinish(String url, String title) {
		if (PatchProxy.proxy(new Object[]{url, title}, this, changeQuickRedirect, false, 584, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
			return;
		}
		if (mBar.getVisibility() != View.GONE) {
			mBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void webViewDidError(String errorMsg, int error) {
		if (PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 585, new Class[]{int.class}, Void.TYPE).isSupported) {
			return;
		}
		if (mBar.getVisibility()!= View.GONE) {
			mBar.setVisibility(View.GONE);
		}

		int stringId;
		// Code 1 means no internet, 3 maps to volley_error_pastDue and 4 to notFindService; any
		// other code, such as 2, falls back to the generic service message.
		if (error == 1) {
			stringId = R.string.volley_error_internet;
		} else if (error == 3) {
			stringId = R.string.volley_error_pastDue;
		} else if (error == 4) {
			stringId = R.string.notFindService;
		} else {
			stringId = R.string.volley_error_service;
		}
		// Only the button text changes here; its visibility is left as it was.
		refreshBtn.setRefreshText(getString(stringId));
	}
}
