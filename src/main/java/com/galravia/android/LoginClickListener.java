/*
 * Login button of the account screen. It starts LogInActivity from the held UserActivity with no
 * extras and asks for no result.
 */
package com.galravia.android;

import android.content.Intent;
import android.view.View;

import com.galravia.android.ui.LogInActivity;

/** Opens the login screen. */
public class LoginClickListener implements View.OnClickListener {
	private UserActivity activity;

	public LoginClickListener(UserActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startActivity(new Intent(activity, LogInActivity.class));
	}
}
