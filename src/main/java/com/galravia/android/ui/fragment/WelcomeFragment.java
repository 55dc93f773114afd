/*
 * Shows the welcome screen, with an optional full-screen web page, and closes itself through
 * MainActivity after a countdown, a skip tap, a link tap or a load error. A Timer ticks every
 * second and updates the skip button on the UI thread until countTime reaches zero. Every way out
 * goes through welcomeFragmentDestroy, which acts only while the timer still exists, so
 * MainActivity.closeWelcomeFragment runs at most once. The host activity must be a MainActivity,
 * and the arguments must be present, since downFullAd is read from them.
 */
package com.galravia.android.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeFragment extends Fragment implements CustomWebViewClient.CustomWebViewClientListener {

    private MainActivity mainActivity;

    private CustomWebView mWebView;
    private Button adBtn;
    private Timer adTimer;
    private TimerTask adTimerTask;

    private ImageView adIconIv;

    /**
     * Set from the "downFullAd" argument; together with network access it decides whether the
     * full-screen page loads.
     */
    private boolean downFullAd;

    /**
     * Seconds left on the skip button; 1 without the full-screen page, 5 with it.
     */
    private int countTime = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host is any other activity.
        mainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        downFullAd = getArguments().getBoolean("downFullAd");
        mWebView = view.findViewById(R.id.fragment_welcome_webView);
        adBtn = view.findViewById(R.id.fragment_welcome_btn);
        RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) adBtn.getLayoutParams();
        // Adds the status bar height so the button sits 20 dp below it.
        vParams.topMargin = SystemConfiguration.dip2px(mainActivity, 20) + MainActivity.statusHeight;
        adBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welcomeFragmentDestroy(null);
            }
        });

        adIconIv = view.findViewById(R.id.fragment_welcome_adIconIv);

        TextView versionTv = view.findViewById(R.id.fragment_welcome_versionTv);
        String infoStr = getString(R.string.welcome_tips_two) + SystemConfiguration.getAppVersionName(mainActivity);
        versionTv.setText(infoStr);

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without network or without downFullAd no page loads and countTime stays 1, so the screen
        // closes on the second tick, about one second in.
        if (SystemConfiguration.isNetworkAvailable(mainActivity) && downFullAd) {
            String webUrl = RequestService.getWebUrlWithAct(mainActivity, "fullScreen", null);
            mWebView.loadUrl(webUrl);
            // 加载全屏广告时倒计时 5 秒
            countTime = 5;
        }

        // The null check keeps a second call from starting another timer.
        if (adTimer == null) {
            adTimer = new Timer();
            adTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // With countTime 5 the ticks at 0 to 4 s show "跳转 5" down to "跳转 1", and the
                    // tick at 5 s closes the screen; the decrement runs on the UI thread after the
                    // text is set.
                    if (countTime > 0) {
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adBtn.setText("跳转 " + countTime);
                                    countTime--;
                                }
                            });
                        }
                    } else {
                        // Called from the timer thread; welcomeFragmentDestroy moves the close
                        // onto the UI thread itself.
                        welcomeFragmentDestroy(null);
                    }
                }
            };
            adTimer.schedule(adTimerTask, 0, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a countdown still running, for example when the fragment goes before the countdown
        // ends.
        if (adTimer != null) {
            clearWelcomeTimer();
        }
        try {
            if (mWebView != null) {
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes later timer ticks skip their UI updates instead of touching
        // a detached activity.
        mainActivity = null;
    }

    // 停止倒计时
    private void clearWelcomeTimer() {
        // Both task and timer are cancelled and nulled; the null timer is what stops
        // welcomeFragmentDestroy from acting twice.
        adTimerTask.cancel();
        adTimerTask = null;

        adTimer.cancel();
        adTimer.purge();
        adTimer = null;
    }

    /**
     * The url passed to closeWelcomeFragment is null for a skip, timeout or error, and the tapped
     * link otherwise.
     */
    private void welcomeFragmentDestroy(final String url) {
        if (adTimer != null) {
            clearWelcomeTimer();

            if (mainActivity != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.closeWelcomeFragment(url);
                    }
                });
            }
        }
    }


    /*------------------------------------------------------各 个   事 件 （start）-----------------------------------------------*/
    @Override
    public boolean enterLinkView(boolean isClick, final String url) {
        String str = "act=NO_FULL_SCREEN";
        // A link with act=NO_FULL_SCREEN closes the screen like a skip; any other link is handed
        // on to the activity.
        welcomeFragmentDestroy(url.contains(str) ? null : url);

        return true;
    }

    @Override
    public void webStart(String url) {

    }

    @Override
    public void webViewDidFinish(String url, String title) {
        mWebView.setVisibility(View.VISIBLE);

        String str = "act=NO_FULL_SCREEN";
        // The ad icon and skip button appear only for a page that is not marked NO_FULL_SCREEN.
        if (!url.contains(str)) {
            adIconIv.setVisibility(View.VISIBLE);
            adBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void webViewDidError(String error, int type) {
        // A failed load closes the screen at once instead of waiting out the countdown.
        welcomeFragmentDestroy(null);
    }


    /*------------------------------------------------------各 个   事 件 (end)-------------------------------------------------*/
}
