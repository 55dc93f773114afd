/*
 * Returns the topic screen to showing every post: mode 0 is set, the author-only button becomes
 * clickable and the all button does not, the page cache is emptied, and page 1 loads behind the
 * progress dialog.
 */
package com.galravia.android;

import android.view.View;

/** Shows all posts again, from the first page. */
public class AllPagesClickListener implements View.OnClickListener {
	private PostActivity activity;

	public AllPagesClickListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.mode = 0;
		activity.authorOnlyButton.setBackgroundResource(R.drawable.no_poster);
		activity.authorOnlyButton.setClickable(true);
		activity.allButton.setBackgroundResource(R.drawable.all);
		activity.allButton.setClickable(false);
		activity.topicService.resetMode();
		activity.topicService.getPageCache().clear();
		activity.currentPage = 1;
		activity.progressDialog.show();
		activity.topicService.loadPage(1);
	}
}
