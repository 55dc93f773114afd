package com.galravia.android;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog interrupts the load thread, which then shows nothing; the screen
 * stays as it was.
 */
public class BoardLoadCancelListener implements DialogInterface.OnCancelListener {
	private Thread thread;

	public BoardLoadCancelListener(BoardActivity activity, Thread thread) {
		this.thread = thread;
	}

	public void onCancel(DialogInterface dialog) {
		// BoardLoadThread checks the flag once the load returns and then posts nothing.
		thread.interrupt();
	}
}
