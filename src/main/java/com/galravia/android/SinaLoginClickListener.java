package com.galravia.android;

import android.content.Intent;
import android.view.View;

/** Opens the Sina web page (request 1, which returns the extra "return"). */
public class SinaLoginClickListener implements View.OnClickListener {
	private ShareActivity activity;

	public SinaLoginClickListener(ShareActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Request 1 lets ShareActivity tell this result apart in onActivityResult.
		activity.startActivityForResult(new Intent(activity, SharetosinaActivity.class), 1);
	}
}
