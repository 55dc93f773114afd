package com.galravia.android;

import android.view.MotionEvent;
import android.view.View;

/** A touch gives the web view the focus, so its input fields get the keyboard. */
public class WebTouchListener implements View.OnTouchListener {

	public WebTouchListener(SharetosinaActivity activity) {
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (!v.hasFocus())
			v.requestFocus();
		// False lets the web view handle the touch as well.
		return false;
	}
}
