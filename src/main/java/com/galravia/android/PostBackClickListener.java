package com.galravia.android;

import android.view.View;

/** Back button of the topic screen: closes it. */
public class PostBackClickListener implements View.OnClickListener {
	private PostActivity activity;

	public PostBackClickListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Finishes without setting a result.
		activity.finish();
	}
}
