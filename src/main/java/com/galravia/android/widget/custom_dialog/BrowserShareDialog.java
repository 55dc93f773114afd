/*
 * Bottom sheet that offers share buttons only for platforms whose apps UMShareAPI reports as
 * installed, and forwards the user's pick to a BrowserShareListener. onCreate inflates the layout,
 * wires the cancel button, builds one Button per platform in initBrowserShareBtn, and then applies
 * day or night colors before setting the content view. initBrowserShareBtn fills displayList,
 * imgList and the button row in the same order, so button i's tag, displayList.get(i) and
 * imgList.get(i) all describe one platform. setBrowserShareScrollToLeft moves the button row back
 * to its start.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

// 分享弹出自定义对话框
public class BrowserShareDialog extends Dialog {
	public static ChangeQuickRedirect changeQuickRedirect;
	private Context mContext;
	private BrowserShareListener browserShareListener;
	private View rootView;
	private LinearLayout shareLl;
	private Button cancelBtn;
	/**
	 * Each entry holds two drawable ids, index 0 for day mode and index 1 for night mode. Entries
	 * follow the order of the buttons in shareLl.
	 */
	private List<int[]> imgList;

	public BrowserShareDialog(Context context) {
		super(context, R.style.dialog_float_up);
		this.mContext = context;
		imgList = new ArrayList<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2177, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
			return;
		}
		super.onCreate(savedInstanceState);

		// 初始化View布局
		rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_browser_share, null, false);
		shareLl = (LinearLayout) rootView.findViewById(R.id.dialog_browser_ll);
		cancelBtn = (Button) rootView.findViewById(R.id.dialog_browser_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			private ChangeQuickRedirect changeQuickRedirect;

			@Override
			public void onClick(View v) {
				if (!PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2181, new Class[]{View.class}, Void.TYPE).isSupported) {
					dismiss();
				}
			}
		});

		// 初始化分享三方平台
		initBrowserShareBtn();

		// 设置对话框显示样式
		browserShareDialogNightModel();
		// The content view is set only after the buttons exist and the colors are applied. The
		// night-mode pass reads imgList by child index, so initBrowserShareBtn must run before it.
		setContentView(rootView);

		// 设置对话框布局
		final Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// A tap outside the sheet closes it with no share action.
		setCanceledOnTouchOutside(true);
	}

	// 分享监听器设置
	public void setBrowserShareListener(BrowserShareListener browserShareListener) {
		this.browserShareListener = browserShareListener;
	}

	// 监听第三方分享
	public interface BrowserShareListener {
		/**
		 * prompt is null when the chosen platform's app is installed at click time; otherwise it
		 * holds a message naming the missing app.
		 */
		void browserShareAction(SHARE_MEDIA platform, String prompt);
	}

	// 设置夜间模式
	public void browserShareDialogNightModel() {
		// Needs rootView, cancelBtn and shareLl from onCreate, so calling it before the dialog is
		// created fails on a null view. Night mode picks icon index 1 at alpha 0.6; day mode picks
		// index 0 at full opacity.
		if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2178, new Class[0], Void.TYPE).isSupported) {
			Resources mResources = mContext.getResources();
			float alpha;
			int index;
			if (NightModelUtil.getInstance().isNightModel()) {
				rootView.setBackgroundColor(mResources.getColor(R.color.nav_bg_n));
				alpha = 0.6f;
				index = 1;
				rootView.findViewById(R.id.dialog_browser_line).setBackgroundColor(Color.rgb(50, 50, 50));
				cancelBtn.setBackgroundColor(Color.rgb(36, 36, 36));
				cancelBtn.setTextColor(mResources.getColor(R.color.color_c));
			} else {
				rootView.setBackgroundColor(mResources.getColor(R.color.nav_bg_d));
				alpha = 1.0f;
				index = 0;
				rootView.findViewById(R.id.dialog_browser_line).setBackgroundColor(Color.rgb(248, 248, 248));
				cancelBtn.setBackgroundColor(Color.rgb(248, 248, 248));
				cancelBtn.setTextColor(mResources.getColor(R.color.color_3));
			}

			Drawable mDrawable;
			int[] imgArr;
			Button shareBtn;
			// Example: with only QQ installed there are two children, and in night mode child 1
			// gets imgList.get(1)[1], the night icon of the QZONE entry.
			for (int i = 0; i < shareLl.getChildCount(); i++) {
				imgArr = imgList.get(i);
				mDrawable = mResources.getDrawable(imgArr[index]);
				// setCompoundDrawables uses the bounds exactly as set, so each icon is given its
				// intrinsic minimum size first.
				mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
				shareBtn = (Button) shareLl.getChildAt(i);
				shareBtn.setAlpha(alpha);
				shareBtn.setCompoundDrawables(null, mDrawable, null, null);
			}
		}
	}

	// 初始化第三方分享平台
	private void initBrowserShareBtn() {
		// WEIXIN and WEIXIN_CIRCLE are added under one install check, as are QQ and QZONE. Titles
		// come from fixed positions 0 to 4 of the shareTitles array, so that array needs at least
		// five entries.
		if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2179, new Class[0], Void.TYPE).isSupported) {
			Resources mResources = mContext.getResources();
			final List<SHARE_MEDIA> displayList = new ArrayList<>();   // 三方数据集合
			List<String> titleList = new ArrayList<>();       // 三方标题集合
			String[] titleArr = mResources.getStringArray(R.array.shareTitles);

			// 判断三方APP是否安装
			UMShareAPI umShareAPI = UMShareAPI.get(mContext);
			// The cast needs an Activity context; the click handlers below use this same
			// reference.
			Activity mActivity = (Activity) mContext;
			// 微信
			if (umShareAPI.isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
				displayList.add(SHARE_MEDIA.WEIXIN);
				imgList.add(new int[]{R.mipmap.share_wechat_d, R.mipmap.share_wechat_n});
				titleList.add(titleArr[0]);         // 微信
				displayList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
				imgList.add(new int[]{R.mipmap.share_friends_d, R.mipmap.share_friends_n});
				titleList.add(titleArr[1]);       // 朋友圈
			}
			// QQ
			if (umShareAPI.isInstall(mActivity, SHARE_MEDIA.QQ)) {
				displayList.add(SHARE_MEDIA.QQ);
				imgList.add(new int[]{R.mipmap.share_qq_d, R.mipmap.share_qq_n});
				titleList.add(titleArr[2]);            // QQ
				displayList.add(SHARE_MEDIA.QZONE);
				imgList.add(new int[]{R.mipmap.share_qzone_d, R.mipmap.share_qzone_n});
				titleList.add(titleArr[3]);        // QQ空间
			}
			// 新浪
			if (umShareAPI.isInstall(mActivity, SHARE_MEDIA.SINA)) {
				displayList.add(SHARE_MEDIA.SINA);
				imgList.add(new int[]{R.mipmap.share_weibo_d, R.mipmap.share_weibo_n});
				titleList.add(titleArr[4]);          // 微博
			}

			// 添加控件到容器中
			int btnWidth = (int) mResources.getDimension(R.dimen.share_btn_width);
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The size is turned into a dip number because setTextSize(int) reads its argument in
			// scaled pixels.
			int font_12 = SystemConfiguration.px2dip(mContext, mResources.getDimension(R.dimen.textSize_12));
			int lblColor = mResources.getColor(R.color.color_6);
			// A negative drawable padding pulls each icon 18dp toward its label. bgColor 0 is
			// fully transparent in ARGB.
			int dPadding = SystemConfiguration.dip2px(mContext, -18.0f), bgColor = 0;
			int mGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

			Button shareBtn;
			for (int i = 0; i < displayList.size(); i++) {
				shareBtn = new Button(mContext);
				shareBtn.setBackgroundColor(bgColor);
				// The tag is the button's position, and the click handler uses it to look up
				// displayList.
				shareBtn.setTag(i);
				shareBtn.setText(titleList.get(i));
				shareBtn.setTextSize(font_12);
				shareBtn.setTextColor(lblColor);
				shareBtn.setGravity(mGravity);
				shareBtn.setPadding(0, 0, 0, 0);
				shareBtn.setCompoundDrawablePadding(dPadding);
				shareBtn.setTextAppearance(mContext, 0);
				// Removing the state list animator drops the default press elevation, so the flat
				// buttons don't lift when tapped.
				shareBtn.setStateListAnimator(null);
				shareBtn.setOnClickListener(new View.OnClickListener() {
					private ChangeQuickRedirect changeQuickRedirect;

					@Override
					public void onClick(View v) {      // 响应第三方平台分享
						if (!PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2182, new Class[]{View.class}, Void.TYPE).isSupported) {
							PermissionUtils pUtils = new PermissionUtils((Activity) mContext);
							// If the storage permission check returns false, the dialog just
							// closes and the listener is not called.
							if (!pUtils.activityRequestWriteSDCardPermissions()) {
								dismiss();
							} else {
								// 需要安装的APP
								int btnTag = (int) v.getTag();
								SHARE_MEDIA mPlatform = displayList.get(btnTag);
								String failHint = null;
								if (mPlatform == SHARE_MEDIA.WEIXIN || mPlatform == SHARE_MEDIA.WEIXIN_CIRCLE) {
									if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
										failHint = "\u5fae\u4fe1";
									}
								} else if (mPlatform == SHARE_MEDIA.QQ || mPlatform == SHARE_MEDIA.QZONE) {
									if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.QQ)) {
										failHint = "QQ";
									}
								} else if (mPlatform == SHARE_MEDIA.SINA) {
									if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.SINA)) {
										failHint = "\u5fae\u535a";
									}
								}
								if (failHint != null) {
									// A fixed message is wrapped around the platform name that was
									// picked above.
									failHint = "\u8bf7\u5b89\u88c5" + failHint + "\u540e, \u518d\u5206\u4eab";
								}
								// The listener always gets the platform, even when a prompt is
								// present; it must be set before any share button is tapped.
								browserShareListener.browserShareAction(mPlatform, failHint);
								dismiss();
							}
						}
					}
				});
				shareLl.addView(shareBtn, btnParams);
			}
		}
	}

	// 设置分享滚动位置在最左边
	public void setBrowserShareScrollToLeft() {
		if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2180, new Class[0], Void.TYPE).isSupported) {
			// Assumes shareLl's direct parent in the layout is a HorizontalScrollView. Scrolling
			// to x 0 brings the first platform into view.
			HorizontalScrollView mSV = (HorizontalScrollView) shareLl.getParent();
			mSV.scrollTo(0, 0);
		}
	}
}
