/*
 * Switches the topic screen to the author's posts only. Mode 1 is set both on the activity and in
 * topicService. The author-only button is marked and made unclickable, and the all button can be
 * clicked again. Then the page cache is emptied and page 1 loads behind the progress dialog.
 */
package com.galravia.android;

import android.view.View;

/** Shows only the author's posts, from their first page. */
public class AuthorOnlyClickListener implements View.OnClickListener {
	private PostActivity activity;

	public AuthorOnlyClickListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.mode = 1;
		activity.authorOnlyButton.setBackgroundResource(R.drawable.poster);
		activity.authorOnlyButton.setClickable(false);
		activity.allButton.setBackgroundResource(R.drawable.no_all);
		activity.allButton.setClickable(true);
		activity.topicService.setMode(1);
		activity.topicService.getPageCache().clear();
		activity.currentPage = 1;
		activity.progressDialog.show();
		activity.topicService.loadPage(1);
	}
}
