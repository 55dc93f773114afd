package com.galravia.android.view;

import android.view.View;

/** Click on the previous-page row of a LibaListView. */
public class PrevPageClickListener implements View.OnClickListener {
	private LibaListView listView;

	public PrevPageClickListener(LibaListView listView) {
		this.listView = listView;
	}

	public void onClick(View v) {
		// The page state and the loading stay in the list view.
		listView.loadPrevPage();
	}
}
