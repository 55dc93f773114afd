/*
 * Shows a sliding share panel that loads a server-built web page for the wish named in the
 * arguments, captures that page as a JPG and hands the image to the host wish activity to share on
 * the chosen platform. Creation loads the page and slides the panel up, and a finished load
 * enables the share buttons. A platform tap checks that the app is installed, then storage
 * permission, then captures the image or reuses one. Results and errors go back to the host
 * through judgeActivityShare, and closing slides the panel down and removes the fragment when the
 * slide ends. Most methods first let PatchProxy take the call by its index and skip their own body
 * when the result is supported.
 */
package com.galravia.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.facebook.common.internal.ImmutableMap;
import com.hd.viewcapture.CaptureManager;
import com.hd.viewcapture.ViewCapture;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.wish.WishActivity;
import com.galravia.android.ui.wish.WishDetailActivity;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Receives clicks from the panel's six buttons and load events from its CustomWebViewClient; the
 * host must be WishActivity or WishDetailActivity for any share or error to be shown.
 */
public class WishShareFragment extends Fragment implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {
    /***************************************************************请勿混淆*************************************************************/
    public static ChangeQuickRedirect changeQuickRedirect;


    /**
     * Set in onCreateView and cleared to null in onDestroyView.
     */
    private CustomWebView mWebView;
    /**
     * Set by onClick before wishShareAction runs, and passed unchanged to the host with every
     * result.
     */
    private SHARE_MEDIA selectPlatform;
    /**
     * Path of the first successful capture, kept for every later share from this fragment whatever
     * platform is chosen.
     */
    private String picturePath;
    /**
     * True from the start of a capture until 750 ms after its result, so repeated taps in that
     * window don't start a second capture.
     */
    private boolean generating;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (ChangeQuickRedirect.class != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 1164, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
            if (proxyResult.isSupported) {
                return (View) proxyResult.result;
            }
        }
        // Must run before the WebView in the layout is inflated, so the capture draws the whole
        // page rather than only its visible part.
        WebView.enableSlowWholeDocumentDraw();
        View fragmentView = inflater.inflate(R.layout.fragment_wish_share, container, false);
        mWebView = (CustomWebView) fragmentView.findViewById(R.id.fragment_wishShare_webView);
        // Consumes every long press, so the WebView's own long-press handling never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });


        mWebView.setWebViewClient(new CustomWebViewClient(this));

        fragmentView.findViewById(R.id.fragment_wishShare_weiXin).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_wishShare_weiXinCircle).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_wishShare_qq).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_wishShare_weibo).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_wishShare_cancel).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_wishShare_bg).setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1165, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityCreated(savedInstanceState);
        openOrCloseWishShareFragment(true);

        // The arguments bundle must exist; a missing "wishId" key yields 0.
        int wishId = getArguments().getInt("wishId");

        Map<String, Object> infoMap = ImmutableMap.<String, Object>of("wishId", wishId);
        String webUrlString = RequestService.getWebUrlWithAct(getActivity(), "wishShare", infoMap);
        mWebView.loadUrl(webUrlString);
    }

    @Override
    public void onDestroyView() {
        if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1166, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroyView();
        // Exceptions from clearing the WebView are swallowed so the rest of view teardown can't be
        // disturbed; the field is nulled only when clearing succeeds.
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Either picPath is set and message is null, which is a share, or picPath is null and message
     * holds the text to show. Hosts of any other type get nothing.
     */
    private void judgeActivityShare(Activity mActivity, String picPath, String message) {
        if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[]{mActivity, picPath, message}, this, changeQuickRedirect, false, 1167, new Class[]{Activity.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (mActivity instanceof WishActivity) {
            WishActivity mWishActivity = (WishActivity) mActivity;
            mWishActivity.wishShareWithPlatform(selectPlatform, picPath, message);
        } else if (mActivity instanceof WishDetailActivity) {
            WishDetailActivity mWishDetailActivity = (WishDetailActivity) mActivity;
            mWishDetailActivity.wishDetailShareWithPlatform(selectPlatform, picPath, message);
        }
    }

    /**
     * Slides the whole fragment view vertically by its own height: opening moves it from 1.0
     * (fully below) to 0.0, and closing moves it from 0.0 to 1.0.
     */
    public void openOrCloseWishShareFragment(final boolean isOpen) {
        if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[]{new Byte(isOpen ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1168, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        final View fragmentView = getView();
        // Does nothing before the view exists or after it is gone.
        if (fragmentView != null) {
            Animation currentAnimation = fragmentView.getAnimation();
            // A request made while a slide is still running is dropped, so a tap on cancel during
            // the 250 ms opening slide has no effect.
            if (currentAnimation == null || currentAnimation.hasEnded()) {
                TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, isOpen ? 1.0f : 0.0f, TranslateAnimation.RELATIVE_TO_SELF, isOpen ? 0.0f : 1.0f);
                mAnimation.setDuration(250);
                // Keeps the panel off screen after the closing slide until the removal below takes
                // effect.
                mAnimation.setFillAfter(true);
                fragmentView.startAnimation(mAnimation);

                if (!isOpen) {
                    mAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 1173, new Class[]{Animation.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            FragmentManager mFragmentManager = getFragmentManager();
                            if (mFragmentManager != null) {
                                FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
                                mTransaction.remove(WishShareFragment.this);
                                // Allows state loss so the removal still commits if the slide ends
                                // after the activity has saved its state.
                                mTransaction.commitAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        }
    }

    private void wishShareAction() {
        if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1169, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Activity mActivity = getActivity();
        if (mActivity != null) {
            String message = null;
            UMShareAPI mUMShareAPI = UMShareAPI.get(mActivity);
            // Sharing to moments is checked against the same app install as a direct chat share.
            if ((selectPlatform == SHARE_MEDIA.WEIXIN || selectPlatform == SHARE_MEDIA.WEIXIN_CIRCLE)) {
                if (!mUMShareAPI.isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
                    message = "微信";
                }
            } else if (selectPlatform == SHARE_MEDIA.QQ) {
                if (!mUMShareAPI.isInstall(mActivity, SHARE_MEDIA.QQ)) {
                    message = "QQ";
                }
            } else if (selectPlatform == SHARE_MEDIA.SINA) {
                if (!mUMShareAPI.isInstall(mActivity, SHARE_MEDIA.SINA)) {
                    message = "微博";
                }
            }

            // A non-null message means the chosen app is missing, so the user gets an install
            // prompt instead of a capture.
            if (message != null) {
                message = "请安装" + message + "后, 再分享";
                judgeActivityShare(mActivity, null, message);
            } else {
                PermissionUtils permissionUtils = new PermissionUtils(this);
                // If this returns false, the call stops here; a grant reported to
                // onRequestPermissionsResult calls this method again.
                if (permissionUtils.fragmentRequestWriteSDCardPermissions(mActivity)) {
                    // A cached image is shared at once; message is always null on this branch.
                    if (!TextUtils.isEmpty(picturePath)) {
                        judgeActivityShare(mActivity, picturePath, message);
                    } else if (!generating) {
                        generating = true;
                        ViewCapture.with(mWebView)
                                .asJPG()
                                .setDirectoryName(getString(R.string.app_name))
                                .setOnSaveResultListener(new CaptureManager.OnSaveResultListener() {
                                    @Override
                                    public void onSaveResult(boolean isCaptured, final String picturePath, Uri mediaUri) {
                                        if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[]{new Byte(isCaptured ? (byte) 1 : (byte) 0), picturePath, mediaUri}, this, changeQuickRedirect, false, 1174, new Class[]{Boolean.TYPE, String.class, Uri.class}, Void.TYPE).isSupported) {
                                            return;
                                        }
                                        if (isCaptured) {
                                            // Cached only on success, so after a failure the next
                                            // tap captures again once the 750 ms guard has passed.
                                            WishShareFragment.this.picturePath = picturePath;
                                            judgeActivityShare(mActivity, WishShareFragment.this.picturePath, null);

                                        } else {
                                            judgeActivityShare(mActivity, null, "生成图片失败");
                                        }

                                        // new Handler() binds to the looper of the thread running
                                        // this callback; the delay keeps generating true for 750
                                        // ms after the result.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1175, new Class[0], Void.TYPE).isSupported) {
                                                    return;
                                                }
                                                generating = false;
                                            }
                                        }, 750);
                                    }
                                }).save();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1170, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        int id = v.getId();
        // Both the cancel button and the background close the panel.
        if (id == R.id.fragment_wishShare_cancel || id == R.id.fragment_wishShare_bg) {
            openOrCloseWishShareFragment(false);

        } else {
            if (id == R.id.fragment_wishShare_weiXin) {
                selectPlatform = SHARE_MEDIA.WEIXIN;

            } else if (id == R.id.fragment_wishShare_weiXinCircle) {
                selectPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;

            } else if (id == R.id.fragment_wishShare_qq) {
                selectPlatform = SHARE_MEDIA.QQ;

            } else {
                selectPlatform = SHARE_MEDIA.SINA;
            }

            wishShareAction();
        }
    }

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        // Returns true for every URL, whether clicked or not.
        return true;
    }


    @Override
    public void webStart(String url) {

    }

    @Override
    public void webViewDidFinish(String url, String htmlTitle) {
        if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[]{url, htmlTitle}, this, changeQuickRedirect, false, 1171, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Once the page has loaded, and only if the view still exists, every child of the share
        // row becomes enabled and fully opaque, whatever state it had before.
        View fragmentView = getView();
        if (fragmentView != null) {
            LinearLayout shareLl = (LinearLayout) fragmentView.findViewById(R.id.fragment_wishShare_ll);
            for (int i = 0; i < shareLl.getChildCount(); i++) {
                View shareBtn = shareLl.getChildAt(i);
                shareBtn.setEnabled(true);
                shareBtn.setAlpha(1.0f);
            }
        }


    }

    @Override
    public void webViewDidError(String errorDescription, int errorCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (ChangeQuickRedirect.class != null && PatchProxy.proxy(new Object[]{new Integer(requestCode), permissions, grantResults}, this, changeQuickRedirect, false, 1172, new Class[]{Integer.TYPE, String[].class, int[].class}, Void.TYPE).isSupported) {
            return;
        }
        // 200: request code of the write-storage permission request
        if (requestCode == 200) {
            // An empty result array, as when the request is cancelled, counts as a denial; only
            // the first permission's result is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                wishShareAction();
            } else {
                Activity mActivity = getActivity();
                if (mActivity != null) {
                    // The denial text comes from a string resource and is shown through the host
                    // with no image.
                    String message = getString(R.string.openReadSDCard);
                    judgeActivityShare(mActivity, null, message);
                }
            }


        } else {
            // Any other request code is passed to the base Fragment handler.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
