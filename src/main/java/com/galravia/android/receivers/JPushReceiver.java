/*
 * Handles the JPush "notification opened" broadcast: it reports the open to JPush, then reads the
 * message's JSON extra and opens the link in "u", or otherwise the topic detail screen for the id
 * in "t"; an empty or unparsable extra shows a failure toast.
 */
package com.galravia.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.utils.StartActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	/**
	 * Robust patch hook; PatchProxy consults it before the body runs.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;

	@Override
	public void onReceive(Context context, Intent intent) {
		// When a loaded patch handles this call, the original body is skipped.
		if (PatchProxy.proxy(new Object[] { context, intent }, this, changeQuickRedirect, false, 187,
				new Class[] { Context.class, Intent.class }, void.class).isSupported) {
			return;
		}

		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			/** 接收用戶点击通知消息事件 */
			JPushInterface.reportNotificationOpened(context,
					bundle.getString(JPushInterface.EXTRA_MSG_ID));
			String msgExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Pushes with no custom extra are ignored without a toast.
			if (!TextUtils.isEmpty(msgExtra)) {
				try {
					JSONObject jsonObject = new JSONObject(msgExtra);
					// An empty object such as {} fails like invalid JSON.
					if (jsonObject.length() > 0) {
						String url = jsonObject.optString("u");
						
						if (!TextUtils.isEmpty(url)) {
							StartActivity.startSomeOneActivity(context, url,true,true);
						} else {
							// optInt yields 0 when "t" is missing, so the detail screen then gets
							// topicId 0.
							int topicId = jsonObject.optInt("t");
							Intent mIntent = new Intent(context, DetailActivity.class);
							mIntent.putExtra("topicId", topicId);
							mIntent.putExtra("posterId", 0);
							mIntent.putExtra("appointPage", 1);
							mIntent.putExtra("floorId", 0);
							// Needed because a receiver's context is not an Activity.
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(mIntent);
						}
					} else {
						Toast.makeText(context, "打开推送失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, "打开推送失败!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}
