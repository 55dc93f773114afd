package com.galravia.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.discuss.DiscussDetailActivity;
import com.galravia.android.ui.setting.FontSizeActivity;
import com.galravia.android.ui.setting.SettingActivity;
import com.galravia.android.ui.topic.CommentDetailActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.ui.topic.ReplyTopicActivity;
import com.galravia.android.ui.topic.StoryCommentActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.widget.custom_dialog.PasteDialog;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import cn.jpush.android.api.JPushInterface;

/**
 * The Application: holds the Volley queue, the list of live activities (oldest first), starts the
 * SDKs once the user has agreed to the privacy policy, and restyles the live screens after a
 * night mode or font size change.
 */
public class CustomApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate; null before the Application is created.
     */
    private static CustomApplication instance;

    private RequestQueue mRequestQueue;

    private List<Activity> activities = new ArrayList<>();

    private PasteDialog pasteDialog;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered first so every activity created later is tracked in activities.
        registerActivityLifecycleCallbacks(this);

        ConfigurationManager cManager = new ConfigurationManager(this);
        // The stored day/night choice is applied before the first screen styles itself.
        NightModelUtil.getInstance().refreshNightModel(cManager.nightModel());

        // Fresco has to be initialised before any of its views is inflated.
        Fresco.initialize(this);

        // Every request of this queue passes through rewriteUrl just before it is sent.
        mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return CustomApplication.rewriteUrl(originalUrl);
            }
        }));

        // Without stored consent the SDKs wait for PrivacyFragment to call initAllSDKValue.
        if (cManager.manageAgreePrivacy(false)) {
            initAllSDKValue();
        }
    }

    /**
     * The one rule that points the app's requests at another server: when the JVM system property
     * "server.url" is set (e.g. http://127.0.0.1:40123), the scheme and host of an http(s) URL are
     * replaced by it and the path and query are kept. Unset, the URL goes out as written.
     */
    public static String rewriteUrl(String url) {
        // Read on every call, so setting the property later affects the next request.
        String serverUrl = System.getProperty("server.url");
        if (url == null || serverUrl == null || serverUrl.length() == 0) {
            return url;
        }
        String base = serverUrl.replaceFirst("/+$", "");
        return url.replaceFirst("(?i)^https?://[^/?#]*", Matcher.quoteReplacement(base));
    }

    // SDK initialisation happens only after the user agrees to the privacy policy.
    public void initAllSDKValue() {
        JPushInterface.init(this);
        PushServiceFactory.init(this);
        // The third argument, the push secret, is left null.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    // ===================【请求队列】===================//

    /**
     * Queues the request under the tag of the page that sent it, so cancelPendingRequests(tag)
     * can drop it.
     */
    public <T> void addRequestQueue(Request<T> request, String tag) {
        // Volley's cancelAll compares tags by identity, so cancelling needs this same String
        // object, not just an equal one.
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    /**
     * Like addRequestQueue, with a timeout in seconds and no retry, so the request ends within
     * that time.
     */
    public <T> void addRequestQueueWithTimeOut(Request<T> request, String tag, int seconds) {
        // Example: seconds = 10 gives a 10000 ms timeout with 0 retries. seconds * 1000 overflows
        // int above 2147483.
        request.setRetryPolicy(new DefaultRetryPolicy(seconds * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequestQueue(request, tag);
    }

    /** Screens that send nothing keep a null tag (e.g. FontSizeActivity): nothing to cancel. */
    public void cancelPendingRequests(String tag) {
        if (tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    // ===================【Activity管理】===================//

    public List<Activity> getActivities() {
        // Returns the live list itself, not a copy.
        return activities;
    }

    public void addActivity(Activity activity) {
        // An activity is kept once, however often it is added.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Counts from the top: 1 is the newest live activity, 2 the one below it. null when there
     * are fewer activities.
     */
    public Activity assignActivity(int position) {
        // position must be at least 1. With 3 activities, 1 gives index 2 (the newest) and 3 gives
        // index 0. 0 gives index 3, which is out of range.
        int index = activities.size() - position;
        return index >= 0 ? activities.get(index) : null;
    }

    public MainActivity getMainActivity() {
        // Searched from the newest, so the topmost MainActivity wins when several are live.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof MainActivity) {
                return (MainActivity) activities.get(i);
            }
        }
        return null;
    }

    /**
     * Only the latest paste dialog is kept; one still open from an earlier paste is closed.
     */
    public void setPasteDialog(PasteDialog dialog) {
        // Passing the dialog already held keeps it open.
        if (pasteDialog != null && pasteDialog != dialog) {
            pasteDialog.clearPasteDialog();
        }
        pasteDialog = dialog;
    }

    // 日夜间模式切换后，刷新所有打开的页面
    public void refreshNightModelActivity() {
        // The first matching type wins; activities of other types keep their look.
        for (Activity activity : activities) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).nightModel(true);
            } else if (activity instanceof MainActivity) {
                ((MainActivity) activity).mainNightModel(true);
            } else if (activity instanceof ReplyTopicActivity) {
                ((ReplyTopicActivity) activity).replyTopicNightModel(true);
            }
        }
    }

    // 字体大小改变后，刷新显示正文的页面
    public void refreshFontSizeActivity() {
        // Only these screens show body text; all other activities are skipped.
        for (Activity activity : activities) {
            if (activity instanceof DetailActivity) {
                ((DetailActivity) activity).refreshFontSize();
            } else if (activity instanceof CommentDetailActivity) {
                ((CommentDetailActivity) activity).refreshFontSize();
            } else if (activity instanceof StoryCommentActivity) {
                ((StoryCommentActivity) activity).refreshFontSize();
            } else if (activity instanceof DiscussDetailActivity) {
                ((DiscussDetailActivity) activity).refreshFontSize();
            } else if (activity instanceof FontSizeActivity) {
                ((FontSizeActivity) activity).refreshFontSize();
            } else if (activity instanceof SettingActivity) {
                ((SettingActivity) activity).refreshFontSize();
            }
        }
    }

    // ===================【ActivityLifecycleCallbacks】===================//

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removed only on destroy, so a finishing activity still in the list is still refreshed.
        removeActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
