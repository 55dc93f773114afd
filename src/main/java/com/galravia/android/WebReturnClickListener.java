package com.galravia.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Return button of the Sina page: closes it with the extra "return" set. */
public class WebReturnClickListener implements View.OnClickListener {
	private SharetosinaActivity activity;

	public WebReturnClickListener(SharetosinaActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent data = new Intent();
		// RESULT_OK with "return" set is what the caller of request 1 receives.
		data.putExtra("return", true);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
