/*
 * Shows a full-screen panel inside PostTopicActivity that loads the web page RequestService builds
 * for the "myTale" action, and turns taps on that page's links into native actions. The panel
 * slides up once its activity is created and loads the page after a short delay. When closed, it
 * slides down and removes itself. Link taps reach enterLinkView, which opens CatalogActivity for
 * editing, posts a PostTopicEvent on EventBus and closes, or hands the URL to a generic launcher.
 * Most methods first call PatchProxy.proxy and, when that reports isSupported, return its result
 * instead of running their own body.
 */
package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.model.TopicModel;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.topic.CatalogActivity;
import com.galravia.android.ui.topic.PostTopicActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.EventBus.PostTopicEvent;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择故事集
 */
public class SelectCatalogFragment extends Fragment implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener {
    /**
     * Root of the inflated layout; it is the view that slides in and out and gets the night-mode
     * background.
     */
    private View rootView;
    private TextView titleTv;
    private ImageButton closeBtn;
    /**
     * Host activity, set in onAttach and set back to null in onDetach.
     */
    private PostTopicActivity postTopicActivity;
    private CustomWebView mWebView;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    /**
     * Read from the "activityId" argument, 0 when absent, and forwarded to CatalogActivity and to
     * each PostTopicEvent.
     */
    private long activityId;
    /**
     * Read by PatchProxy.proxy in the guarded methods of this class; each anonymous class declares
     * its own field of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onAttach(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1073, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onAttach(context);
        // The host must be a PostTopicActivity; attaching to any other context makes this cast
        // throw ClassCastException.
        postTopicActivity = (PostTopicActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 1074, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        rootView = inflater.inflate(R.layout.fragment_select_catalog, container, false);
        //	不穿透
        rootView.setClickable(true);
        // getArguments() must be non-null here, so the fragment needs an argument Bundle before it
        // is shown.
        activityId = getArguments().getLong("activityId", 0);

        titleTv = (TextView) rootView.findViewById(R.id.fragment_selectCatalog_tv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
        // Pushes the title below the status bar by the height held in MainActivity.statusHeight.
        params.topMargin = MainActivity.statusHeight;

        closeBtn = (ImageButton) rootView.findViewById(R.id.fragment_selectCatalog_btn);
        closeBtn.setOnClickListener(this);

        //  定义顶部阴影
        View shadowView = rootView.findViewById(R.id.fragment_selectCatalog_shadow);
        // Builds the shadow drawable with ScrimUtil starting from opaque black (0xff000000 in
        // ARGB).
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, 48);
        shadowView.setBackgroundDrawable(mDrawable);

        mWebView = (CustomWebView) rootView.findViewById(R.id.fragment_selectCatalog_webView);

        refreshBtn = (CustomRefreshButton) rootView.findViewById(R.id.fragment_selectCatalog_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) rootView.findViewById(R.id.fragment_selectCatalog_progressBar);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1075, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityCreated(savedInstanceState);

        //夜间模式
        selectCatalogNightModel(NightModelUtil.getInstance(), false);
        // With isIn true the root starts one full height below its place and slides up into it.
        selectCatalogTranslateAnimation(true);

        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onLongClick(View v) {
                //	禁止长按标签
                return true;
            }
        });
        // Registers this fragment as the CustomWebViewClientListener, whose webStart,
        // webViewDidFinish, webViewDidError and enterLinkView are implemented below.
        mWebView.setWebViewClient(new CustomWebViewClient(this));
        // The first load starts only after night mode and the slide-in are set up.
        loadCatalogService();
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1076, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();

        // The field is nulled after clearing; the delayed loader in loadCatalogService checks for
        // null, so a load scheduled before destruction is skipped. Any exception from clearing is
        // swallowed so teardown still finishes.
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1077, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDetach();

        postTopicActivity = null;
    }

    /**
     * Applies day or night colors to the root, title, close icon and refresh button; the WebView
     * is themed only when isChangeView is true, and onActivityCreated passes false.
     */
    public void selectCatalogNightModel(NightModelUtil mNightModelUtil, boolean isChangeView) {
        if (PatchProxy.proxy(new Object[]{mNightModelUtil, new Byte(isChangeView ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1078, new Class[]{NightModelUtil.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        mNightModelUtil.backgroundColor(rootView, R.color.nav_bg_d, R.color.nav_bg_n);
        mNightModelUtil.textColor(titleTv, R.color.color_3, R.color.color_c);
        mNightModelUtil.setImageDrawable(closeBtn, R.mipmap.close_btn_d, R.mipmap.close_btn_n);

        refreshBtn.refreshBtnNightModel(mBar);

        if (isChangeView) {
            mWebView.customWebViewNightModel(mNightModelUtil);
        }
    }

    /**
     * Returns null once onDestroy has run.
     */
    public CustomWebView selectCatalogWebView() {
        return mWebView;
    }

    /**
     * Blanks the WebView at once, then loads the real URL after Constant.DELAYMILLIS; used both
     * for the first load and for refresh taps.
     */
    public void loadCatalogService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1079, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // 清除之前加载的页面
        if (mWebView != null) mWebView.loadUrl("about:blank");

        // Handler() binds to the calling thread's Looper; the callers here, onActivityCreated and
        // onClick, run on the main thread, so the delayed load runs there too.
        new Handler().postDelayed(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1086, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // The fragment may be destroyed during the delay, and onDestroy sets mWebView to
                // null.
                if (mWebView == null) return;
                // Without a network no request is made; type 1 makes webViewDidError show the
                // no-internet text.
                if (SystemConfiguration.isNetworkAvailable(postTopicActivity)) {
                    String url = RequestService.getWebUrlWithAct(postTopicActivity, "myTale", null);
                    mWebView.loadUrl(url);
                } else {
                    // 1：无网络
                    webViewDidError(null, 1);
                }
            }
        }, Constant.DELAYMILLIS);
    }

    //  选择故事集页面动画效果
    public void selectCatalogTranslateAnimation(boolean isIn) {
        if (PatchProxy.proxy(new Object[]{new Byte(isIn ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1080, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // While an earlier animation is still running the call does nothing, so a second tap
        // during a slide neither restarts nor reverses it.
        Animation currentAnimation = rootView.getAnimation();
        if (currentAnimation == null || currentAnimation.hasEnded()) {
            // Y offsets are fractions of the view's own height: in goes from 1.0 to 0.0, out from
            // 0.0 to 1.0, and X stays 0 both ways; over 250 ms and with fill-after the view ends
            // fully placed or fully below.
            TranslateAnimation mAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, isIn ? 1.0f : 0.0f, Animation.RELATIVE_TO_SELF, isIn ? 0.0f : 1.0f);
            //	设置动画执行的时间
            mAnimation.setDuration(250);
            //	动画完成后，保持动画状态
            mAnimation.setFillAfter(true);
            //	动画开始
            rootView.startAnimation(mAnimation);
            //	监听动画的过程
            if (!isIn) {
                //	防止重复点击
                closeBtn.setEnabled(false);
                // The listener is attached only for the slide-out; its end removes the fragment,
                // so the close button stays disabled for the rest of this instance.
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 1087, new Class[]{Animation.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // Calls setPostTopicEtEnable(true) on the host before the panel is
                        // removed.
                        postTopicActivity.setPostTopicEtEnable(true);

                        FragmentManager fManager = postTopicActivity.getFragmentManager();
                        if (fManager != null) {
                            FragmentTransaction mTransaction = fManager.beginTransaction();
                            mTransaction.remove(SelectCatalogFragment.this);
                            // commitAllowingStateLoss lets the removal go through even after the
                            // activity has saved its state, where commit would throw
                            // IllegalStateException.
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

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1081, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Close starts the slide-out, whose end removes the fragment; refresh reloads the page.
        switch (v.getId()) {
            case R.id.fragment_selectCatalog_btn:
                selectCatalogTranslateAnimation(false);
                break;
            case R.id.fragment_selectCatalog_refreshBtn:
                loadCatalogService();
                break;
        }
    }

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(isClick ? (byte) 1 : (byte) 0), url}, this, changeQuickRedirect, false, 1082, new Class[]{Boolean.TYPE, String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Each branch matches only when the host flags the link as mobile. A matching URL with
        // isClick false falls through to the generic launcher at the end. The method always
        // returns true, so the WebView never navigates on its own.
        if (url.contains("act=createTale") && isClick) {
            postTopicActivity.positiveListener();
        } else if (url.contains("act=edit&") && isClick) {
            // Zero marks a parameter that was not found; all three must be found for the edit
            // screen to open.
            int topicId = 0, boardId = 0, postId = 0;
            // Splitting on & gives one key=value token per parameter, but the first token keeps
            // everything before the first &, so a key placed right after ? is not matched.
            // Example: "x?act=edit&topic_id=12&forum_id=3&post_id=45" yields topicId 12, boardId
            // 3, postId 45.
            String[] urls = url.split("&");
            for (String str : urls) {
                if (str.startsWith("topic_id=")) {
                    // "topic_id=" is 9 characters, so substring(9) keeps only the value; a
                    // non-numeric value makes parseInt throw NumberFormatException.
                    topicId = Integer.parseInt(str.substring(9));
                } else if (str.startsWith("forum_id=")) {
                    boardId = Integer.parseInt(str.substring(9));
                } else if (str.startsWith("post_id=")) {
                    // "post_id=" is 8 characters, hence substring(8).
                    postId = Integer.parseInt(str.substring(8));
                }
            }

            // A missing value, or a value of 0, shows the editFail toast instead of opening
            // CatalogActivity.
            if (topicId != 0 && boardId != 0 && postId != 0) {
                Intent mIntent = new Intent(postTopicActivity, CatalogActivity.class);
                mIntent.putExtra("activityId", activityId);
                mIntent.putExtra("topicId", topicId);
                mIntent.putExtra("boardId", boardId);
                mIntent.putExtra("postId", postId);
                startActivity(mIntent);
            } else {
                postTopicActivity.setToastTips(getString(R.string.editFail));
            }
        } else if (url.contains("act=pickTale&") && isClick) {
            // Parsed the same way as the edit branch; here only topic and forum are required, and
            // the title stays "" when absent.
            int topicId = 0, boardId = 0;
            String topicTitle = "";
            String[] urls = url.split("&");
            for (String str : urls) {
                if (str.startsWith("topic_id=")) {
                    topicId = Integer.parseInt(str.substring(9));
                } else if (str.startsWith("forum_id=")) {
                    boardId = Integer.parseInt(str.substring(9));
                } else if (str.startsWith("title=")) {
                    // "title=" is 6 characters; the value stays URL-encoded until it is stored in
                    // the model.
                    topicTitle = str.substring(6);
                }
            }

            if (topicId != 0 && boardId != 0) {
                TopicModel mTopicModel = new TopicModel();
                mTopicModel.setTopicId(topicId);
                mTopicModel.setBoardId(boardId);
                // URLDecoder.decode turns percent escapes and + back into characters, so "My+List"
                // becomes "My List".
                mTopicModel.setTopicTitle(URLDecoder.decode(topicTitle));
                // The event carries the activity id, the constant 2 and the picked topic; EventBus
                // hands it to subscribers registered for PostTopicEvent.
                PostTopicEvent mEvent = new PostTopicEvent(activityId, 2, mTopicModel);
                EventBus.getDefault().post(mEvent);

                // Reuses the close-button path, so the panel slides out and is removed after the
                // pick.
                onClick(closeBtn);
            } else {
                postTopicActivity.setToastTips("故事集不可选择");
            }
        } else {
            // Passes the host activity as the context, with the flags false and true.
            StartActivity.startSomeOneActivity(postTopicActivity, url, false, true);
        }
        return true;
    }

    @Override
    public void webStart(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1083, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Visibility is written only when it changes; a new load shows the spinner and hides a
        // refresh button that an earlier error may have left visible.
        if (mBar.getVisibility() != View.VISIBLE)
            mBar.setVisibility(View.VISIBLE);

        if (refreshBtn.getVisibility() != View.GONE)
            refreshBtn.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidFinish(String loadedUrl, String title) {
        if (PatchProxy.proxy(new Object[]{loadedUrl, title}, this, changeQuickRedirect, false, 1084, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only the spinner is hidden here; the refresh button stays as webStart left it.
        if (mBar.getVisibility() != View.GONE)
            mBar.setVisibility(View.GONE);
    }

    @Override
    public void webViewDidError(String error, int type) {
        if (PatchProxy.proxy(new Object[]{error, new Integer(type)}, this, changeQuickRedirect, false, 1085, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (mBar.getVisibility() != View.GONE)
            mBar.setVisibility(View.GONE);
        // A null error text is replaced by one chosen from type: 1 gives volley_error_internet, 3
        // gives volley_error_pastDue, any other value gives volley_error_service. Example: the
        // no-network path calls with (null, 1) and gets the internet message.
        if (error == null) {
            if (type == 1) {
                error = getString(R.string.volley_error_internet);
            } else if (type == 3) {
                error = getString(R.string.volley_error_pastDue);
            } else {
                error = getString(R.string.volley_error_service);
            }
        }

        // The given or chosen text goes to the refresh button, and tapping that button calls
        // loadCatalogService again.
        refreshBtn.setRefreshText(error);
    }
}
