/*
 * Closes the page popup and loads the last page, whose number comes from getPageCount, through the
 * same load thread as the first-page shortcut.
 */
package com.galravia.android;

import android.view.View;

/** Page popup: goes to the last page. */
public class LastPageClickListener implements View.OnClickListener {
	private PostActivity activity;

	public LastPageClickListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.popupWindow.dismiss();
		activity.currentPage = activity.getPageCount();
		PostActivity.startLoadThread(activity);
	}
}
