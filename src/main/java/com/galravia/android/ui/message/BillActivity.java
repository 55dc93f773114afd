/*
 * Shows one bill as a web page inside a CustomWebView, identified by the "billNum" extra of the
 * starting intent. Each load first blanks the view, then after Constant.DELAYMILLIS either builds
 * a "payBill" URL through RequestService or, with no network, reports an error. The
 * CustomWebViewClient calls back into webStart, webViewDidFinish and webViewDidError, which toggle
 * the progress bar and the refresh button, and tapping the refresh button runs the same load
 * again.
 */
package com.galravia.android.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.setting.FeedbackActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import java.util.Map;

public class BillActivity extends BaseActivity implements CustomWebViewClient.CustomWebViewClientListener{

	/**
	 * Read once in onCreate and passed unchanged into every load; it is null if the intent lacks
	 * the extra.
	 */
	private String billNum;//账单编号
	
	private CustomWebView mWebView;
	private CustomRefreshButton refreshBtn;
	private ProgressBar mBar;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		
		Intent mIntent=getIntent();
		billNum=mIntent.getStringExtra("billNum");
		
		initView();
		
		// Must run after initView because it uses refreshBtn and mBar; passing false leaves the
		// page itself unstyled.
		nightModel(false);
		
		// The first load comes from here; customOnResume reloads it after a session change or a
		// phone verification.
		loadBillWebView();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Nulling the field after cleanup makes any delayed load or scroll still pending see null
		// and do nothing; exceptions from the cleanup are swallowed so teardown continues.
		try{
			if (mWebView!=null) {
				Tools.clearWebView(mWebView);
				mWebView=null;
			}
		}catch (Exception e){}
	}
	/* (non-Javadoc)
	 * @see com.galravia.android.ui.BaseActivity#initView()
	 */
	@Override
	public void initView() {
		super.initView();
		
		titleTv.setText(getString(R.string.bill));
		
		rootView=(RelativeLayout) findViewById(R.id.bill_layout);
		
		setNavStyle(false, false);
		
		mWebView=(CustomWebView) this.findViewById(R.id.bill_webView);
		
		RelativeLayout.LayoutParams webParams=(RelativeLayout.LayoutParams) mWebView.getLayoutParams();
		// Pushes the page down by the navigation bar height so its content starts below the bar.
		webParams.topMargin=MainActivity.navigationHeight;
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			// Returning true consumes every long press, so the WebView itself never receives it.
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebView.setWebViewClient(new CustomWebViewClient(this));
		
		refreshBtn=(CustomRefreshButton) findViewById(R.id.bill_refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadBillWebView();
			}
		});
		mBar=(ProgressBar) findViewById(R.id.bill_bar);
	}
	/* (non-Javadoc)
	 * @see com.galravia.android.ui.BaseActivity#nightModel(boolean)
	 */
	@Override
	public void nightModel(boolean modeChanged) {
		super.nightModel(modeChanged);
		
		refreshBtn.refreshBtnNightModel(mBar);
		
		if (modeChanged) {
			// Only a real mode switch restyles the loaded page; the call from onCreate passes
			// false.
			mWebView.customWebViewNightModel(nightModelUtil);
		}
	}
	/* (non-Javadoc)
	 * @see com.galravia.android.ui.BaseActivity#navigationClickListener()
	 */
	@Override
	public void navigationClickListener() {
		if (mWebView!=null) {
			// Scrolls to the top after 200 ms; the null check is repeated because onDestroy may
			// clear the field during the wait.
			mWebView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mWebView != null) mWebView.setScrollY(0);
				}
			}, 200);
		}
	}
	/* (non-Javadoc)
	 * @see com.galravia.android.ui.BaseActivity#customOnResume(boolean)
	 */
	@Override
	public void customOnResume(boolean sessionChanged) {
		super.customOnResume(sessionChanged);
		
		loadBillWebView();
	}
	@Override
	public WebView getActivityWebView() {
		return mWebView;
	}
	//加载账单
	private void loadBillWebView(){
		
		if (mWebView!=null) {
			// Blanking first hides the previous bill while the delayed load waits.
			mWebView.loadUrl("about:blank");
		}
		
		final Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			
			public void run() {
				if (mWebView!=null) {
					
					// Network state is checked when the delayed task runs, not when the load was
					// requested.
					if (SystemConfiguration.isNetworkAvailable(getBaseContext())) {
						Map<String,Object> infoMap=ImmutableMap.of("billNum",billNum);
						String webUrl=RequestService.getWebUrlWithAct(getBaseContext(), "payBill",infoMap);
						mWebView.loadUrl(webUrl);
					}else {
						webViewDidError(null, 1);
					}
					
				}
			}
		}, Constant.DELAYMILLIS);
	}
	@Override
	public boolean enterLinkView(boolean isClick, String strLink) {
		// A clicked link back to the payBill page is swallowed, so the bill does not open another
		// screen for itself.
		if (strLink.contains("act=payBill&") && isClick) {
			return true;
		}
		
		if (strLink.contains("act=feedBack") && isClick) {//意见反馈
			Intent mIntent=new Intent(BillActivity.this,FeedbackActivity.class);
			startActivity(mIntent);
		}else {
			// Every other link goes to StartActivity, including a feedBack link that was not
			// clicked; all paths return true.
			StartActivity.startSomeOneActivity(this, strLink, false, true);
		}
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
