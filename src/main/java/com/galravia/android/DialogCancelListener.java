package com.galravia.android;

import android.content.DialogInterface;

/** Cancel button of the topic screen's dialogs. */
public class DialogCancelListener implements DialogInterface.OnClickListener {

	public DialogCancelListener(PostActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		// cancel rather than dismiss, so the dialog's cancel listener also runs.
		dialog.cancel();
	}
}
