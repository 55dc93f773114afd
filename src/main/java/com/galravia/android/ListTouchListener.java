package com.galravia.android;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the list closes the page popup; the list still handles the touch. */
public class ListTouchListener implements View.OnTouchListener {
	private PostActivity activity;

	public ListTouchListener(PostActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (activity.popupWindow != null && activity.popupWindow.isShowing())
			activity.popupWindow.dismiss();
		// Returning false leaves the touch unconsumed, so the list still scrolls and handles
		// clicks.
		return false;
	}
}
