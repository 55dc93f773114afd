package com.galravia.android;

import android.view.View;

import com.galravia.android.b.ApiResponse;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Loads what the logged-in user keeps of this topic: whether it is among their favourites, shown
 * by favIcon or noFavIcon.
 */
public class DraftLoadThread extends Thread {
	private PostActivity activity;

	public DraftLoadThread(PostActivity activity) {
		this.activity = activity;
	}

	public void run() {
		HashMap params = new HashMap();
		params.put("sessionHash", activity.userInfo.getSessionHash());
		params.put("topic_id", String.valueOf(activity.topicId));
		try {
			final ApiResponse response = activity.topicApi.checkFavoriteTopic(params);
			// Views change only on the main thread, through topicHandler.
			activity.topicHandler.post(new Runnable() {
				public void run() {
					// Exactly one of favIcon and noFavIcon is visible afterwards; FavClickListener
					// reads favIcon as the current state.
					activity.favIcon.setVisibility(response.isCollected() ? View.VISIBLE : View.GONE);
					activity.noFavIcon.setVisibility(response.isCollected() ? View.GONE : View.VISIBLE);
				}
			});
		} catch (JSONException e) {
			// On a parse failure both icons stay as they were.
			e.printStackTrace();
		}
	}
}
