/*
 * Board screen button that starts SendMsgActivity with a bare intent, passing no board data and
 * asking for no result.
 */
package com.galravia.android;

import android.content.Intent;
import android.view.View;

/** Opens the new topic form. */
public class PostClickListener implements View.OnClickListener {
	private BoardActivity activity;

	public PostClickListener(BoardActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startActivity(new Intent(activity, SendMsgActivity.class));
	}
}
