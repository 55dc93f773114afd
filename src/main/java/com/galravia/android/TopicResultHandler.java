package com.galravia.android;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Result of a page load (see TopicLoader): what 1 shows currentPage, anything else shows the
 * server message or a load failure.
 */
public class TopicResultHandler extends Handler {
	private PostActivity activity;

	public TopicResultHandler(PostActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		// Cleared first, whatever the outcome, so a waiting LoadingPageThread stops polling.
		activity.loading = false;
		if (activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();
		if (msg.what == 1) {
			PostActivity.showPage(activity);
			PostActivity.resetScrollToBottom(activity);
		} else {
			activity.listView.onLoadComplete();
			// obj, when set, must be a String holding the server message.
			Toast.makeText(activity, msg.obj != null ? (String) msg.obj : "加载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
