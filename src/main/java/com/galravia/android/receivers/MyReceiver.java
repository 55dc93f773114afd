/*
 * Handles a JPush notification being opened by reading a link from the notification's JSON extras
 * and navigating to it. If the application tracks any activities, the link is passed to
 * StartActivity together with the first listed activity. Otherwise MainActivity is launched with
 * the link as its "pushUrl" extra.
 */
package com.galravia.android.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.galravia.android.CustomApplication;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.StartActivity;

import java.util.List;

import org.json.JSONObject;

// 自定义接收器
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, such as a JSONException from malformed extras, ends handling without
        // navigation.
        try {
            String mAction = intent.getAction();
            if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(mAction)) {
                // 用户点击打开了通知
                Bundle mBundle = intent.getExtras();
                if (mBundle != null) {
                    String extras = mBundle.getString(JPushInterface.EXTRA_EXTRA);
                    if (!TextUtils.isEmpty(extras)) {
                        JSONObject json = new JSONObject(extras);
                        // Reads the key "u"; optString yields an empty string when the key is
                        // missing.
                        String linkUrl = json.optString("u");
                        CustomApplication mApplication = CustomApplication.getInstance();
                        List<Activity> activityList = mApplication.getActivities();
                        if (mApplication.getActivities().size() > 0) {
                            Activity topActivity = activityList.get(0);
                            StartActivity.startSomeOneActivity(topActivity, linkUrl, true, true);
                        } else {
                            Intent mainIntent = new Intent(context, MainActivity.class);
                            mainIntent.setAction(Intent.ACTION_MAIN);
                            // This flag is needed because the receiver's context is not an
                            // activity, so the launch must start a new task.
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mainIntent.putExtra("pushUrl", linkUrl);
                            context.startActivity(mainIntent);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
