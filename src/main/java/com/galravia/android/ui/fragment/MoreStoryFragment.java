/*
 * Shows a slide-up panel with a story count label and a web page listing the stories for one talk
 * id. The fragment is built from an arguments bundle, and its panel slides in once the activity
 * exists. The web view client reports load progress back through webStart, webViewDidFinish and
 * webViewDidError, which switch between the progress bar, the refresh button and the web view. The
 * close button slides the panel back down, and the removal is committed only when that animation
 * ends.
 */
package com.galravia.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

public class MoreStoryFragment extends Fragment implements View.OnClickListener,CustomWebViewClient.CustomWebViewClientListener {
	private View rootView;
	private CustomWebView mWebView;
	private CustomRefreshButton refreshBtn;
	private ImageButton closeBtn;
	private ProgressBar mBar;
	private String talkId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more_story, container, false);
		// A clickable root consumes taps on empty areas, so they do not reach the views behind the
		// panel.
		rootView.setClickable(true);
		
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments bundle. talkId is kept for every later
		// load, while storyNum only feeds the label.
		talkId = bundle.getString("talkId");
		int storyNum = bundle.getInt("storyNum");
		
		TextView storyNumTV = (TextView) rootView.findViewById(R.id.fragment_moreStory_tv);
		RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams)storyNumTV.getLayoutParams();
		// Example: if dip2px gives 30 px and MainActivity.statusHeight is 72, the label's top
		// margin becomes 102 px, which keeps it below the status bar area.
		int marginTop = SystemConfiguration.dip2px(getActivity(), 10);
		marginTop += MainActivity.statusHeight;
		textLp.topMargin = marginTop;
		storyNumTV.setText("共" + storyNum + "本");
		
		closeBtn = (ImageButton) rootView.findViewById(R.id.fragment_moreStory_btn);
		closeBtn.setOnClickListener(this);
		
		mWebView = (CustomWebView) rootView.findViewById(R.id.fragment_moreStory_webView);
		// Returning true consumes long presses, so the web view's own long-press handling never
		// runs.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// Passing this as the listener routes link, start, finish and error callbacks back to the
		// methods below.
		mWebView.setWebViewClient(new CustomWebViewClient(false,this));
		
		refreshBtn = (CustomRefreshButton) rootView.findViewById(R.id.fragment_moreStory_refreshBtn);
		refreshBtn.setOnClickListener(this);
		
		mBar = (ProgressBar) rootView.findViewById(R.id.fragment_moreStory_progressBar);
		refreshBtn.refreshBtnNightModel(mBar);
		
		return rootView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The panel starts sliding in before the page request goes out. The web view stays
		// invisible until the page finishes loading.
		moreStoryTranslateAnimation(true);
		loadMoreStoryWebView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mWebView != null) {
				Tools.clearWebView(mWebView);
				// Nulling the field turns any later loadMoreStoryWebView call into a no-op.
				mWebView = null;
			}
		} catch (Exception e) {
		}
	}
	
	private void loadMoreStoryWebView () {
		Activity activity = MoreStoryFragment.this.getActivity();
		// Does nothing once the fragment is detached or the web view has been destroyed.
		if (activity != null && this.mWebView != null) {
			if (SystemConfiguration.isNetworkAvailable(activity)) {
				// Kept hidden until webViewDidFinish shows it, so a partly loaded page is never
				// visible.
				this.mWebView.setVisibility(View.INVISIBLE);
				String url = RequestService.getWebUrlWithAct(activity, "quackPondList", ImmutableMap.of("talkId",talkId));
				this.mWebView.loadUrl(url);
			}else {
				// When offline, the load takes the error path with type 1, which selects the
				// internet error text.
				webViewDidError(null, 1);
			}
		}		
	}
	
	public void moreStoryTranslateAnimation (boolean isEnter) {
		// If the enter or exit animation is still running, the call is ignored, so repeated taps
		// on close cannot restart the slide.
		Animation animation = rootView.getAnimation();
		if (animation != null && !animation.hasEnded()) {
			return;
		}
		// Y is measured in the panel's own height. Entering moves from 1 (one height below) to 0,
		// and exiting moves from 0 to 1. X never changes.
		TranslateAnimation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, isEnter ? 1f : 0f, Animation.RELATIVE_TO_SELF, isEnter ? 0f : 1f);
		animation2.setDuration(250);
		// Keeps the final position after the animation. Without it, the exiting panel would jump
		// back on screen before it is removed.
		animation2.setFillAfter(true);
		rootView.startAnimation(animation2);
		if (!isEnter) {
			closeBtn.setEnabled(false);
			animation2.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The fragment manager may be null if the fragment was detached during the
					// slide. commitAllowingStateLoss lets the removal go through even after state
					// has been saved.
					FragmentManager manager = MoreStoryFragment.this.getFragmentManager();
					if (manager != null) {
						FragmentTransaction transaction = manager.beginTransaction();
						transaction.remove(MoreStoryFragment.this);
						transaction.commitAllowingStateLoss();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.fragment_moreStory_btn) {
			moreStoryTranslateAnimation(false);
		}else if (id == R.id.fragment_moreStory_refreshBtn) {
			loadMoreStoryWebView();
		}
	}

	@Override
	public boolean enterLinkView(boolean isClick, String url) {
		StartActivity.startSomeOneActivity(getActivity(), url, false, true);
		return true;
	}

	@Override
	public void webStart(String url) {
		// The refresh button is hidden while a load is in progress.
		mBar.setVisibility(View.VISIBLE);
		refreshBtn.setVisibility(View.GONE);
	}

	@Override
	public void webViewDidFinish(String url, String title) {
		mBar.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
	}

	@Override
	public void webViewDidError(String details, int type) {
		mBar.setVisibility(View.GONE);
		// A null details value means the message is chosen from type: 1 gives the internet error,
		// 3 the past-due error, and anything else the service error.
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
