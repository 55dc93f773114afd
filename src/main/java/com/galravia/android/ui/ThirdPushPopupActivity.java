/*
 * Short-lived activity that the push library opens when the user taps a system notification; it
 * passes the notification's target on to the app's screens and closes itself.
 */
package com.galravia.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.galravia.android.CustomApplication;
import com.galravia.android.utils.StartActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;
import java.util.Map;

// 第三方推送弹出Activity页面
public class ThirdPushPopupActivity extends AndroidPopupActivity {

    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 806, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);

        // The activity sets no content view and finishes 500 ms after onCreate, whether or not a
        // notification was handled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 808, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                ThirdPushPopupActivity.this.finish();
            }
        }, 500);   //延迟500ms关闭本界面。
    }

    @Override
    public void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        // With null or empty extras nothing is opened.
        if (PatchProxy.proxy(new Object[]{title, summary, extraMap}, this, changeQuickRedirect, false, 807, new Class[]{String.class, String.class, Map.class}, Void.TYPE).isSupported || extraMap == null || extraMap.isEmpty()) {
            return;
        }
        // Key "u" carries the target that is passed on; a missing or empty value opens nothing.
        String goUrl = extraMap.get("u");
        if (!TextUtils.isEmpty(goUrl)){
            // A statusHeight of 0 is taken to mean MainActivity is not set up yet, so MainActivity
            // is started with the target.
            if (MainActivity.statusHeight == 0){
                // 未进入MainActivity,进入MainActivity
                new StartActivity().startMainActivity(ThirdPushPopupActivity.this,goUrl);
            }else{
                // 已经进入MainActivity
                CustomApplication mApplication = CustomApplication.getInstance();
                List<Activity> activities = mApplication.getActivities();
                int count = activities.size();
                // Otherwise the first activity in the application's list opens the target; if that
                // list is empty, MainActivity is started instead.
                if (count > 0){
                    Activity activity = activities.get(0);
                    StartActivity.startSomeOneActivity(activity,goUrl,true,true);
                }else{
                    // 没有可用的Activity,进入MainActivity
                    new StartActivity().startMainActivity(ThirdPushPopupActivity.this,goUrl);
                }
            }
        }
    }
}
