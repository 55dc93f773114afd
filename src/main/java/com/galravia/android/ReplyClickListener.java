package com.galravia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Opens the reply form for this topic (request 1; onActivityResult then shows the last page). */
public class ReplyClickListener implements View.OnClickListener {
	private PostActivity activity;

	public ReplyClickListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("topicId", activity.topicId);
		bundle.putInt("boardId", activity.boardId);
		Intent intent = new Intent(activity, ReplyMsgActivity.class);
		// The ids travel inside a nested Bundle under the key "bundle", not as top-level extras.
		intent.putExtra("bundle", bundle);
		activity.startActivityForResult(intent, 1);
	}
}
