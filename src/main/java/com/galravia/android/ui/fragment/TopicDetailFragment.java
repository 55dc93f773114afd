/*
 * Shows a topic's detail page in a CustomWebView inside a SuperSwipeRefreshLayout and reports back
 * to its DetailActivity host. The WebView is only found in onCreateView, so the activity must call
 * setTopicVideoFullView, setTopicWebUrl and the other WebView calls after that.
 * setTopicVideoFullView installs the WebView clients, and the client's link taps come back through
 * enterLinkView. That method reads parameters from the link URL, picking the action by topicType,
 * and calls activity methods. Load results go to the activity through webViewDidFinish and
 * webViewDidError. Resume and pause are forwarded to the WebView, which is cleared in onDestroy.
 */
package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galravia.android.R;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.RefreshHeadView;
import com.galravia.android.widget.SuperSwipeRefreshLayout;
import com.galravia.android.widget.custom_webview.CustomWebChromeClient;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *****************************************
 * 功能：话题详情
 *****************************************
 */
public class TopicDetailFragment extends Fragment
	implements CustomWebViewClient.CustomWebViewClientListener {
	
	/**
	 * 关联的详情界面
	 */
	private DetailActivity mActivity;

	/**
	 * WebView
	 */
	private CustomWebView mWebView;

	/**
	 * 刷新控件
	 */
	private SuperSwipeRefreshLayout refreshLayout;
	/**
	 * Footer of the refresh layout; its hint text is set in onPushEnable.
	 */
	private RefreshHeadView footerView;

	/**
	 * 是否可以刷新最后一页
	 */
	private boolean canRefreshPage = false;

	/**
	 * 话题类型(1、2、3)
	 */
	private int topicType = 1;

	@Override
	public void onAttach(Context context) {
		if(PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1115, new Class[]{Context.class}, Void.TYPE).isSupported) {return;}
		super.onAttach(context);
		// The host must be a DetailActivity, or this cast throws ClassCastException.
		this.mActivity = (DetailActivity) context;
	}

	public static ChangeQuickRedirect changeQuickRedirect;
@Nullable
	@Override
public View onCreateView(LayoutInflater inflater,ViewGroup container,
			 Bundle savedInstanceState) {
		PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 1116, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
		if(patchResult.isSupported) {
            return (View) patchResult.result;
        }
View rootView = inflater.inflate(R.layout.fragment_detail,
				container, false);
		refreshLayout = (SuperSwipeRefreshLayout) rootView
				.findViewById(R.id.fragment_detail_refreshLayout);
		// Passes null, so no pull-down handler is set on the layout.
		refreshLayout.setOnPullRefreshListener(null);

		footerView = new RefreshHeadView(mActivity);
		refreshLayout.setFooterView(footerView);
		refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
			public static ChangeQuickRedirect changeQuickRedirect;

			@Override
			public void onLoadMore() {
				if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1130, new Class[0], Void.TYPE).isSupported) {return;}
				if (canRefreshPage) {
					// 刷新最后一页
					topicEvaluateJavascript("Refreashlastpage()");
				}
			}

			@Override
			public void onPushEnable(boolean enable) {
				if (PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1131, new Class[]{boolean.class}, Void.TYPE).isSupported) {return;}
				String str = "";
				if (canRefreshPage) {
					// When the last page cannot be refreshed, the footer text is set to "" and no
					// hint shows.
					str = enable ? "释放刷新页面" : "上拉刷新页面";
				}
				footerView.setText(str);
			}

		});

		mWebView = (CustomWebView) rootView
				.findViewById(R.id.fragment_detail_webView);
		return rootView;
	}

	@Override
	public void onResume() {
		if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1117, new Class[0], Void.TYPE).isSupported) {return;}
		super.onResume();
		// webview可视化
		mWebView.onResume();
	}

	@Override
	public void onPause() {
		if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1118, new Class[0], Void.TYPE).isSupported) {return;}
		super.onPause();
		// webview不可视化
		mWebView.onPause();
	}

	@Override
	public void onDestroy() {
		if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1119, new Class[0], Void.TYPE).isSupported) {return;}
		super.onDestroy();
		// 销毁WebView
		try {
			// The WebView is cleared and then set to null so later calls, which check for null, do
			// nothing; any exception during teardown is swallowed.
			if(mWebView != null) {
				Tools.clearWebView(mWebView);
				mWebView = null;
			}
		}
		catch(Exception e) {
		}
	}

	@Override
	public void onDetach() {
		if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1120, new Class[0], Void.TYPE).isSupported) {return;}
		super.onDetach();
		this.mActivity = null;
	}

	/**
	 * 获取话题详情WebView
	 * @return WebView
	 */
	public CustomWebView getTopicDetailWebView() {
		// Null before onCreateView runs and after onDestroy.
		return mWebView;
	}
	
	/**
	 * 设置话题类型(1、2、3)
	 * @param topicType
	 */
	public void setTopicType(int topicType) {
		this.topicType = topicType;
	}

	/**
	 * 设置视频全屏控件
	 * @param videoFullView
	 * @return void
	 */
	public void setTopicVideoFullView(FrameLayout videoFullView) {
		if(PatchProxy.proxy(new Object[]{videoFullView}, this, changeQuickRedirect, false, 1121, new Class[]{FrameLayout.class}, Void.TYPE).isSupported) {return;}
		// The client reports link taps, finished loads and errors back to this fragment through
		// the listener interface.
		mWebView.setWebViewClient(new CustomWebViewClient(false, this));
		mWebView.setWebChromeClient(new CustomWebChromeClient(mWebView, videoFullView) {
			public static ChangeQuickRedirect changeQuickRedirect;

			@Override
			public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {
				PatchProxyResult alertResult = PatchProxy.proxy(new Object[]{view, url, message, result}, this, changeQuickRedirect, false, 1132, new Class[]{WebView.class, String.class, String.class, JsResult.class}, Boolean.TYPE);
				if (alertResult.isSupported) {
					return (Boolean) alertResult.result;
				}
				// 不显示弹窗
				result.cancel();
				return true;
			}

		});
	}

	/**
	 * 改变话题详情字体大小或夜间模式
	 * @param changeFontSize
	 * @return void
	 */
	public void changeTopicStyle(boolean changeFontSize, boolean changeNightModel){
		if(PatchProxy.proxy(new Object[]{new Byte(changeFontSize ? (byte) 1 : (byte) 0), new Byte(changeNightModel ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1122, new Class[]{boolean.class, boolean.class}, Void.TYPE).isSupported) {return;}
		if (mActivity != null && mWebView != null) {
			// Font setting 1 maps to sizeS, 3 to sizeL and any other value, such as 2, to sizeM;
			// night mode is applied only when changeFontSize is false.
			if (changeFontSize) {
				String jsStr = "change.sizeM()";
				ConfigurationManager cManager = new ConfigurationManager(
						mActivity);
				int fontSize = cManager.fontSize();
				if (fontSize == 1) {
					jsStr = "change.sizeS()";
				} else if (fontSize == 3) {
					jsStr = "change.sizeL()";
				}
				mWebView.evaluateJavascript(jsStr, null);
			} else {
				mWebView.setCustomWebNightModel(changeNightModel);
			}
		}
	}

	/**
	 * 执行WebView的脚本
	 * @param script
	 * @return void
	 */
	public void topicEvaluateJavascript(String script){
		if(PatchProxy.proxy(new Object[]{script}, this, changeQuickRedirect, false, 1123, new Class[]{String.class}, Void.TYPE).isSupported) {return;}
		if (mWebView != null) {
			mWebView.evaluateJavascript(script, null);
		}
	}

	/**
	 * 滚动到顶部显示
	 * @return void
	 */
	public void detailScrollToTop(){
		if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1124, new Class[0], Void.TYPE).isSupported) {return;}
		// new Handler() binds to the calling thread's Looper, so this must be called on a Looper
		// thread; the scroll runs 200 ms later if the WebView still exists.
		new Handler().postDelayed(new Runnable() {
			public static ChangeQuickRedirect changeQuickRedirect;

			@Override
			public void run() {
				if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1133, new Class[0], Void.TYPE).isSupported) {return;}
				if (mWebView != null) {
					mWebView.setScrollY(0);
				}
			}
		}, 200);
	}

	/**
	 * 设置话题加载网址
	 * @param webUrl
	 * @return void
	 */
	public void setTopicWebUrl(String webUrl){
		if(PatchProxy.proxy(new Object[]{webUrl}, this, changeQuickRedirect, false, 1125, new Class[]{String.class}, Void.TYPE).isSupported) {return;}
		if (mWebView != null) {
			if (mWebView.getVisibility() != View.VISIBLE) {
				mWebView.setVisibility(View.VISIBLE);
			}
			// "about:blank" loads with no network check; webUrl must not be null or equals throws.
			if (webUrl.equals("about:blank")) {
				mWebView.loadUrl(webUrl);
			} else if (mActivity != null) {
				if (SystemConfiguration.isNetworkAvailable(mActivity)) {
					// 网页加载
					mWebView.loadUrl(webUrl);
				} else {
					// With no network, the page is not loaded and the activity gets the error text
					// for type 1.
					webViewDidError(null,
							1);
				}
			}
		}
	}

	/**
	 * 设置是否可以刷新最后一页
	 * @param canRefreshPage
	 * @return void
	 */
	public void setTopicCanRefreshState(boolean canRefreshPage){
		if(PatchProxy.proxy(new Object[]{new Byte(canRefreshPage ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1126, new Class[]{boolean.class}, Void.TYPE).isSupported) {return;}
		this.canRefreshPage = canRefreshPage;
		// Passes the opposite of canRefreshPage to the layout's load-more setting.
		refreshLayout.setLoadMore(canRefreshPage ? false : true);
	}

	@Override
	public boolean enterLinkView(boolean click, String url) {
		PatchProxyResult linkResult = PatchProxy.proxy(new Object[]{new Byte(click ? (byte) 1 : (byte) 0), url}, this, changeQuickRedirect, false, 1127, new Class[]{boolean.class, String.class}, Boolean.TYPE);
		if(linkResult.isSupported) {
			return (Boolean) linkResult.result;
		}
		// Each action needs click to be true and the first matching branch wins. For
		// "act=NowPageNum&PageNum=3&PageTotal=10", substring(8) and substring(10) drop the key
		// names, and setAppointPage(3, 10) is called.
		if (topicType == 1 && url.contains("act=NowPageNum&") && click) {
			int selectPage = 0, countPage = 0;
			try {
				String nUrl = URLDecoder.decode(url);
				String[] pArr = nUrl.split("&");
				for (String tmp : pArr) {
					if (tmp.startsWith("PageNum=")) {
						String pStr = tmp.substring(8);
						selectPage = Integer.parseInt(pStr);
					} else if (tmp.startsWith("PageTotal=")) {
						String tStr = tmp.substring(10);
						countPage = Integer.parseInt(tStr);
					}
				}
			} catch (Exception e) {
			}
			// If parsing failed, both values stay 0 and no page change happens; pages beyond the
			// total are also ignored.
			if (selectPage > 0 && selectPage <= countPage) {
				mActivity.setAppointPage(selectPage,
						countPage);
			}
		} else if (topicType == 1 && url.contains("act=JustLook&") && click) {
			int mPosterId = 0;
			// Unlike the page branch, this URL is not decoded and parseInt is outside any try, so
			// a non-numeric poster_id throws; with no poster_id, 0 is passed.
			String[] pArr = url.split("&");
			for (String tmp : pArr) {
				if (tmp.startsWith("poster_id=")) {
					String pStr = tmp.substring(10);
					mPosterId = Integer.parseInt(pStr);
					break;
				}
			}
			mActivity.manageLookAll(mPosterId);
		} else if (topicType == 2 && url.contains("act=myContacts&") && click) {
			mActivity.detailInviteUsers();
		} else if (topicType == 3 && url.contains("act=editTale&") && click) {
			// Builds the same kind of map the fallback path passes on, with act "editStory" and
			// the parsed post_id, or 0 if it is absent.
			int postId = 0;
			String[] pArr = url.split("&");
			for (String tmp : pArr) {
				if (tmp.startsWith("post_id=")) {
					String pStr = tmp.substring(8);
					postId = Integer.parseInt(pStr);
					break;
				}
			}
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("act", "editStory");
			mMap.put("postId", postId);
			mActivity.detailJudgeReplyAuth(mMap);
		} else if (url.contains("act=SubmitShield&") && click) {
			int mPosterId=0;
			// Stays "?" when the URL has no ReduceNum parameter; ReplierId defaults to 0.
			String goldConsumeStr = "?";
			String[] pArr = url.split("&");
			for (String tmp : pArr) {
				if (tmp.startsWith("ReplierId=")) {
					String pStr = tmp.substring(10);
					mPosterId=Integer.parseInt(pStr);
				} else if (tmp.startsWith("ReduceNum=")) {
					goldConsumeStr = tmp.substring(10);
				}
			}
			mActivity.detailShieldUser(mPosterId, goldConsumeStr);
		} else {
			// Any other URL is handed to startSomeOneActivity, which must return a non-null map.
			// Only "quote" or "edit" results go on to detailJudgeReplyAuth.
			final Map<String, Object> returnMap = StartActivity
					.startSomeOneActivity(mActivity, url, false, true);
			String actStr = (String) returnMap.get("act");
			if (actStr != null && (actStr.equals("quote") || actStr.equals("edit"))) {
				// An edit waits 150 ms and a quote waits 500 ms before the reply check runs.
				int delay = 150;
				if (actStr.equals("quote")) {
					delay = 500;
				}
				new Handler().postDelayed(new Runnable() {
					public static ChangeQuickRedirect changeQuickRedirect;

					@Override
					public void run() {
						if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1134, new Class[0], Void.TYPE).isSupported) {
							return;
						}
						// The fragment may have been detached during the delay, so mActivity is
						// checked again.
						if (mActivity != null) {
							mActivity.detailJudgeReplyAuth(returnMap);
						}
					}
				}, delay);
			}
		}
		// Every URL that reaches the body returns true, whether or not a branch acted on it.
		return true;
	}
@Override
public void webStart(String startUrl) {
}

	@Override
	public void webViewDidFinish(String finishUrl, String finishTitle) {
		if(PatchProxy.proxy(new Object[]{finishUrl, finishTitle}, this, changeQuickRedirect, false, 1128, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {return;}
		// Relies on mActivity being set; a callback after onDetach would throw.
		mActivity.topicInfoSuccess();
	}

	@Override
	public void webViewDidError(String errorDescription, int type) {
		if(PatchProxy.proxy(new Object[]{errorDescription, type}, this, changeQuickRedirect, false, 1129, new Class[]{String.class, int.class}, Void.TYPE).isSupported) {return;}
		// A null description is replaced by a message chosen by type: 1 for the internet error, 3
		// for the past-due error and any other value for the service error.
		String text = errorDescription;
		if (text == null) {
			if (type == 1) {
				text = getString(R.string.volley_error_internet);
			} else if (type == 3) {
				text = getString(R.string.volley_error_pastDue);
			} else {
				text = getString(R.string.volley_error_service);
			}
		}
		mActivity.topicInfoFail(text);
	}

}
