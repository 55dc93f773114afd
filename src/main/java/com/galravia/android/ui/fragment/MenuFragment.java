package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.MenuAdAdapter;
import com.galravia.android.adapter.list.MenuFunctionAdapter;
import com.galravia.android.model.AdModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.AttentionActivity;
import com.galravia.android.ui.CollectActivity;
import com.galravia.android.ui.CustomListActivity;
import com.galravia.android.ui.GoldActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.PostListActivity;
import com.galravia.android.ui.message.MessageActivity;
import com.galravia.android.ui.setting.SettingActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.HeaderGridView;
import com.galravia.android.widget.custom_dialog.AvatarDialog;
import com.galravia.android.widget.custom_dialog.SingleButtonDialog;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MenuFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String QueueName = "menu_queue";

    private Runnable mRunnable;
    private int rootWidth, msgCount = 0;
    private Timer msgTimer;
    private TimerTask msgTimerTask;

    private MainActivity mainActivity;
    private RelativeLayout rootLayout;
    private LinearLayout adLayout;
    private SimpleDraweeView avatarBtn;
    private Button nameBtn;
    private CustomToast mToast;

    private Handler mHandler;
    private List<AdModel> adList;

    private MultipartRequest avatarRequest;
    private CustomRequest msgRequest;
    private CustomRequest userInfoRequest;

    @Override
    public void onAttach(Context context) {
        if(!PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1003, new Class[]{Context.class}, Void.TYPE).isSupported){
			super.onAttach(context);
			mainActivity = (MainActivity) context;
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(!PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1004, new Class[]{Bundle.class}, Void.TYPE).isSupported){
			super.onCreate(savedInstanceState);
		}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 1005, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        if (result.isSupported) {
			return (View) result.result;
		}

        View mView = inflater.inflate(R.layout.fragment_menu, container, false);
        rootLayout = (RelativeLayout) mView.findViewById(R.id.menu_layout);
        int mScreenWidth = SystemConfiguration.getScreenWidth(mainActivity);
        // The menu takes three quarters of the screen width, floored: 1080 px gives 810.
        // initMenuView and the ad layout depend on rootWidth, so it must be set before they run.
        rootWidth = (int) Math.floor(mScreenWidth * 0.75);
        rootLayout.getLayoutParams().width = rootWidth;
        initMenuView();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if(!PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1006, new Class[]{Bundle.class}, Void.TYPE).isSupported){
			super.onActivityCreated(savedInstanceState);
			NightModelUtil mNightUtil = NightModelUtil.getInstance();
			menuNightModel(mNightUtil);
			menuRefreshLogInState(mNightUtil);
			menuAdService();
		}
    }

    @Override
    public void onStart() {
        if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1007, new Class[]{}, Void.TYPE).isSupported){
			super.onStart();
			ConfigurationManager cManager = new ConfigurationManager(mainActivity);
			String hash = cManager.getUserSessionHash();
			if (!hash.isEmpty()) {
				// Polling and the profile refresh run only while started and logged in; onStop
				// undoes them.
				myselfInfoService();
				manageMsgTimer(true);
			}
		}
    }

    @Override
    public void onStop() {
        if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1008, new Class[]{}, Void.TYPE).isSupported){
			super.onStop();
			ConfigurationManager cManager = new ConfigurationManager(mainActivity);
			String hash = cManager.getUserSessionHash();
			if (!hash.isEmpty()) {
				manageMsgTimer(false);
				// Cancels only this fragment's queue. The ad request uses a separate queue, so it
				// is not cancelled here.
				CustomApplication.getInstance().cancelPendingRequests(QueueName);
			}
		}
    }

    @Override
    public void onDestroy() {
        if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1009, new Class[]{}, Void.TYPE).isSupported){
			super.onDestroy();
			// Removes any pending ad retry so it cannot fire after the fragment is destroyed.
			if (mHandler != null) {
				mHandler.removeCallbacks(mRunnable);
				mHandler = null;
				mRunnable = null;
			}
		}
    }

    @Override
    public void onDetach() {
        if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1010, new Class[]{}, Void.TYPE).isSupported){
			super.onDetach();
			mainActivity = null;
		}
    }

    private void initMenuView() {
        if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1011, new Class[]{}, Void.TYPE).isSupported){
			View statusView = rootLayout.findViewById(R.id.menu_status_view);
			RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
			statusParams.height = MainActivity.statusHeight;

			avatarBtn = (SimpleDraweeView) rootLayout.findViewById(R.id.menu_header_avatar);
			avatarBtn.setOnClickListener(this);
			nameBtn = (Button) rootLayout.findViewById(R.id.menu_header_name);
			nameBtn.setOnClickListener(this);

			GridView functionGV = (GridView) rootLayout.findViewById(R.id.menu_function_gv);
			functionGV.setOnItemClickListener(this);
			MenuFunctionAdapter mAdapter = new MenuFunctionAdapter(mainActivity);
			functionGV.setAdapter(mAdapter);
			int margin = SystemConfiguration.dip2px(mainActivity, 24f);
			View msgTips = rootLayout.findViewById(R.id.menu_msg_tips);
			RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) msgTips.getLayoutParams();
			// Places the message badge over the first of the function grid's 3 columns. With
			// rootWidth 810 and a 72 px margin, (810 - 144) / 6 + 72 = 183 px.
			msgParams.leftMargin = (rootWidth - margin * 2) / 6 + margin;

			adLayout = (LinearLayout) rootLayout.findViewById(R.id.menu_ad_layout);

			rootLayout.findViewById(R.id.menu_readModelBtn).setOnClickListener(this);
			View shadowView = rootLayout.findViewById(R.id.menu_shadow);
			Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(Color.BLACK, 0, Gravity.BOTTOM);
			shadowView.setBackgroundDrawable(mDrawable);
			mToast = (CustomToast) rootLayout.findViewById(R.id.menu_toast);
			RelativeLayout.LayoutParams toastParams = (RelativeLayout.LayoutParams) mToast.getLayoutParams();
			toastParams.topMargin = (int) (SystemConfiguration.getScreenHeight(mainActivity) * 0.35);
		}
    }

    private void initMenuAdView() {
        if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1012, new Class[]{}, Void.TYPE).isSupported){
			// With no ads the whole ad container is removed from the scroll content and adLayout
			// is nulled; menuNightModel checks for null so it skips the ad views.
			if (adList.isEmpty()) {
				ScrollView mScrollView = (ScrollView) rootLayout.findViewById(R.id.menu_sv);
				View subView = mScrollView.getChildAt(0);
				((LinearLayout) subView).removeView(adLayout);
				adLayout = null;
			} else {
				NightModelUtil mNightUtil = NightModelUtil.getInstance();
				int headerHeight = SystemConfiguration.dip2px(mainActivity, 50f);
				int headerMargin = SystemConfiguration.dip2px(mainActivity, 24f);
				int headerSize = SystemConfiguration.px2dip(mainActivity,
						getResources().getDimension(R.dimen.textSize_small));
				int verticalSpace = SystemConfiguration.dip2px(mainActivity, 10f);
				int shellHeight = headerHeight + verticalSpace
						+ SystemConfiguration.dip2px(mainActivity, 20f);
				// Each of the 4 ad cells is a quarter of the width left after 68 dp of padding and
				// one gap. For example, rootWidth 810 px at density 3 gives (810 - 204 - 30) / 4 =
				// 144 px.
				int mColumnWidth = (rootWidth - SystemConfiguration.dip2px(mainActivity, 68f) - verticalSpace) / 4;

				for (int i = 0; i < adList.size(); i++) {
					AdModel adModel = adList.get(i);
					HeaderGridView mGridView = new HeaderGridView(mainActivity);
					mGridView.setBackgroundColor(Color.TRANSPARENT);
					mGridView.setNumColumns(2);
					mGridView.setVerticalSpacing(verticalSpace);
					mGridView.setHorizontalSpacing(verticalSpace);
					mGridView.setCacheColorHint(Color.TRANSPARENT);
					mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					mGridView.setStretchMode(HeaderGridView.STRETCH_COLUMN_WIDTH);
					mGridView.setOverScrollMode(HeaderGridView.OVER_SCROLL_NEVER);
					mGridView.setVerticalScrollBarEnabled(false);

					Button headerBtn = new Button(mainActivity);
					headerBtn.setHeight(headerHeight);
					headerBtn.setMaxHeight(headerHeight);
					headerBtn.setMinWidth(0);
					headerBtn.setBackgroundColor(Color.TRANSPARENT);
					headerBtn.setTextSize(headerSize);
					headerBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					headerBtn.setText(adModel.getAdTitle());
					headerBtn.setTextAppearance(mainActivity, 0);
					headerBtn.setAllCaps(false);
					headerBtn.setGravity(Gravity.LEFT);
					// Every ad header shares this id, so menuNightModel finds each one by looking
					// inside its own grid.
					headerBtn.setId(R.id.menu_ad_header);
					headerBtn.setPadding(0, headerMargin, 0, 0);
					// The URL is stored in the tag; onClick routes any view without a known id
					// through its String tag.
					headerBtn.setTag(adModel.getAdUrl());
					headerBtn.setOnClickListener(this);
					mNightUtil.textColor(headerBtn, R.color.color_5, R.color.color_9);
					mNightUtil.setCompoundDrawables(headerBtn, R.mipmap.menu_arrow_d, R.mipmap.menu_arrow_n, 5);
					mGridView.addHeaderView(headerBtn);

					List<AdModel> listData = adModel.getExtraInfo();
					// Two columns per grid, so rows are rounded up: 5 items give ceil(2.5) = 3
					// rows.
					double mRow = Math.ceil((float) listData.size() / 2);
					// The grid's height is set explicitly because it sits inside a ScrollView and
					// cannot size itself. Header and spacing come from shellHeight, plus one cell
					// and one gap per row; with shellHeight 240, cell 144, gap 30 and 3 rows that
					// is 240 + 174 * 3 = 762 px.
					double gridViewHeight = shellHeight + (mColumnWidth + verticalSpace) * mRow;
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, (int) gridViewHeight);
					adLayout.addView(mGridView, mParams);
					MenuAdAdapter mAdapter = new MenuAdAdapter(mainActivity, listData, mColumnWidth, mNightUtil);
					mGridView.setAdapter(mAdapter);
					mNightUtil.backgroundDrawable(mGridView, R.drawable.shape_menu_ad_d, R.drawable.shape_menu_ad_n);
				}
			}
		}
    }

    public void menuNightModel(NightModelUtil mNightUtil) {
        if (PatchProxy.proxy(new Object[]{mNightUtil}, this, changeQuickRedirect, false, 1013, new Class[]{NightModelUtil.class}, Void.TYPE).isSupported) {
			return;
		}

        boolean isNightModel = mNightUtil.isNightModel();
        mNightUtil.backgroundColor(rootLayout, R.color.item_normal_d, R.color.item_normal_n);

        View statusView = rootLayout.findViewById(R.id.menu_status_view);
        mNightUtil.backgroundColor(statusView, R.color.liba_blue, R.color.nav_bg_n);

        ScrollView mScrollView = (ScrollView) rootLayout.findViewById(R.id.menu_sv);
        mNightUtil.backgroundColor(mScrollView, R.color.item_press_d, R.color.item_press_n);

        RelativeLayout headerView = (RelativeLayout) rootLayout.findViewById(R.id.menu_headerView);
        mNightUtil.backgroundColor(headerView, R.color.liba_blue, R.color.nav_bg_n);

        GenericDraweeHierarchy mHierarchy = avatarBtn.getHierarchy();
        int resId = isNightModel ? R.mipmap.menu_avatar_icon_n : R.mipmap.menu_avatar_icon_d;
        mHierarchy.setPlaceholderImage(getResources().getDrawable(resId));
        RoundingParams mParams = mHierarchy.getRoundingParams();
        if (mParams != null) {
            ConfigurationManager cManager = new ConfigurationManager(mainActivity);
            // In night mode a logged-out avatar gets a dark grey border; every other case gets the
            // blue border. The hierarchy is only reset when the colour actually changes.
            int borderColor = (isNightModel && (cManager.getUserSessionHash().isEmpty()))
                    ? Color.rgb(42, 42, 42) : Color.rgb(59, 201, 255);
            if (borderColor != mParams.getBorderColor()) {
                mParams.setBorderColor(borderColor);
                mHierarchy.setRoundingParams(mParams);
            }
        }
        mNightUtil.textColor(nameBtn, R.color.white, R.color.color_c);

        TextView followerTv = (TextView) headerView.findViewById(R.id.menu_header_follower);
        mNightUtil.backgroundDrawable(followerTv, R.drawable.shape_corner_menu_follower_d, R.drawable.shape_corner_menu_follower_n);
        mNightUtil.textColor(followerTv, R.color.white, R.color.word_color_n);
        TextView gradeTv = (TextView) headerView.findViewById(R.id.menu_header_grade);
        mNightUtil.backgroundDrawable(gradeTv, R.drawable.shape_corner_menu_grade_d, R.drawable.shape_corner_menu_grade_n);
        mNightUtil.textColor(gradeTv, R.color.white, R.color.word_color_n);

        GridView functionGV = (GridView) rootLayout.findViewById(R.id.menu_function_gv);
        mNightUtil.backgroundDrawable(functionGV, R.drawable.shape_menu_function_d, R.drawable.shape_menu_function_n);
        ((MenuFunctionAdapter) functionGV.getAdapter()).notifyDataSetInvalidated();

        if (adLayout != null) {
            for (int i = 0; i < adLayout.getChildCount(); i++) {
                View mGridView = adLayout.getChildAt(i);
                if (mGridView instanceof HeaderGridView) {
                    Button headerBtn = (Button) mGridView.findViewById(R.id.menu_ad_header);
                    mNightUtil.textColor(headerBtn, R.color.color_5, R.color.color_9);
                    mNightUtil.setCompoundDrawables(headerBtn, R.mipmap.menu_arrow_d, R.mipmap.menu_arrow_n, 5);
                    mNightUtil.backgroundDrawable(mGridView, R.drawable.shape_menu_ad_d, R.drawable.shape_menu_ad_n);
                }
            }
        }

        Button readModelBtn = (Button) rootLayout.findViewById(R.id.menu_readModelBtn);
        mNightUtil.textColor(readModelBtn, R.color.color_3, R.color.color_c);
        String readModelText = isNightModel ? "白天模式" : "夜间模式";
        readModelBtn.setText(readModelText);
        mNightUtil.setCompoundDrawables(readModelBtn, R.mipmap.menu_daynight_icon, R.mipmap.menu_night_icon, 3);
    }

    private void menuAdService() {
        if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1014, new Class[]{}, Void.TYPE).isSupported){
			RequestService mService = new RequestService(mainActivity);
			Map<String, String> paramsMap = mService.menuAdParams();
			CustomRequest request = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					if(!PatchProxy.proxy(new Object[]{jsonObject}, this, changeQuickRedirect, false, 1027, new Class[]{JSONObject.class}, Void.TYPE).isSupported){
						if (ParseJsonData.parseResultCode(jsonObject)) {
							adList = new ParseJsonData().parseMenuAd(jsonObject);
							initMenuAdView();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					if(!PatchProxy.proxy(new Object[]{volleyError}, this, changeQuickRedirect, false, 1028, new Class[]{VolleyError.class}, Void.TYPE).isSupported){
						// Only network and timeout errors are retried; a server or parse error
						// leaves the menu without ads.
						boolean needRetry = (volleyError instanceof NetworkError || volleyError instanceof TimeoutError);
						if (needRetry) {
							reloadMenuAdService();
						}
					}
				}
			}, paramsMap);
			CustomApplication.getInstance().addRequestQueue(request, Constant.IGNORE_QUEUE);
		}
    }

    private void reloadMenuAdService() {
        if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1015, new Class[]{}, Void.TYPE).isSupported){
			// The handler is created lazily on the thread that first needs a retry, which is the
			// Volley main-thread callback.
			if (mHandler == null) {
				mHandler = new Handler();
			}
			// A non-null mRunnable means a retry is already queued, so repeated failures cannot
			// stack retries. The runnable clears itself after running so the next failure can
			// queue another one.
			if (mRunnable == null) {
				mRunnable = new Runnable() {
					@Override
					public void run() {
						if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1029, new Class[]{}, Void.TYPE).isSupported){
							menuAdService();
							mRunnable = null;
						}
					}
				};
				// Retries wait 2000 ms and repeat without limit while the failures are network or
				// timeout errors.
				mHandler.postDelayed(mRunnable, 2000);
			}
		}
    }

    private void initUserAvatar(String avatarUrl) {
        if(!PatchProxy.proxy(new Object[]{avatarUrl}, this, changeQuickRedirect, false, 1016, new Class[]{String.class}, Void.TYPE).isSupported){
			avatarBtn.setImageURI(avatarUrl);
			if (mainActivity != null) {
				SimpleDraweeView menuBtn = mainActivity.getMenuBtn();
				menuBtn.setImageURI(avatarUrl);
			}
		}
    }

    private void initUserName(String userName, String sex) {
        if(!PatchProxy.proxy(new Object[]{userName,sex}, this, changeQuickRedirect, false, 1017, new Class[]{String.class, String.class}, Void.TYPE).isSupported){
			String nameText;
			Drawable drawable = null;
			// A null name means logged out. The leading spaces in the logged-in name leave room in
			// the button's layout, and any sex other than "M" gets the female icon.
			if (userName == null) {
				nameText = getString(R.string.notLogIn);
			} else {
				nameText = "      " + userName;
				if (!TextUtils.isEmpty(sex)) {
					int resId = (sex.equals("M")) ? R.mipmap.menu_male : R.mipmap.menu_female;
					drawable = getResources().getDrawable(resId);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				}
			}
			nameBtn.setText(nameText);
			nameBtn.setCompoundDrawables(null, null, drawable, null);
		}
    }

    private void initUserInfo(int attentionNum, int userGrade) {
        if(!PatchProxy.proxy(new Object[]{attentionNum,userGrade}, this, changeQuickRedirect, false, 1018, new Class[]{int.class, int.class}, Void.TYPE).isSupported){
			TextView followerTv = (TextView) rootLayout.findViewById(R.id.menu_header_follower);
			// Negative numbers hide the label, while zero is still shown.
			if (attentionNum < 0) {
				followerTv.setText("");
				followerTv.setVisibility(View.INVISIBLE);
			} else {
				String attentionNumStr = "粉丝 " + attentionNum;
				followerTv.setText(attentionNumStr);
				followerTv.setVisibility(View.VISIBLE);
			}
			TextView gradeTv = (TextView) rootLayout.findViewById(R.id.menu_header_grade);
			if (userGrade < 0) {
				gradeTv.setText("");
				gradeTv.setVisibility(View.INVISIBLE);
			} else {
				String userGradeStr = "工分 " + userGrade;
				gradeTv.setText(userGradeStr);
				gradeTv.setVisibility(View.VISIBLE);
			}
		}
    }

    public void menuRefreshLogInState(NightModelUtil mNightUtil) {
        if (PatchProxy.proxy(new Object[]{mNightUtil}, this, changeQuickRedirect, false, 1019, new Class[]{NightModelUtil.class}, Void.TYPE).isSupported) {
			return;
		}

        if (mNightUtil == null) {
            mNightUtil = NightModelUtil.getInstance();
        }

        ConfigurationManager cManager = new ConfigurationManager(mainActivity);
        if (mNightUtil.isNightModel()) {
            GenericDraweeHierarchy mHierarchy = avatarBtn.getHierarchy();
            RoundingParams mParams = mHierarchy.getRoundingParams();
            if (mParams != null) {
                int borderColor = (cManager.getUserSessionHash().isEmpty())
                        ? Color.rgb(42, 42, 42) : Color.rgb(59, 201, 255);
                if (borderColor != mParams.getBorderColor()) {
                    mParams.setBorderColor(borderColor);
                    mHierarchy.setRoundingParams(mParams);
                }
            }
        }

        String avatarUrl, userName, sex;
        int attentionNum, userGrade;
        ImageView cameraIv = (ImageView) rootLayout.findViewById(R.id.menu_header_camera);
        // Logging out resets the header, stops polling, clears the badge and cancels this
        // fragment's queued requests. -1 counts hide the follower and grade labels.
        if (cManager.getUserSessionHash().isEmpty()) {
            avatarUrl = "";
            cameraIv.setVisibility(View.GONE);
            userName = null;
            sex = "";
            userGrade = -1;
            attentionNum = -1;
            manageMsgTimer(false);
            refreshMsgCount(0, false, 0);
            CustomApplication.getInstance().cancelPendingRequests(QueueName);
        } else {
            // When logged in, cached values are shown at once; myselfInfoService then refreshes
            // them from the server.
            avatarUrl = cManager.manageUserAvatar(null);
            cameraIv.setVisibility(View.VISIBLE);
            userName = cManager.getUserName();
            sex = cManager.manageUserSex(null);
            attentionNum = cManager.manageAttentionNum(-1);
            userGrade = cManager.manageUserGrade(-1);
            myselfInfoService();
            manageMsgTimer(true);
        }

        initUserAvatar(avatarUrl);
        initUserName(userName, sex);
        initUserInfo(attentionNum, userGrade);
    }

    // allCount of -1 adjusts the current count by count instead of replacing it
    public void refreshMsgCount(int allCount, boolean sub, int count) {
        if (PatchProxy.proxy(new Object[]{allCount, new Byte(sub ? (byte) 1 : (byte) 0), count}, this, changeQuickRedirect, false, 1020, new Class[]{int.class, boolean.class, int.class}, Void.TYPE).isSupported) {
			return;
		}

        // An allCount of -1 means adjust the current count by count, subtracting when sub is true;
        // any other value replaces it. The result is clamped at zero, so a subtraction larger than
        // the current count shows no badge rather than a negative one.
        if (allCount != -1) {
            msgCount = allCount;
        } else {
            msgCount = (sub) ? (msgCount - count) : (msgCount + count);
        }
        msgCount = Math.max(msgCount, 0);

        // The badge is made INVISIBLE rather than GONE so the menu layout keeps its space; the
        // same visibility is mirrored onto the activity's own badge while the fragment is
        // attached.
        int visibility = (msgCount == 0) ? View.INVISIBLE : View.VISIBLE;
        View msgTips = rootLayout.findViewById(R.id.menu_msg_tips);
        msgTips.setVisibility(visibility);
        if (mainActivity != null) {
            msgTips = mainActivity.getMsgTipsView();
            msgTips.setVisibility(visibility);
        }
    }

    private void manageMsgTimer(boolean opt) {
        if(!PatchProxy.proxy(new Object[]{new Byte(opt ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1021, new Class[]{boolean.class}, Void.TYPE).isSupported){
			if (opt) {
				// Starting is a no-op while a timer exists, so onStart and menuRefreshLogInState
				// can both ask for it without scheduling two polls.
				if (msgTimer == null) {
					msgTimer = new Timer();
					msgTimerTask = new TimerTask() {
						@Override
						public void run() {
							if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1030, new Class[]{}, Void.TYPE).isSupported){
								msgCountService();
							}
						}
					};
					// First poll runs after 500 ms, then every 300000 ms (5 minutes). The Timer
					// thread calls msgCountService off the main thread; the Volley response is
					// what touches the views.
					msgTimer.schedule(msgTimerTask, 500, 300000);
				}
			} else {
				// Stopping cancels the task and the timer, drops both references so a later start
				// builds fresh ones, and cancels any message-count request still in flight.
				if (msgTimer != null) {
					msgTimerTask.cancel();
					msgTimerTask = null;
					msgTimer.cancel();
					msgTimer.purge();
					msgTimer = null;
					Tools.cancelRequest(msgRequest);
				}
			}
		}
    }

    public void msgCountService() {
        if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1022, new Class[]{}, Void.TYPE).isSupported){
			// Any earlier count request is cancelled first so at most one is outstanding and an
			// older reply cannot overwrite a newer count.
			Tools.cancelRequest(msgRequest);
			RequestService mService = new RequestService(mainActivity);
			Map<String, String> paramsMap = mService.msgCountParams();
			msgRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					if(!PatchProxy.proxy(new Object[]{jsonObject}, this, changeQuickRedirect, false, 1031, new Class[]{JSONObject.class}, Void.TYPE).isSupported){
						if (ParseJsonData.parseResultCode(jsonObject)) {
							int msgCount = ParseJsonData.parseMessageCount(jsonObject);
							refreshMsgCount(msgCount, false, 0);
						}
					}
				}
			}, null, paramsMap);
			CustomApplication.getInstance().addRequestQueue(msgRequest, QueueName);
		}
    }

    private void myselfInfoService() {
        if(!PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1023, new Class[]{}, Void.TYPE).isSupported){
			Tools.cancelRequest(userInfoRequest);
			RequestService mService = new RequestService(mainActivity);
			Map<String, String> paramsMap = mService.selfInfoParams(false);
			userInfoRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					if(!PatchProxy.proxy(new Object[]{jsonObject}, this, changeQuickRedirect, false, 1032, new Class[]{JSONObject.class}, Void.TYPE).isSupported){
						if (ParseJsonData.parseResultCode(jsonObject)) {
							ConfigurationManager cManager = new ConfigurationManager(mainActivity);
							// The session can end while this request is in flight; a reply
							// arriving after log-out must not write the old user's data back.
							if (cManager.getUserSessionHash().isEmpty()) {
								return;
							}
							Map<String, String> resultMap = ParseJsonData.parseUserInfo(jsonObject);
							String originalUrl = resultMap.get("avatarUrl");
							// Each field is stored and redrawn only when it differs from the
							// cached value, so an unchanged reply causes no redraw.
							if (!originalUrl.equals(cManager.manageUserAvatar(null))) {
								cManager.manageUserAvatar(originalUrl);
								initUserAvatar(originalUrl);
							}
							String originalSex = resultMap.get("sex");
							if (!originalSex.equals(cManager.manageUserSex(null))) {
								cManager.manageUserSex(originalSex);
								initUserName(cManager.getUserName(), originalSex);
							}
							// The counts come back as strings; a non-numeric value throws
							// NumberFormatException here, after avatar and sex have already been
							// applied.
							int originalAttentionNum = Integer.parseInt(resultMap.get("attention_num"));
							int originalUserGrade = Integer.parseInt(resultMap.get("grade"));
							boolean attentionChange = (originalAttentionNum != cManager.manageAttentionNum(-1));
							boolean gradeChange = (originalUserGrade != cManager.manageUserGrade(-1));
							if (attentionChange || gradeChange) {
								if (attentionChange) {
									cManager.manageAttentionNum(originalAttentionNum);
								}
								if (gradeChange) {
									cManager.manageUserGrade(originalUserGrade);
								}
								// Both numbers are passed even if only one changed, because
								// initUserInfo redraws both labels together.
								initUserInfo(originalAttentionNum, originalUserGrade);
							}
							String mobileAuthed = resultMap.get("mobileAuthed");
							// The mobile-auth flag is only ever set here, never cleared, and only
							// when the reply's value is exactly "1".
							if (!cManager.userMobileAuth() && "1".equals(mobileAuthed)) {
								cManager.setUserMobileAuth();
							}
						}
					}
				}
			}, null, paramsMap);
			CustomApplication.getInstance().addRequestQueue(userInfoRequest, QueueName);
		}
    }

    public void uploadAvatarService(Uri imageUri) {
        if (PatchProxy.proxy(new Object[]{imageUri}, this, changeQuickRedirect, false, 1024, new Class[]{Uri.class}, Void.TYPE).isSupported) {
            return;
        }

        // Only one avatar upload runs at a time; a new one cancels a running upload.
        if (avatarRequest != null && avatarRequest.running) {
            avatarRequest.cancel();
        }

        try {
            File imageFile = new File(imageUri.getPath());
            RequestService mService = new RequestService(mainActivity);
            Map<String, String> paramsMap = mService.uploadAvatarParams();
            mToast.setToastTitle(getString(R.string.uploading));
            avatarRequest = new MultipartRequest("https://m.forum.example/newService/interface.php?", new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (!PatchProxy.proxy(new Object[]{volleyError}, this, changeQuickRedirect, false, 1033, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                        String requestError = VolleyErrorHelper.failMessage(mainActivity, volleyError);
                        mToast.setToastTitle(requestError);
                    }
                }
            }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (!PatchProxy.proxy(new Object[]{jsonObject}, this, changeQuickRedirect, false, 1034, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                        boolean success = ParseJsonData.parseResultCode(jsonObject);
                        if (success) {
                            String avatarUrl = jsonObject.optString("data");
                            if (TextUtils.isEmpty(avatarUrl)) {
                                mToast.setToastTitle(getString(R.string.uploadFail));
                            } else {
                                mToast.setToastTitle(getString(R.string.uploadSuccess));
                                ConfigurationManager cManager = new ConfigurationManager(mainActivity);
                                cManager.manageUserAvatar(avatarUrl);
                                initUserAvatar(avatarUrl);
                            }
                        } else {
                            String resultMessage = jsonObject.optString("message");
                            if (TextUtils.isEmpty(resultMessage)) {
                                resultMessage = getString(R.string.volley_error_service);
                            } else if ("SESSIONHASH_NOT_EXIST".equals(resultMessage)) {
                                resultMessage = getString(R.string.volley_error_pastDue);
                                StartActivity.startLogInActivity(mainActivity, null);
                            } else if (Tools.noContainChinese(resultMessage)) {
                                resultMessage = getString(R.string.volley_error_service);
                            } else {
                                SingleButtonDialog mDialog = new SingleButtonDialog(mainActivity,
                                        1, resultMessage);
                                mDialog.show();
                                resultMessage = null;
                            }
                            mToast.setToastTitle(resultMessage);
                        }
                    }
                }
            }, false, imageFile, paramsMap);
            CustomApplication.getInstance().addRequestQueue(avatarRequest, QueueName);
        } catch (Exception e) {
            mToast.setToastTitle(getString(R.string.uploadFail));
        }
    }

    @Override
    public void onClick(View v) {
        if(!PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1025, new Class[]{View.class}, Void.TYPE).isSupported){
			// Clicks are ignored unless the fragment is resumed, so a tap during a transition does
			// nothing.
			if (!isResumed()) {
				return;
			}
			int id = v.getId();
			if (id == R.id.menu_header_name || id == R.id.menu_header_avatar) {
				ConfigurationManager cManager = new ConfigurationManager(mainActivity);
				if (cManager.getUserSessionHash().isEmpty()) {
					StartActivity.startLogInActivity(mainActivity, null);
				} else if (id == R.id.menu_header_avatar) {
					AvatarDialog avatarDialog = new AvatarDialog(mainActivity, mToast);
					avatarDialog.show();
				}
			} else if (id == R.id.menu_readModelBtn) {
				ConfigurationManager cManager = new ConfigurationManager(mainActivity);
				cManager.setNightModel(!cManager.nightModel());
			} else {
				Object object = v.getTag();
				if (object instanceof String) {
					StartActivity.startSomeOneActivity(mainActivity, (String) object, false, true);
				}
			}
		}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!PatchProxy.proxy(new Object[]{parent,view,position,id}, this, changeQuickRedirect, false, 1026, new Class[]{AdapterView.class, View.class, int.class, long.class}, Void.TYPE).isSupported){
			if (!isResumed()) {
				return;
			}
			Intent mIntent = null;
			// Position 8 (settings) is open to logged-out users; every other item requires a
			// session. Positions 4 and 7 (and any others not listed) both open CustomListActivity
			// with different titles.
			if (position == 8) {
				mIntent = new Intent(mainActivity, SettingActivity.class);
			} else {
				ConfigurationManager cManager = new ConfigurationManager(mainActivity);
				if (cManager.getUserSessionHash().isEmpty()) {
					StartActivity.startLogInActivity(mainActivity, null);
				} else if (position == 0) {
					mIntent = new Intent(mainActivity, MessageActivity.class);
				} else if (position == 1) {
					mIntent = new Intent(mainActivity, GoldActivity.class);
				} else if (position == 2) {
					mIntent = new Intent(mainActivity, CustomListActivity.class);
					mIntent.putExtra("listName", getString(R.string.myDiscuss));
				} else if (position == 3) {
					mIntent = new Intent(mainActivity, AttentionActivity.class);
				} else if (position == 5) {
					mIntent = new Intent(mainActivity, CollectActivity.class);
				} else if (position == 6) {
					mIntent = new Intent(mainActivity, PostListActivity.class);
				} else {
					int resId = (position == 4) ? R.string.myAcclaim : R.string.myReply;
					mIntent = new Intent(mainActivity, CustomListActivity.class);
					mIntent.putExtra("listName", getString(resId));
				}
			}
			if (mIntent != null) {
				startActivity(mIntent);
			}
		}
    }
}
