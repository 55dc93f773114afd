/*
 * Logs the user out on the account screen. The server call runs on its own thread while the local
 * user info and the screen are reset at once, without waiting for the network.
 */
package com.galravia.android;

import android.view.View;

import com.galravia.android.api.UserAPI;

import java.util.HashMap;

import org.json.JSONException;

/** Logs out at the server (on a thread), forgets the user and shows the logged-out state. */
public class UserLogoutClickListener implements View.OnClickListener {
	private UserActivity activity;

	public UserLogoutClickListener(UserActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Filled on the click thread, so the session hash is captured before clearUserInfo below
		// wipes it.
		final HashMap params = new HashMap();
		params.put("sessionHash", activity.dataService.getUserInfo().getSessionHash());
		new Thread() {
			public void run() {
				try {
					new UserAPI().logout(params);
				} catch (JSONException e) {
					// A failed logout is only printed. The local state is cleared either way.
					e.printStackTrace();
				}
			}
		}.start();
		activity.dataService.clearUserInfo();
		activity.messageView.setText(activity.getString(R.string.user_message));
		activity.nameView.setText(activity.getString(R.string.user_notlogin));
		activity.loginButton.setVisibility(View.VISIBLE);
		activity.logoutButton.setVisibility(View.GONE);
	}
}
