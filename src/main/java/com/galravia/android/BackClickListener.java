package com.galravia.android;

import android.view.View;

/** Back button of the service terms screen: closes it. */
public class BackClickListener implements View.OnClickListener {
	private ServiceTermsActivity activity;

	public BackClickListener(ServiceTermsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only closes the screen; no result is set for the caller.
	 */
	public void onClick(View v) {
		activity.finish();
	}
}
