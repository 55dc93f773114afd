/*
 * Shows a topic's poster page in a web view inside a card, with a row of share buttons below it
 * that stay disabled until the page finishes loading. onAttach builds the button table,
 * onCreateView turns it into buttons, and onActivityCreated fades the fragment in and loads the
 * poster for the topic type and id given in the arguments. A tap stores the chosen platform in
 * selectPlatform and runs posterShareAction. That method checks the share app and storage
 * permission, captures the web view once into a JPG whose path is kept in picturePath, and hands
 * the result to the hosting DetailActivity. Later taps reuse that saved picture.
 */
package com.galravia.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hd.viewcapture.CaptureManager;
import com.hd.viewcapture.ViewCapture;
import com.galravia.android.R;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PosterFragment extends Fragment implements CustomWebViewClient.CustomWebViewClientListener {

    /**
     * Each entry is a three-item list: button label, icon drawable resource id, and the
     * SHARE_MEDIA target. initPosterShareBtn reads them by index 0, 1 and 2, so the item order
     * inside an entry must be kept.
     */
    private List<List> displayList;
    private CustomWebView mWebView;
    /**
     * Path of the captured poster. Once it is set, later taps skip capturing and share this file
     * again.
     */
    private String picturePath;
    /**
     * True while a capture is running, so repeated taps do not start a second one. It is cleared
     * 750 ms after the save callback.
     */
    private boolean generating;
    /**
     * Platform of the latest button tap. createPosterSuccess and the permission callback read it
     * after the tap has returned.
     */
    private SHARE_MEDIA selectPlatform;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The entries are rebuilt on every attach; their order here is the left-to-right order of
        // the buttons. SHARE_MEDIA.MORE marks the save-only entry, which needs no app installed.
        this.displayList = new ArrayList<>();
        this.displayList.add(Arrays.asList("保存海报", R.mipmap.share_save_poster, SHARE_MEDIA.MORE));
        this.displayList.add(Arrays.asList("微信好友", R.mipmap.share_wechat_d, SHARE_MEDIA.WEIXIN));
        this.displayList.add(Arrays.asList("朋友圈", R.mipmap.share_friends_d, SHARE_MEDIA.WEIXIN_CIRCLE));
        this.displayList.add(Arrays.asList("QQ", R.mipmap.share_qq_d, SHARE_MEDIA.QQ));
        this.displayList.add(Arrays.asList("微博", R.mipmap.share_weibo_d, SHARE_MEDIA.SINA));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Makes the web view draw the whole page rather than only its visible part, so ViewCapture
        // can snapshot the full poster. Android requires this call before any WebView is created.
        WebView.enableSlowWholeDocumentDraw();

        View rootView = inflater.inflate(R.layout.fragment_poster, container, false);

        this.mWebView = (CustomWebView) rootView.findViewById(R.id.fragment_poster_webView);

        CardView mCardView = (CardView) mWebView.getParent();
        // Pushes the card below the status bar height stored by MainActivity, plus 10dp. The casts
        // assume the web view's parent is a CardView laid out in a RelativeLayout.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
        mParams.topMargin = MainActivity.statusHeight + SystemConfiguration.dip2px(this.getActivity(), 10);

        // Returning true marks every long press as handled, so the web view never acts on it.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Page events come back to this fragment through webViewDidFinish and the other listener
        // methods below.
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        this.initPosterShareBtn(this.getActivity(), rootView);

        rootView.findViewById(R.id.fragment_poster_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrClosePosterFragment(false);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fade-in starts here rather than in onCreateView, because openOrClosePosterFragment
        // needs getView() to be non-null.
        openOrClosePosterFragment(true);

        Bundle mBundle = this.getArguments();
        // The arguments must have been set, or getArguments() returns null and this line throws.
        // Missing keys read as 0, which loadPosterWebView treats as a plain topic.
        int topicType = mBundle.getInt("topicType");
        int topicId = mBundle.getInt("topicId");
        loadPosterWebView(topicType, topicId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (this.mWebView != null) {
                Tools.clearWebView(this.mWebView);
                this.mWebView = null;
            }
        }
        catch(Exception ignored) {}
    }

    private void loadPosterWebView(int topicType, int topicId) {
        String actStr;
        // Topic types 2, 3 and 5 each pick their own page action. Any other value, for example 0
        // or 1, falls through to topicShare.
        if (topicType == 2) {
            actStr = "quizShare";
        }
        else if (topicType == 3) {
            actStr = "taleShare";
        }
        else if (topicType == 5) {
            actStr = "argueShare";
        }
        else {
            actStr = "topicShare";
        }
        String webUrl = "https://m.community.example/newService/module.php?act=" + actStr + "&topic_id=" + topicId + "&v=27";
        this.mWebView.loadUrl(webUrl);
    }

    private void initPosterShareBtn(Activity activity, View view) {
        Resources mResources = activity.getResources();

        LinearLayout shareLl = (LinearLayout) view.findViewById(R.id.fragment_poster_ll);
        // getDimension returns pixels, which LayoutParams expects.
        int btnWidth = (int) mResources.getDimension(R.dimen.share_btn_width);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        //setTextSize使用的不是像素单位, 将像素尺寸换算回来
        int font_12 = SystemConfiguration.px2dip(activity, activity.getResources().getDimension(R.dimen.textSize_12));

        int lblColor = mResources.getColor(R.color.color_6);
        // The negative padding pulls the label up toward the icon drawn above it.
        int dPadding = SystemConfiguration.dip2px(activity, -18);
        // Colour 0 is fully transparent, so the buttons have no visible background.
        int bgColor = 0;
        int mGravity = Gravity.TOP | Gravity.CENTER;

        for(int i = 0; i < this.displayList.size(); i++) {
            final List infoList = this.displayList.get(i);
            // The resource id is stored as an Integer in the untyped list and unboxed by this
            // cast.
            Drawable mDrawable = mResources.getDrawable((int) infoList.get(1));
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());

            Button shareBtn = new Button(activity);
            shareBtn.setBackgroundColor(bgColor);
            shareBtn.setText((String) infoList.get(0));
            shareBtn.setTextSize(font_12);
            shareBtn.setTextColor(lblColor);
            shareBtn.setGravity(mGravity);
            shareBtn.setPadding(0, 0, 0, 0);
            shareBtn.setCompoundDrawablePadding(dPadding);
            shareBtn.setCompoundDrawables(null, mDrawable, null, null);

            shareBtn.setTextAppearance(activity, 0);

            // Removing the state list animator drops the default button elevation and press
            // animation.
            shareBtn.setStateListAnimator(null);
            shareBtn.setAlpha(0.6F);

            //默认不可点击, 网页加载完成后再允许点击
            shareBtn.setEnabled(false);

            shareLl.addView(shareBtn, btnParams);

            // infoList is captured per iteration, so each listener records its own entry's
            // platform.
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPlatform = (SHARE_MEDIA) infoList.get(2);
                    posterShareAction();
                }
            });
        }
    }

    /**
     * Fades the root view in or out over 200 ms. If an earlier fade is still running, the call is
     * ignored, so a second tap on cancel during the fade does nothing. Nothing happens once the
     * view is gone.
     */
    public void openOrClosePosterFragment(boolean show) {
        View rootView = this.getView();
        if (rootView != null) {
            Animation currentAnimation = rootView.getAnimation();
            if (currentAnimation == null || currentAnimation.hasEnded()) {
                Animation mAnimation = new AlphaAnimation(show ? 0F : 1F, show ? 1F : 0F);
                // Keeps the end alpha after the fade. On close, the view stays invisible until the
                // removal below.
                mAnimation.setFillAfter(true);

                int duration = show ? 200 : 200;
                mAnimation.setDuration(duration);

                rootView.startAnimation(mAnimation);

                // Only the closing fade removes the fragment, once the fade has ended.
                // commitAllowingStateLoss keeps the removal from throwing if the activity saved
                // its state during the fade.
                if (!show) {
                    mAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            FragmentManager fManager = getFragmentManager();
                            if (fManager != null) {
                                FragmentTransaction mTransaction = fManager.beginTransaction();
                                mTransaction.remove(PosterFragment.this);
                                mTransaction.commitAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                }
            }
        }
    }

    /**
     * Picks the hint passed to the activity. An empty path means capture failed. MORE with a path
     * means the picture was only saved. Any other platform with a path passes a null hint, and the
     * activity is left to share.
     */
    private void createPosterSuccess(DetailActivity activity) {
        String hintStr = null;
        if (TextUtils.isEmpty(this.picturePath)) {
            hintStr = "生成图片失败";
        }
        else if (this.selectPlatform == SHARE_MEDIA.MORE) {
            hintStr = "保存成功";
        }

        activity.posterShareWithPlatform(this.selectPlatform, this.picturePath, hintStr);
    }

    /**
     * Runs for every share tap and again after storage permission is granted. It returns early if
     * the fragment is detached, and casts the host to DetailActivity.
     */
    private void posterShareAction() {
        Activity mActivity = this.getActivity();
        if (mActivity == null) return;

        DetailActivity detailActivity = ((DetailActivity) mActivity);

        String failHint = null;

        UMShareAPI umShareAPI = UMShareAPI.get(detailActivity);
        // Both WEIXIN and WEIXIN_CIRCLE need the WEIXIN app. MORE matches no branch, so saving
        // never reports a missing app.
        if (this.selectPlatform == SHARE_MEDIA.WEIXIN || this.selectPlatform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
                failHint = "微信";
            }
        }
        else if (this.selectPlatform == SHARE_MEDIA.QQ) {
            if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.QQ)) {
                failHint = "QQ";
            }
        }
        else if (this.selectPlatform == SHARE_MEDIA.SINA) {
            if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.SINA)) {
                failHint = "微博";
            }
        }

        if (failHint != null) {
            // Wraps the app label into an install prompt and reports it with no picture path. No
            // capture happens in this case.
            failHint = "请安装" + failHint + "后, 再分享";
            detailActivity.posterShareWithPlatform(this.selectPlatform, null, failHint);
        }
        else {
            PermissionUtils pUtils = new PermissionUtils(this);
            // When this returns false the method stops. A result for request code 200 in
            // onRequestPermissionsResult re-runs the whole flow.
            if (pUtils.fragmentRequestWriteSDCardPermissions(detailActivity)) {
                //已存储了图片, 直接调用分享接口
                if (!TextUtils.isEmpty(this.picturePath)) {
                    this.createPosterSuccess(detailActivity);
                }
                else if (!this.generating) {
                    this.generating = true;

                    ViewCapture.with(this.mWebView)
                            .asJPG()
                            .setDirectoryName(getString(R.string.app_name))
                            .setOnSaveResultListener(new CaptureManager.OnSaveResultListener() {
                                @Override
                                public void onSaveResult(boolean isSuccess, String savePath, Uri savedUri) {
                                    // If the fragment was detached during the save, the result is
                                    // dropped and picturePath stays unset. The next tap then
                                    // captures again.
                                    Activity mActivity = getActivity();
                                    if (mActivity != null) {
                                        if (isSuccess) {
                                            picturePath = savePath;
                                        }

                                        createPosterSuccess(((DetailActivity) mActivity));
                                    }

                                    // 延时重置生成状态
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            generating = false;
                                        }
                                    }, 750);
                                }
                            })
                            .save();
                }
            }
        }
    }

    public boolean enterLinkView(boolean isClick, String linkUrl) {
        return true;
    }

    public void webStart(String linkUrl) {

    }

    /**
     * The buttons are enabled only inside this branch. So they unlock only when a page finishes
     * while the web view is GONE; later page finishes change nothing.
     */
    public void webViewDidFinish(String linkUrl, String title) {
        if (this.mWebView.getVisibility() == View.GONE) {
            this.mWebView.setVisibility(View.VISIBLE);

            AlphaAnimation mAnimation = new AlphaAnimation(0, 1F);
            mAnimation.setFillAfter(true);
            mAnimation.setDuration(300);
            this.mWebView.startAnimation(mAnimation);

            View rootView = this.getView();
            if (rootView != null) {
                LinearLayout shareLl = (LinearLayout) rootView.findViewById(R.id.fragment_poster_ll);
                for (int i = 0; i < shareLl.getChildCount(); i++) {
                    View shareBtn = shareLl.getChildAt(i);
                    shareBtn.setAlpha(1F);
                    shareBtn.setEnabled(true); //默认不可点击, 网页加载完成后再允许点击
                }
            }
        }
    }

    public void webViewDidError(String description, int errCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 200 is handled here. A grant re-runs posterShareAction from the start.
        // An empty result array or a denial reports the permission message to the activity with a
        // null path.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.posterShareAction();
            }
            else {
                Activity mActivity = this.getActivity();
                if (mActivity != null) {
                    String failMsg = this.getString(R.string.openReadSDCard);
                    ((DetailActivity) mActivity).posterShareWithPlatform(this.selectPlatform, null, failMsg);
                }
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
