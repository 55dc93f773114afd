package com.galravia.android;

import android.content.Intent;
import android.view.View;

import com.galravia.android.ui.LogInActivity;

/**
 * Switches between the favourite and the all-boards tab. The favourites need a login, as in
 * onCreate.
 */
public class BoardTabListener implements View.OnClickListener {
	private BoardActivity activity;

	public BoardTabListener(BoardActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Any view other than favTab selects the all-boards tab.
		activity.tabType = v == activity.favTab ? "LOVEBOARDS" : "ALLBOARDS";
		// Logged-out users get the login screen with request 1 instead of the favourites.
		if (activity.tabType.equals("LOVEBOARDS") && !activity.dataService.isLoggedIn())
			activity.startActivityForResult(new Intent(activity, LogInActivity.class), 1);
		else
			activity.loadBoardsAsync();
	}
}
