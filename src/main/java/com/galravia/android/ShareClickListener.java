package com.galravia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

/**
 * Share button. On the topic screen it offers the share items and shares the topic title to
 * Sina; on the account screen it opens the Sina account screen.
 */
public class ShareClickListener implements View.OnClickListener {
	private PostActivity postActivity;
	private UserActivity userActivity;

	public ShareClickListener(PostActivity activity) {
		this.postActivity = activity;
	}

	public ShareClickListener(UserActivity activity) {
		this.userActivity = activity;
	}

	public void onClick(View v) {
		// Only one of the two activities is set, by the constructor used; the account screen
		// branch returns early.
		if (userActivity != null) {
			Intent intent = new Intent(userActivity, ShareActivity.class);
			// Marks the account screen as the caller for ShareActivity.
			intent.putExtra("activity", "useractivity");
			userActivity.startActivity(intent);
			return;
		}
		new AlertDialog.Builder(postActivity).setItems(postActivity.shareItems, new DialogInterface.OnClickListener() {
			// Every item shares the topic title; which is not checked.
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(postActivity, SharetosinaActivity.class);
				intent.putExtra("sharetext", (String) postActivity.topicService.getPageInfo().get("topicTitle"));
				postActivity.startActivity(intent);
			}
		}).setNegativeButton("取消", postActivity.cancelListener).show();
	}
}
