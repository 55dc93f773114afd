/*
 * Clears the Sina tokens in the data service, then resets the head image and name. It shows the
 * Sina button and hides logout, so only one of the two buttons is visible.
 */
package com.galravia.android;

import android.view.View;

/** Forgets the Sina tokens and shows the logged-out Sina state. */
public class LogoutClickListener implements View.OnClickListener {
	private ShareActivity activity;

	public LogoutClickListener(ShareActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.dataService.clearTokens();
		activity.headView.setImageResource(R.drawable.sina_logo);
		activity.nameView.setText("新浪微博");
		activity.sinaButton.setVisibility(View.VISIBLE);
		activity.logoutButton.setVisibility(View.GONE);
	}
}
