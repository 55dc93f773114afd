package com.galravia.android;

import android.view.View;
import android.widget.Toast;

/**
 * Submit button of the feedback screen: an empty text is refused; otherwise the mail to the
 * support address is sent on a thread of its own and the screen closes.
 */
public class FeedBackSubmitListener implements View.OnClickListener {
	private FeedBackActivity activity;

	public FeedBackSubmitListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// trim makes a text of only spaces count as empty.
		if (activity.contentEdit.getText().toString().trim().equals("")) {
			Toast.makeText(activity, "请填写反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
				FeedBackActivity.sendFeedback(activity, activity.supportEmail);
			}
		}.start();
		Toast.makeText(activity, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		// The screen closes without waiting for the mail thread, so its outcome is never shown.
		activity.finish();
	}
}
