/*
 * Finishes the given PicViewActivity when the dialog this listens to is cancelled.
 */
package com.galravia.android;

import android.content.DialogInterface;

/** Cancelling the picture load closes the viewer. */
public class LoadCancelListener implements DialogInterface.OnCancelListener {
	private PicViewActivity activity;

	public LoadCancelListener(PicViewActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
