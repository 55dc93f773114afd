package com.galravia.android;

import com.galravia.android.model.ApiResponse;
import com.galravia.android.model.UserInfo;

import org.json.JSONException;

/**
 * Logs the stored user in again and stores the fresh session, with the avatar downloaded as
 * ImageCodec text. A refused login logs the user out; a failed request asks the handler to retry.
 */
public class LaunchCacheThread extends Thread {
	private LaunchActivity activity;

	public LaunchCacheThread(LaunchActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// With no stored login there is nothing to refresh.
		if (!activity.dataService.isLoggedIn())
			return;
		UserInfo user = activity.dataService.getUserInfo();
		try {
			ApiResponse response = activity.userApi.loginMd5(user.getName(), user.getPassword());
			// Any code other than 1 is a refused login.
			if (response.getCode() != 1) {
				activity.dataService.markLoggedOut();
				return;
			}
			UserInfo fresh = (UserInfo) response.getData();
			// A null avatar is saved as null; otherwise it is replaced by the downloaded image as
			// text.
			if (fresh.getAvatar() != null)
				fresh.setAvatar(LaunchActivity.downloadImageEncoded(fresh.getAvatar()));
			activity.dataService.saveUserInfo(fresh);
		} catch (JSONException e) {
			e.printStackTrace();
			if (activity.handler != null)
				activity.handler.sendEmptyMessageDelayed(0, 5000);
		}
	}
}
