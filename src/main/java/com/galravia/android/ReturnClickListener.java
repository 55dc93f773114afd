package com.galravia.android;

import android.app.Activity;
import android.view.View;

/** Return button of the picture and Sina account screens: closes the screen. */
public class ReturnClickListener implements View.OnClickListener {
	/**
	 * Typed as Activity so both screens share one listener; only finish is needed.
	 */
	private Activity activity;

	public ReturnClickListener(PicViewActivity activity) {
		this.activity = activity;
	}

	public ReturnClickListener(ShareActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
