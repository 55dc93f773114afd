package com.galravia.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** Opens the popup with the first and last page shortcuts below the bookmark button. */
public class BookmarkClickListener implements View.OnClickListener {
	private PostActivity activity;

	public BookmarkClickListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The page counts exist once a page is shown.
		if (activity.adapter == null)
			return;
		View view = LayoutInflater.from(activity).inflate(R.layout.post_page_jump, null);
		PostActivity.setupPageJump(activity, view);
		// The last argument makes the popup focusable. It is stored on the activity because the
		// page shortcuts dismiss it through activity.popupWindow.
		activity.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		activity.popupWindow.showAsDropDown(activity.bookmarkLayout);
	}
}
