package com.galravia.android;

import android.view.View;

/** Back button of the about screen: closes it. */
public class AboutBackListener implements View.OnClickListener {
	private AboutActivity activity;

	public AboutBackListener(AboutActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only closes the screen; no result is set for the caller.
	 */
	public void onClick(View v) {
		activity.finish();
	}
}
