package com.galravia.android;

import android.os.Handler;
import android.os.Message;

/** Runs LaunchCacheThread again while the launch screen is open. */
public class LaunchRetryTask extends Handler {
	private LaunchActivity activity;

	public LaunchRetryTask(LaunchActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on the handler's thread; a screen that is finishing gets no new cache thread.
	 */
	public void handleMessage(Message msg) {
		if (!activity.isFinishing())
			new LaunchCacheThread(activity).start();
	}
}
