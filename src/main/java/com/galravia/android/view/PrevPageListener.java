package com.galravia.android.view;

/** Called by LibaListView to turn to the previous page. */
public interface PrevPageListener {
	/**
	 * Implement this to load and show the preceding page when asked.
	 */
	void onPrevPage();
}
