package com.galravia.android;

import android.app.Activity;
import android.view.View;

/** Back button of the board screens: closes the screen. */
public class BoardBackListener implements View.OnClickListener {
	/**
	 * Typed as Activity so one listener serves both BoardActivity and PlateActivity.
	 */
	private Activity activity;

	public BoardBackListener(BoardActivity activity) {
		this.activity = activity;
	}

	public BoardBackListener(PlateActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
