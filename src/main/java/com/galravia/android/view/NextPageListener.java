package com.galravia.android.view;

/** Called by LibaListView to turn to the next page. */
public interface NextPageListener {
	/**
	 * Implement this to load and show the following page when asked.
	 */
	void onNextPage();
}
