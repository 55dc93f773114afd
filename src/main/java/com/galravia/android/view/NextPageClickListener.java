package com.galravia.android.view;

import android.view.View;

/** Click on the next-page row of a LibaListView. */
public class NextPageClickListener implements View.OnClickListener {
	private LibaListView listView;

	public NextPageClickListener(LibaListView listView) {
		this.listView = listView;
	}

	public void onClick(View v) {
		// The page state and the loading stay in the list view.
		listView.loadNextPage();
	}
}
