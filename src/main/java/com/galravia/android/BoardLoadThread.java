package com.galravia.android;

import android.widget.Toast;

/** Loads the boards of the current tab, then shows them on the main thread. */
public class BoardLoadThread extends Thread {
	private BoardActivity activity;

	public BoardLoadThread(BoardActivity activity) {
		this.activity = activity;
	}

	public void run() {
		final int result = BoardActivity.loadBoardsForTab(activity);
		// Set when the loading dialog was cancelled; then nothing is posted to the screen.
		if (isInterrupted())
			return;
		activity.handler.post(new Runnable() {
			public void run() {
				activity.loadingDialog.dismiss();
				// 1 means the load succeeded; any other value shows the failure toast.
				if (result == 1)
					activity.showBoardsByTab();
				else
					Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
