/*
 * Shows the wish list page in a web view and reacts to its link clicks, load events and share
 * requests. onCreate builds the views, then either loads the page at once or, when an
 * appointWishId extra is given, opens that wish's detail screen and posts a one-second delayed
 * load through mHandler, which finish cancels. Every load goes through loadWishWebView, which
 * blanks the view and, after a delay, loads the URL or reports a network error.
 * CustomWebViewClient then calls webStart, webViewDidFinish and webViewDidError to switch between
 * the progress bar and the refresh button. Share links add a WishShareFragment, which a back press
 * closes before the activity does, and wishShareWithPlatform sends a saved image through the Umeng
 * share API.
 */
package com.galravia.android.ui.wish;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.fragment.WishShareFragment;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 心愿进入展示页面
 *
 */

public class WishActivity extends BaseActivity implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {
	private CustomWebView mWebView;
	private CustomRefreshButton refreshBtn;
	private ProgressBar mBar;
	private CustomToast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish);
		// The default of 0 means no wish was chosen; any other value, even a negative one, takes
		// the delayed branch.
		int appointWishId = getIntent().getIntExtra("appointWishId",0);
		initView();
		// Must run after initView because it uses rootView, refreshBtn and mBar; false skips the
		// web view's night styling.
		nightModel(false);
		mToast=addToastView(rootView);
		if(appointWishId==0){
			loadWishWebView();
		}else{
			mHandler=new Handler();
			mRunnable=new Runnable() {
				@Override
				public void run() {
					loadWishWebView();
				}
			};
			// The detail activity opens at once, while the list page behind it loads 1000 ms
			// later.
			mHandler.postDelayed(mRunnable,1000);
			startWishDetailActivity(appointWishId);
		}
	}

	/**
	 * mHandler is set only when the delayed load is posted; finish removes that runnable so it
	 * cannot load after closing.
	 */
	private Handler mHandler;
	private Runnable mRunnable;
	@Override
	public void finish() {
		if(mHandler!=null){
			mHandler.removeCallbacks(mRunnable);
			mHandler=null;
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release(); //移动媒体平台登陆清空缓存
		// Exceptions while clearing the web view are swallowed so teardown finishes.
		try {
			if (mWebView != null) {
				Tools.clearWebView(mWebView);
				mWebView=null;
			}
		}catch(Exception e){}
	}

	@Override
	public void initView() {
		mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(false);
		if (!ImmersionBar.hasNavigationBar(this)) {
			mImmersionBar.navigationBarColor(R.color.white);
		}
		mImmersionBar.init();
		rootView = (RelativeLayout) findViewById(R.id.wish_layout);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.wish_closeBtn);
		RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
		// Pushes the close button below the status bar, using the height kept in
		// MainActivity.statusHeight.
		closeParams.topMargin = MainActivity.statusHeight;
		closeBtn.setOnClickListener(this);
		mWebView = (CustomWebView) findViewById(R.id.wish_webView);
		// Returning true consumes every long press, so the web view's own long-press handling
		// never runs.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebView.setWebViewClient(new CustomWebViewClient(this));
		refreshBtn = (CustomRefreshButton) findViewById(R.id.wish_refreshBtn);
		refreshBtn.setOnClickListener(this);
		mBar = (ProgressBar) findViewById(R.id.wish_bar);
		refreshBtn.refreshBtnNightModel(mBar);
	}
	
	@Override
	public void nightModel(boolean modeChanged) {
		nightModelUtil.backgroundColor(rootView, R.color.view_bg_d, R.color.view_bg_n);
		refreshBtn.refreshBtnNightModel(mBar);
		if (modeChanged) {
			// The web view is restyled only when the mode really changed.
			mWebView.customWebViewNightModel(nightModelUtil);
		}
	}
	
	@Override
	public void customOnResume(boolean sessionChanged) {
		super.customOnResume(sessionChanged);
		// Reloads on every customOnResume call, whether or not sessionChanged is true.
		loadWishWebView();
	}
	
	public WebView getActivityWebView(){
		return mWebView;
	}
	
	public void loadWishWebView() {
		if (mWebView!=null){
			// Blanking first clears the old page during the Constant.DELAYMILLIS wait.
			mWebView.loadUrl("about:blank");
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Rechecked because onDestroy may have nulled the view during the delay; error
				// code 1 selects the no-internet text.
				if (mWebView!=null){
					Context mContext=getBaseContext();
					if (SystemConfiguration.isNetworkAvailable(mContext)) {
						String webUrl=RequestService.getWebUrlWithAct(mContext, "wishList", null);
						mWebView.loadUrl(webUrl);
						return;
					}
					webViewDidError(null, 1);
				}
			}
		}, Constant.DELAYMILLIS);
	}
	
	/**
	 * 心愿分享
	 * @param platform 分享到的媒体平台
	 * @param saveModelPath 生成图片保存路径
	 * @param errorStr 错误提示信息
	 */
	public void wishShareWithPlatform(final SHARE_MEDIA platform, String saveModelPath, String errorStr){
		rootView.bringChildToFront(mToast);
		// A null errorStr means the image was made; if the file at saveModelPath is missing, the
		// error text is set here and shown as a toast.
		if (errorStr==null){
			File file=new File(saveModelPath);
			if (file.exists()) {
				UMImage thumb = new UMImage(this, file); 
				// Only for WEIXIN is the image also set as its own thumbnail.
				if (platform==SHARE_MEDIA.WEIXIN) {
					thumb.setThumb(thumb);
				}
				ShareAction shareAction=new ShareAction(this).withMedia(thumb).withExtra(thumb)
						.setPlatform(platform).setCallback(wishUMShareListener);
				shareAction.share();
				return;
			}
			errorStr="图片不存在";
		}
		mToast.setToastTitle(errorStr);
	}
	
	/**
	 * 分享回调函数
	 */
	private UMShareListener wishUMShareListener = new UMShareListener() {
		protected Context context = WishActivity.this;
		@Override
		public void onStart(SHARE_MEDIA platform) {
			mToast.setToastTitle("请稍等...");
		}
		@Override
		public void onResult(SHARE_MEDIA platform) {
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// onError updates the toast through runOnUiThread, while onStart updates it directly.
			WishActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mToast.setToastTitle(context.getString(R.string.shareFail));
				}
			});
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};
	
	/**
	 * 打开 WishDetailActivity
	 * @param wishId
	 */
	private void startWishDetailActivity(int wishId) {
		Intent mIntent = new Intent(this, WishDetailActivity.class);
		mIntent.putExtra("wishId",wishId);
		startActivity(mIntent);
	}

	/**
	 * 点击事件：关闭或刷新
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wish_closeBtn:
				finish();
				break;
			case R.id.wish_refreshBtn:
				loadWishWebView();
				break;
		}
	}
	
	/**
	 * 栏目对应的详情页调用接口
	 */
	public boolean enterLinkView(boolean isClick, String linkUrl) {
		// The share branch needs both a click and "act=wishShare&" in the URL. Each branch scans
		// the &-separated parts for "wish_id=" and substring(8) drops that 8-character prefix, so
		// "act=wishShare&wish_id=42" yields 42; a non-numeric id throws NumberFormatException.
		if (linkUrl.contains("act=wishShare&") && isClick) {
			if (SystemConfiguration.isNetworkAvailable(this)) { //无网弹窗
				int wishId=0; //心愿ID
				for (String activeId:linkUrl.split("&")) {
					if (activeId.startsWith("wish_id=")) {
						wishId=Integer.parseInt(activeId.substring(8));
						break;
					}
				}
				if (wishId>0) {
					FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
					WishShareFragment wishShareFragment = new WishShareFragment();
					Bundle mBundle = new Bundle();
					mBundle.putInt("wishId", wishId);
					wishShareFragment.setArguments(mBundle);
					mTransaction.add(R.id.wish_layout, wishShareFragment, "wishShareFragment");
					// commitAllowingStateLoss lets the add go through even after state is saved,
					// though the fragment may be lost on restore.
					mTransaction.commitAllowingStateLoss();
				}else{
					// A missing or zero wish_id shows the share-failure toast.
					mToast.setToastTitle(getString(R.string.shareFail));
				}
			}else{
				mToast.setToastTitle(getString(R.string.volley_error_internet));
			}
		}else if (linkUrl.contains("act=wishDetail&") && isClick) {
			int wishId=0; //心愿ID
			for (String activeId : linkUrl.split("&")) {
				if (activeId.startsWith("wish_id=")) {
					wishId = Integer.parseInt(activeId.substring(8));
					break;
				}
			}
			// A detail link without a positive id does nothing, while non-click events and all
			// other URLs go to StartActivity.
			if (wishId>0) {
				startWishDetailActivity(wishId);
			}
		} else {
			StartActivity.startSomeOneActivity(this, linkUrl, false, true);
		}
		// Always reports the link as handled.
		return true;
	}
	
	@Override
	public void webStart(String linkUrl) {
		// The visibility checks skip redundant setVisibility calls.
		if (mBar.getVisibility() != View.VISIBLE) {
			mBar.setVisibility(View.VISIBLE);
		}
		if (refreshBtn.getVisibility() != View.GONE) {
			refreshBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void webViewDidFinish(String linkUrl, String webTitle) {
		if (mBar.getVisibility() != View.GONE) {
			mBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void webViewDidError(String description, int errorCode) {
		if (mBar.getVisibility() != View.GONE) {
			mBar.setVisibility(View.GONE);
		}
		String RefreshText=description;
		// Without a description, the error code picks the text: 1 means no internet, 3 uses
		// pastDue, and anything else uses the service error.
		if (description==null) {
			if (errorCode==1) {
				RefreshText=getString(R.string.volley_error_internet);
			}else if (errorCode==3) {
				RefreshText=getString(R.string.volley_error_pastDue);
			}else {
				RefreshText=getString(R.string.volley_error_service);
			}
		}
		refreshBtn.setRefreshText(RefreshText);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to Umeng so share flows that return through another activity can
		// finish.
		UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
	}
	
	/**
	 * 监听back键
	 */
	@Override
	public void onBackPressed() {
		// While the share fragment is attached, back asks it to close with
		// openOrCloseWishShareFragment(false) instead of finishing the activity.
		Fragment mFragment = getFragmentManager().findFragmentByTag("wishShareFragment");
		if (mFragment != null) {
			WishShareFragment wishShareFragment = (WishShareFragment) mFragment;
			wishShareFragment.openOrCloseWishShareFragment(false);
		} else {
			finish();
		}
	}
}
