package com.galravia.android;

import android.content.DialogInterface;
import android.content.Intent;

/** Item 0 shares the topic title and picture link to Sina, item 1 saves the picture. */
public class SaveDialogListener implements DialogInterface.OnClickListener {
	private PicViewActivity activity;

	public SaveDialogListener(PicViewActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Any index other than 0 saves, so an added item would save too.
		if (which == 0) {
			Intent intent = new Intent(activity, SharetosinaActivity.class);
			// Title and picture URL joined by one space into a single share text.
			intent.putExtra("sharetext", activity.topicTitle + " " + activity.imageUrl);
			activity.startActivity(intent);
		} else {
			new Thread(activity.downloadRunnable).start();
		}
	}
}
