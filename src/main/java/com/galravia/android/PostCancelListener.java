package com.galravia.android;

import android.content.DialogInterface;

/** Cancelling the loading dialog before any page is shown closes the topic screen. */
public class PostCancelListener implements DialogInterface.OnCancelListener {
	private PostActivity activity;

	public PostCancelListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		// adapter stays null until a page is shown; after that, cancelling only closes the dialog.
		if (activity.adapter == null)
			activity.finish();
	}
}
