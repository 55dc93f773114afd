/*
 * Opens a list dialog of activity.shareItems. Handling the chosen item is left entirely to the
 * activity's saveListener.
 */
package com.galravia.android;

import android.app.AlertDialog;
import android.view.View;

/** Offers the picture's share and save items. */
public class SaveClickListener implements View.OnClickListener {
	private PicViewActivity activity;

	public SaveClickListener(PicViewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		new AlertDialog.Builder(activity).setItems(activity.shareItems, activity.saveListener).show();
	}
}
