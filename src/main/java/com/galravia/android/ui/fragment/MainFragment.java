/*
 * Runs the home screen: a tab strip and ViewPager with one MainListFragment page per board, a
 * centred retry button and progress bar, four post buttons, and a wish-wall badge.
 * updateMainFragment empties the shared titleList, fragmentList and listData, which the adapter
 * reads directly. After 300 ms it calls boardService, whose success path fills listData;
 * loadBoardSuccess then builds the pages. selectPosition follows the selected page, and the
 * accessors and post buttons read it to pick the board. The wish request starts in onStart and
 * retries after 2 s on network or timeout errors, and onStop cancels both the request and any
 * pending retry.
 */
package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.gyf.immersionbar.ImmersionBar;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.viewpage.MainAdapter;
import com.galravia.android.model.BoardModel;
import com.galravia.android.model.WishModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.wish.WishActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CircleProgress;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomTabLayout;
import com.galravia.android.widget.custom_webview.NestedScrollWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the pager's page listener to keep selectPosition current, as the click listener for the
 * theme, refresh and wish views, and as the MainListFragmentListener through which child lists
 * show or hide the bottom bar.
 */
public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, MainListFragment.MainListFragmentListener {
	
	private View rootView, wishBg;
	private ProgressBar mBar;
	private CustomRefreshButton refreshBtn;
	private ViewPager mViewPage;
	private CustomTabLayout tabLayout;
	private RelativeLayout bottomRl, wishRl;
	/**
	 * titleList, fragmentList and listData are index-aligned: entry i of each belongs to the same
	 * board page, and all three are cleared and refilled together.
	 */
	private List<String> titleList;
	private List<MainListFragment> fragmentList;
	private MainAdapter mAdapter;
	private MainActivity mainActivity;
	private CustomRequest themeRequest, wishRequest;
	private List<BoardModel> listData;
	private WishModel wishModel;
	private Handler mHandler;
	private Runnable mRunnable;
	/**
	 * themeId 0 selects the default home board list; selectedBoardId 0 means no board was asked to
	 * be preselected.
	 */
	private int themeId, selectedBoardId, selectPosition;
	private boolean bottomVisible;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a MainActivity; any other context fails this cast with a
		// ClassCastException.
		mainActivity = (MainActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A reported status bar height of 0 falls back to 24dp; otherwise 4dp is added. For
		// example, 72px at density 3 becomes 84px, and with a nav_height of 144px navigationHeight
		// becomes 228px.
		int status_height = ImmersionBar.getStatusBarHeight(this);
		if(status_height == 0){
			status_height = SystemConfiguration.dip2px(mainActivity, 24);
		}else{
			status_height = status_height + SystemConfiguration.dip2px(mainActivity, 4);
		}
		// These static values are written before onCreateView, which reads navigationHeight to
		// place the refresh button and the progress bar.
		MainActivity.statusHeight = status_height;
		int nav_height = (int)getResources().getDimension(R.dimen.nav_height);
		int height = status_height + nav_height;
		MainActivity.navigationHeight = height;
		titleList = new ArrayList<>();
		fragmentList = new ArrayList<>();
		themeId = 0;
		selectedBoardId = 0;
		listData = new ArrayList<>();
		selectPosition = 0;
		bottomVisible = true;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater mInflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = mInflater.inflate(R.layout.fragment_main, container, false);
		ImageButton themeIv = (ImageButton) rootView.findViewById(R.id.fragment_main_theme);
		themeIv.setOnClickListener(this);
		mViewPage = (ViewPager) rootView.findViewById(R.id.fragment_main_vp);
		mViewPage.addOnPageChangeListener(this);
		// Keeps two pages on each side of the current one alive, so neighbouring board lists are
		// not rebuilt on every swipe.
		mViewPage.setOffscreenPageLimit(2);
		// The adapter holds the same list objects as this fragment, so clearing or filling them
		// and then calling notifyDataSetChanged is how the pager's pages change.
		mAdapter = new MainAdapter(mainActivity.getFragmentManager(), titleList, fragmentList);
		mViewPage.setAdapter(mAdapter);
		tabLayout = (CustomTabLayout) rootView.findViewById(R.id.fragment_main_tab);
		tabLayout.setupWithViewPager(mViewPage);
		refreshBtn = (CustomRefreshButton) rootView.findViewById(R.id.fragment_main_refreshBtn);
		refreshBtn.setOnClickListener(this);
		int screen_height = SystemConfiguration.getScreenHeight(mainActivity);
		float center = 0.5f * screen_height;
		RelativeLayout.LayoutParams refreshP = (RelativeLayout.LayoutParams) refreshBtn.getLayoutParams();
		float refresh_height = getResources().getDimension(R.dimen.refreshBtn_height);
		// Centres the button on the screen even though its margin is measured below the nav bar.
		// With a 1920px screen, navigationHeight 228 and a 120px button: 960 - 228 - 60 = 672px.
		float refresh_top = center - MainActivity.navigationHeight - 0.5f * refresh_height;
		refreshP.topMargin = (int) refresh_top;
		mBar = (ProgressBar) rootView.findViewById(R.id.fragment_main_bar);
		RelativeLayout.LayoutParams barP = (RelativeLayout.LayoutParams) mBar.getLayoutParams();
		// With the same numbers the bar sits at 960 - 1.5 * 228 = 618px.
		float bar_top = center - 1.5f * MainActivity.navigationHeight;
		barP.topMargin = (int) bar_top;
		bottomRl = (RelativeLayout) rootView.findViewById(R.id.fragment_main_bottom);

		wishRl = (RelativeLayout) rootView.findViewById(R.id.fragment_main_wishRl);
		wishRl.setOnClickListener(this);
		wishBg = rootView.findViewById(R.id.fragment_main_wishBg);

		RelativeLayout postRl = (RelativeLayout) rootView.findViewById(R.id.fragment_main_postRl);
		int screen_width = SystemConfiguration.getScreenWidth(mainActivity);
		int post_width = screen_width - SystemConfiguration.dip2px(mainActivity, 94);
		int button_width = SystemConfiguration.dip2px(mainActivity, 55);
		int align_end_point = SystemConfiguration.dip2px(mainActivity, 12);
		// The post row is the screen width minus 94dp. It holds four 55dp buttons with a 12dp edge
		// on each side, and the rest is split into three equal gaps. At 1080px and density 3:
		// post_width 798, buttons 165, edges 36, gap (798 - 660 - 72) / 3 = 22.
		int average_width = (post_width - 4 * button_width - align_end_point * 2)/3;
		float size_11 = getResources().getDimension(R.dimen.textSize_11);
		// setTextSize reads its argument as scaled pixels, so the pixel dimension is converted
		// back to a density-independent number first.
		int px = SystemConfiguration.px2dip(mainActivity, size_11);
		for (int i = 0; i < 4; i++) {
			Button mButton = new Button(mainActivity);
			mButton.setBackgroundColor(Color.TRANSPARENT); //换背景色
			mButton.setTextSize(px);
			mButton.setTextAppearance(mainActivity, 0);
			mButton.setGravity(Gravity.CENTER);
			mButton.setPadding(0, 0, 0, 0);
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the type code passed to startPostTopicActivity. The board stays
					// null when no boards are loaded or selectPosition is out of range.
					int myTag = (int) v.getTag();
					BoardModel mBoardModel = null;
					if(listData.size() > selectPosition){
						mBoardModel = listData.get(selectPosition);
					}
					mainActivity.startPostTopicActivity(mBoardModel, myTag);
				}
			});
			int myTag, res;
			String html;
			// Each of the four positions gets a fixed tag, icon and label, in the order 5, 2, 3, 1
			// from left to right.
			if (i == 0){
				myTag = 5;
				res = R.mipmap.main_debate;
				html = "站队";
			} else if (i == 1) {
				myTag = 2;
				res = R.mipmap.main_quiz;
				html = "提问";
			} else if (i == 2) {
				myTag = 3;
				res = R.mipmap.main_story;
				html = "写故事";
			} else{
				myTag = 1;
				res = R.mipmap.main_topic;
				html = "发帖";
			}
			mButton.setTag(myTag);
			Drawable mDrawable = getResources().getDrawable(res);
			// setCompoundDrawables uses the drawable's existing bounds, so they must be set here
			// or the icon would not show at its intrinsic size.
			mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
			mButton.setCompoundDrawables(null, mDrawable, null, null);
			mButton.setText(html);
			RelativeLayout.LayoutParams pP = new RelativeLayout.LayoutParams(button_width, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Button i starts at the edge plus i full gap-plus-button steps; with the numbers
			// above the left margins are 36, 223, 410 and 597px.
			int left = align_end_point + i * (average_width + button_width);
			pP.leftMargin = left;
			postRl.addView(mButton, pP);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NightModelUtil util = NightModelUtil.getInstance();
		// Applies the current day or night colours to this fragment's own views only.
		// isRefreshList is false because the list pages are not built yet.
		mainFragmentNightModel(util, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The wish badge is requested again every time the fragment becomes visible.
		wishInfoService();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the in-flight wish request, then removes any pending retry. mHandler and
		// mRunnable are nulled so reloadWishInfoService builds fresh ones after the next start.
		Tools.cancelRequest(wishRequest);
		if(mHandler != null){
			mHandler.removeCallbacks(mRunnable);
			mHandler = null;
			mRunnable = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Tools.cancelRequest(themeRequest);
		mainActivity = null;
	}

	/**
	 * Sets day or night colours on the background, top bar, theme icon, shadow scrim, tab text,
	 * refresh controls, wish badge and post buttons. With isRefreshList true it also bolds the tab
	 * titles and passes the mode to every list page.
	 */
	public void mainFragmentNightModel(NightModelUtil util, boolean isRefreshList){
		util.backgroundColor(rootView, R.color.item_press_d, R.color.item_normal_n);
		RelativeLayout topRl = (RelativeLayout) rootView.findViewById(R.id.fragment_main_top);
		util.backgroundColor(topRl, R.color.white, R.color.nav_bg_n);
		View shadow_v = rootView.findViewById(R.id.fragment_main_shadow);
		ImageButton themeIv = (ImageButton) rootView.findViewById(R.id.fragment_main_theme);
		util.backgroundDrawable(themeIv, R.mipmap.main_theme_d, R.mipmap.main_theme_n);
		boolean isNightModel = util.isNightModel();
		int startColor, selectedColor, btn_res;
		if(isNightModel) {
			startColor = Color.rgb(36, 36, 36);
			selectedColor = Color.rgb(204, 204, 204);
			btn_res = R.color.color_c;
		} else {
			startColor = Color.WHITE;
			selectedColor = Color.rgb(51, 51, 51);
			btn_res = R.color.color_3;
		}
		// The shadow strip gets a cubic gradient scrim that starts from the top bar's colour.
		Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(startColor, 0, 5);
		shadow_v.setBackgroundDrawable(mDrawable);
		int normalColor = Color.rgb(153, 153, 153);
		tabLayout.setTabTextColors(normalColor, selectedColor);
		refreshBtn.refreshBtnNightModel(mBar);
		util.backgroundDrawable(wishBg, R.drawable.shape_main_wish_d, R.drawable.shape_main_wish_n);
		RelativeLayout postRl = (RelativeLayout) rootView.findViewById(R.id.fragment_main_postRl);
		util.backgroundDrawable(postRl, R.drawable.shape_main_post_d, R.drawable.shape_main_post_n);
		for (int i = 0; i < postRl.getChildCount(); i++) {
			View mView = postRl.getChildAt(i);
			if(mView instanceof Button){
				((Button)mView).setTextColor(getResources().getColor(btn_res));
			}
		}
		if(isRefreshList){
			// Walks the tab layout's child views on the assumption that each tab is a LinearLayout
			// with its title at index 1. Any cast or index failure is swallowed and the titles
			// keep their normal weight.
			try {
				//设置Tab文字加粗显示
				LinearLayout mView = (LinearLayout) tabLayout.getChildAt(0);
				for (int i = 0; i < mView.getChildCount(); i++) {
					LinearLayout nsView = (LinearLayout) mView.getChildAt(i);
					TextView mTv = (TextView) nsView.getChildAt(1);
					mTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}
			} catch (Exception e) {
			}
			for (int i = 0; i < fragmentList.size(); i++) {
				MainListFragment mFragment = fragmentList.get(i);
				mFragment.mainListNightModel(isNightModel);
			}
		}
	}

	public int getThemeId(){
		return themeId;
	}

	/**
	 * 版块管理结束: position 为点击的版块页, -1 表示版块已保存, 重新加载
	 */
	public void manageBoardResult(int position) {
		// -1 reloads the current theme. Only themeId is passed, so no board is preselected
		// afterwards.
		if (position == -1) {
			updateMainFragment(new int[]{themeId});
		} else {
			mViewPage.setCurrentItem(position);
		}
	}

	/**
	 * Returns null while listData is empty, for example during a reload, or when selectPosition
	 * lies past its end.
	 */
	public BoardModel currentBoardModel(){
		int size = listData.size();
		BoardModel mBoardModel = null;
		if(size != 0 && size > selectPosition){
			mBoardModel = listData.get(selectPosition);
		}
		return mBoardModel;
	}

	public MainListFragment getMainListFragment() {
		MainListFragment mFragment = null;
		if(fragmentList.size() > selectPosition){
			mFragment = fragmentList.get(selectPosition);
		}
		return mFragment;
	}

	/**
	 * Returns null when there is no page at selectPosition; otherwise it returns whatever web view
	 * that page holds.
	 */
	public NestedScrollWebView getMainWebView() {
		NestedScrollWebView wv_v = null;
		if(fragmentList.size() > selectPosition){
			MainListFragment mFragment = fragmentList.get(selectPosition);
			wv_v = mFragment.getMainListWebView();
		}
		return wv_v;
	}

	public void refreshMainList(boolean isRetry) {
		for (int i = 0; i < fragmentList.size(); i++) {
			MainListFragment mFragment = fragmentList.get(i);
			mFragment.refreshMainList(isRetry);
		}
	}

	/**
	 * ids[0] is the theme to load, and an optional ids[1] is the board id to preselect once the
	 * list arrives. selectPosition is not reset here; it changes only through onPageSelected or a
	 * matching board in loadBoardSuccess.
	 */
	public void updateMainFragment(int[] ids) {
		// Drops queued requests tagged main_queue, the tag boardService uses, so a late reply
		// cannot add boards to the lists cleared below.
		CustomApplication.getInstance().cancelPendingRequests("main_queue");
		if(mViewPage.getCurrentItem() != 0){
			mViewPage.setCurrentItem(0);
		}
		if (refreshBtn.getVisibility() != View.INVISIBLE) {
			refreshBtn.setVisibility(View.INVISIBLE);
		}
		if (mBar.getVisibility() != View.INVISIBLE) {
			mBar.setVisibility(View.INVISIBLE);
		}
		themeId = ids[0]; // ids[0] 必为 themeId
		selectedBoardId = 0;
		if(ids.length > 1){
			selectedBoardId = ids[1];
		}
		titleList.clear();
		fragmentList.clear();
		listData.clear();
		// Notifies the adapter right after clearing so the pager drops the old pages before new
		// ones arrive.
		mAdapter.notifyDataSetChanged();
		Tools.cancelRequest(themeRequest);
		// The board request is sent 300 ms after the reset, not at once.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				boardService();
			}
		}, 300);
	}

	/**********************************
	 * //获取首页或某个主题的头版列表
	 ***********************************/
	private void boardService() {
		// Shows the progress bar for the whole request; both the success and the failure paths
		// hide it again.
		mBar.setVisibility(View.VISIBLE);
		RequestService mService = new RequestService(mainActivity);
		Map<String, String> paramsMap;
		// themeId 0 requests the default home boards, and any other value requests that theme's
		// boards. The same test picks the parser in onResponse.
		if(themeId == 0){
			paramsMap = mService.defaultBoardParams();
		} else{
			paramsMap = mService.boardOfThemeParams(themeId);
		}
		themeRequest = new CustomRequest(
				"https://m.forum.example/newService/interface.php?",// 请求路径
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject mJson) {
						boolean isCorrect = ParseJsonData.parseResultCode(mJson);
						if (isCorrect) {
							List<BoardModel> returnList;
							if(themeId == 0) {
								returnList = ParseJsonData.parseDefaultData(mainActivity, mJson);
							} else {
								returnList = ParseJsonData.parseBoardOfThemeData(mJson, themeId);
							}
							// A valid reply with no boards is treated as a failure with the
							// generic service message.
							if (returnList.size() != 0) {
								listData.addAll(returnList);
								loadBoardSuccess();
							}else{
								String msg = getString(R.string.volley_error_service);
								mainFragmentLoadFail(msg);
							}
						} else {
							// An empty message becomes the generic text. SESSIONHASH_NOT_EXIST
							// shows the expired-session text and opens the login screen. Any other
							// server text is kept only when noContainChinese returns false;
							// otherwise the generic text is shown.
							String fail = mJson.optString("message");
							String failMessage = fail;
							if(TextUtils.isEmpty(failMessage)){
								failMessage = getString(R.string.volley_error_service);
							} else if("SESSIONHASH_NOT_EXIST".equals(failMessage)){
								failMessage = getString(R.string.volley_error_pastDue);
								StartActivity.startLogInActivity(mainActivity, null);
							} else{
								boolean msg = Tools.noContainChinese(failMessage);
								if(msg){ // true 无中文
									failMessage = getString(R.string.volley_error_service);
								}
							}
							mainFragmentLoadFail(failMessage);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String failMessage = VolleyErrorHelper.failMessage(mainActivity, error);
						mainFragmentLoadFail(failMessage);
					}
				}, paramsMap);
		// Queued under main_queue so that updateMainFragment and onPageSelected can cancel it.
		CustomApplication.getInstance().addRequestQueue(themeRequest, "main_queue");
	}

	/**
	 * Builds one MainListFragment per board, in listData order, with this fragment as its
	 * listener. Type 1 boards receive boardAct. Otherwise boards with id 0 receive isHomeList,
	 * which is true only when themeId is 0.
	 */
	private void loadBoardSuccess() {
		mBar.setVisibility(View.INVISIBLE);
		boolean isHomeList = (themeId == 0);
		for (int i = 0; i < listData.size(); i++) {
			BoardModel mBoardModel = listData.get(i);
			titleList.add(mBoardModel.getBoardName());
			MainListFragment mFragment = new MainListFragment();
			mFragment.setMainListFragmentListener(this);
			Bundle mBundle = new Bundle();
			int boardType = mBoardModel.getBoardType();
			int boardId = mBoardModel.getBoardId();
			mBundle.putInt("boardType", boardType);
			mBundle.putInt("themeId", mBoardModel.getThemeId());
			mBundle.putInt("boardId", boardId);
			if(boardType == 1){
				String boardAct = mBoardModel.getBoardAct();
				mBundle.putString("boardAct", boardAct);
			} else if(boardId == 0){
				mBundle.putBoolean("isHomeList", isHomeList);
			}
			mFragment.setArguments(mBundle);
			fragmentList.add(mFragment);
			// The last matching board wins; with no match selectPosition keeps its old value. For
			// example, selectedBoardId 37 against board ids [0, 12, 37] sets selectPosition to 2.
			if(selectedBoardId != 0 && mBoardModel.getBoardId() == selectedBoardId){ //选中头版
				selectPosition = i;
			}
		}
		mAdapter.notifyDataSetChanged();
		mViewPage.setCurrentItem(selectPosition, true);
		// The tab strip fades in over 100 ms once its new titles are set.
		AlphaAnimation aP = new AlphaAnimation(0.0f, 1.0f);
		aP.setDuration(100);
		tabLayout.startAnimation(aP);
	}

	/**
	 * Passes the message to the refresh button, whose click reruns boardService.
	 */
	private void mainFragmentLoadFail(String fail_string) {
		mBar.setVisibility(View.INVISIBLE);
		refreshBtn.setRefreshText(fail_string);
	}

	/**********************************
	 * //获取心愿墙的剩余天数
	 ***********************************/
	@SuppressWarnings("deprecation")
	public void wishInfoService() {
		// Clears the old model so the progress thread started below draws zero. The badge then
		// stays transparent and unclickable until a new image finishes loading.
		wishModel = null;
		SimpleDraweeView wishIv = (SimpleDraweeView) wishRl.findViewById(R.id.fragment_main_wishIv);
		wishIv.setImageURI("");
		//绘制 心愿墙 的扇形进度条;
		new Thread(new ProgressRunnable()).start();
		wishRl.setAlpha(0);
		wishRl.setClickable(false);
		Tools.cancelRequest(wishRequest);
		RequestService mService = new RequestService(mainActivity);
		Map<String, String> paramsMap = mService.wishStatusParams();
		wishRequest = new CustomRequest(
				"https://m.forum.example/newService/interface.php?",// 请求路径
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject mJson) {
						boolean isCorrect = ParseJsonData.parseResultCode(mJson);
						if (isCorrect) {
							ParseJsonData mData = new ParseJsonData();
							wishModel = mData.parseWishInfo(mJson);
							if(wishModel != null){
								dataSuccess();
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only network and timeout errors schedule a retry. Other errors and
						// invalid replies leave the badge hidden.
						boolean mBool = (error instanceof NetworkError || error instanceof TimeoutError);
						if(mBool){
							reloadWishInfoService();
						}
					}
				}, paramsMap);
		// Queued under IGNORE_QUEUE instead of main_queue, so page changes and theme reloads do
		// not cancel it.
		CustomApplication.getInstance().addRequestQueue(wishRequest, Constant.IGNORE_QUEUE);
	}

	/**
	 * At most one retry is pending at a time, because a non-null mRunnable blocks scheduling. The
	 * runnable clears itself after calling wishInfoService, so a later failure can schedule the
	 * next retry 2000 ms out.
	 */
	private void reloadWishInfoService() {
		if(mHandler == null){
			mHandler = new Handler();
		}
		if(mRunnable == null){
			long delayTimes = 2000;
			mRunnable = new Runnable() {
				@Override
				public void run() {
					wishInfoService();
					mRunnable = null;
				}
			};
			mHandler.postDelayed(mRunnable, delayTimes);
		}
	}

	private void dataSuccess() {
		// A wishId of 0 uses a 24dp top margin and 9dp padding on every side; any other id uses
		// 8dp and no padding. At density 3 these are 72px and 27px.
		int wishHeight = 8;
		int padding = 0;
		if(wishModel.getWishId() == 0){
			wishHeight = 24;
			padding = 9;
		}
		SimpleDraweeView wishIv = (SimpleDraweeView) wishRl.findViewById(R.id.fragment_main_wishIv);
		RelativeLayout.LayoutParams rP = (RelativeLayout.LayoutParams) wishIv.getLayoutParams();
		rP.topMargin = SystemConfiguration.dip2px(mainActivity, wishHeight);
		padding = SystemConfiguration.dip2px(mainActivity, padding);
		wishIv.setPadding(padding, padding, padding, padding);

		//绘制 心愿墙 的扇形进度条;
		new Thread(new ProgressRunnable()).start();

		// Passing the old controller lets Fresco reuse it while loading the new image URL.
		DraweeController mController = Fresco.newDraweeControllerBuilder()
				.setUri(Uri.parse(wishModel.getImgUrl()))
				.setOldController(wishIv.getController())
				.setControllerListener(new BaseControllerListener<ImageInfo>() {
							@Override
							public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
								super.onFinalImageSet(id, imageInfo, animatable);
								// The badge becomes visible and clickable only when the final
								// image arrives with image info.
								if(imageInfo != null){
									wishRl.setAlpha(1);
									wishRl.setClickable(true);
								}
							}
						}).build();
		wishIv.setController(mController);
	}


	/**
	 * Sets the sector to remainDays / maxDays as a float fraction; with no model or a wishId of 0
	 * it is 0. For example, 3 days left of 10 gives 0.3.
	 */
	class ProgressRunnable implements Runnable{
		@Override
		public void run() {
			CircleProgress mView = (CircleProgress) wishRl.findViewById(R.id.fragment_main_wishProgress);
			float angle = 0f;
			if(wishModel != null && wishModel.getWishId() != 0){
				angle = wishModel.getRemainDays();
				angle = angle/wishModel.getMaxDays();
			}
			mView.setProgress(angle); //设置当前进度
		}
	}

	/**
	 * Only the first page of the home list (themeId 0) has remind tips removed.
	 */
	public void removeMainFragmentRemindTips() {
		if(themeId == 0 && !fragmentList.isEmpty()){
			MainListFragment mFragment = fragmentList.get(0);
			mFragment.removeWebViewRemindTips();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored unless the fragment is resumed.
		if(!isResumed()){
			return;
		}
		int myId = v.getId();
		if (myId == R.id.fragment_main_refreshBtn) {
			// The retry button is removed from layout (GONE) while boardService runs, and the
			// progress bar shows in its place.
			refreshBtn.setVisibility(View.GONE);
			boardService();
		} else if (myId == R.id.fragment_main_theme) {
			SelectThemeFragment mFragment = new SelectThemeFragment();
			Bundle mBundle = new Bundle();
			mBundle.putInt("themeId", themeId);
			mFragment.setArguments(mBundle);
			FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
			int resId = R.id.main_layout;
			String my_tag = "SelectThemeFragment";
			// Adds the theme picker over main_layout, passing the current themeId.
			// commitAllowingStateLoss lets the commit go ahead even after the state has been
			// saved.
			mTransaction.add(resId, mFragment, my_tag);
			mTransaction.commitAllowingStateLoss();
		} else if (myId == R.id.fragment_main_wishRl) {
			Intent mIntent = new Intent(mainActivity, WishActivity.class);
			int appointWish = 0;
			if(wishModel != null){
				appointWish = wishModel.getWishId();
			}
			// With no wish loaded, 0 is sent as appointWishId.
			mIntent.putExtra("appointWishId", appointWish);
			startActivity(mIntent);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// selectPosition changes only for positions that exist in listData. Any main_queue
		// requests still pending are dropped when the page changes.
		int size = listData.size();
		if(size > position){
			selectPosition = position;
			CustomApplication.getInstance().cancelPendingRequests("main_queue");
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * A fade plus slide measured in the bar's own height. Showing runs only when the bar is
	 * hidden, and hiding only when it is shown; otherwise both alphas stay 0 and no animation
	 * starts. fillAfter keeps the bar at its final offset and alpha.
	 */
	@Override
	public void setHomeBottomViewState(boolean isShow){
		float startAlpha = 0f;
		float endAlpha = 0f;
		float fromYValue = 0f;
		float toYValue = 0f;
		if(isShow && !bottomVisible){
			bottomVisible = true;
			startAlpha = 0f;
			endAlpha = 1f;

			fromYValue = 1f;
			toYValue = 0f;
		} else if(!isShow && bottomVisible){
			bottomVisible = false;
			startAlpha = 1f;
			endAlpha = 0f;

			fromYValue = 0f;
			toYValue = 1f;
		}

		if(startAlpha != 0f || endAlpha != 0f){
			AnimationSet aniSet = new AnimationSet(true);
			AlphaAnimation alphaAni = new AlphaAnimation(startAlpha, endAlpha);
			aniSet.addAnimation(alphaAni);

			TranslateAnimation TranslateAni = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, fromYValue, TranslateAnimation.RELATIVE_TO_SELF, toYValue);
			aniSet.addAnimation(TranslateAni);

			aniSet.setDuration(300);
			aniSet.setInterpolator(new AccelerateDecelerateInterpolator());
			aniSet.setFillAfter(true);
			bottomRl.startAnimation(aniSet);
		}
	}
}
