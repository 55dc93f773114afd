package com.galravia.android;

/**
 * Shows currentPage: a cached page goes straight to the result handler, any other page is loaded
 * by the topic service, which reports to the same handler.
 */
public class PageLoadThread extends Thread {
	private PostActivity activity;

	public PageLoadThread(PostActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.topicService.getPage(activity.currentPage) != null) {
			// Message what 1 with arg1 = currentPage, the value TopicResultHandler treats as
			// success.
			activity.topicHandler.sendMessage(activity.topicHandler.obtainMessage(1, activity.currentPage, 0));
		} else {
			// Set before loadPage so a LoadingPageThread keeps waiting until TopicResultHandler
			// clears it.
			activity.loading = true;
			activity.topicService.loadPage(activity.currentPage);
		}
	}
}
