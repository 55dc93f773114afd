/*
 * Shows the top loading indicator, lowers currentPage by one, then lets startLoadThread load
 * whatever page currentPage now holds.
 */
package com.galravia.android;

import com.galravia.android.view.PrevPageListener;

/** Turns the topic list to the previous page. */
public class PostRefreshListener implements PrevPageListener {
	private PostActivity activity;

	public PostRefreshListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onPrevPage() {
		activity.listView.showPrevLoading();
		activity.currentPage--;
		PostActivity.startLoadThread(activity);
	}
}
