package com.galravia.android;

/** Waits until the page being loaded has arrived, then shows currentPage like PageLoadThread. */
public class LoadingPageThread extends Thread {
	private PostActivity activity;

	public LoadingPageThread(PostActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// Polls every 100 ms until TopicResultHandler clears loading; an interrupt ends the thread
		// without loading.
		while (activity.loading) {
			try {
				sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		new PageLoadThread(activity).start();
	}
}
