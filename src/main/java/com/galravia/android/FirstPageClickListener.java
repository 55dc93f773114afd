/*
 * Closes the page popup and reloads the topic at page 1 through PostActivity's load thread,
 * keeping the current mode and page cache.
 */
package com.galravia.android;

import android.view.View;

/** Page popup: goes to the first page. */
public class FirstPageClickListener implements View.OnClickListener {
	private PostActivity activity;

	public FirstPageClickListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.popupWindow.dismiss();
		activity.currentPage = 1;
		PostActivity.startLoadThread(activity);
	}
}
