package com.galravia.android;

import android.view.View;

/** Return button of the account screen: closes it. */
public class UserReturnClickListener implements View.OnClickListener {
	private UserActivity activity;

	public UserReturnClickListener(UserActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Finishes without setting a result.
		activity.finish();
	}
}
