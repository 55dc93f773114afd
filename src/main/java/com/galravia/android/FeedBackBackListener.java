package com.galravia.android;

import android.view.View;

/** Back button of the feedback screen: closes it. */
public class FeedBackBackListener implements View.OnClickListener {
	private FeedBackActivity activity;

	public FeedBackBackListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only closes the screen; no result is set for the caller.
	 */
	public void onClick(View v) {
		activity.finish();
	}
}
