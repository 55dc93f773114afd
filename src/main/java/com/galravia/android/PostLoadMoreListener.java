/*
 * Shows the bottom loading indicator, advances currentPage by one, then lets startLoadThread load
 * whatever page currentPage now holds.
 */
package com.galravia.android;

import com.galravia.android.view.NextPageListener;

/** Turns the topic list to the next page. */
public class PostLoadMoreListener implements NextPageListener {
	private PostActivity activity;

	public PostLoadMoreListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onNextPage() {
		activity.listView.showNextLoading();
		activity.currentPage++;
		PostActivity.startLoadThread(activity);
	}
}
