/*
 * Toggles the topic's favourite state. The current state is read from favIcon's visibility, and
 * the matching add or remove call runs on a new thread. On success the two icons swap on the main
 * thread through topicHandler. Without userInfo the login screen opens instead and no request is
 * sent.
 */
package com.galravia.android;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.galravia.android.model.ApiResponse;
import com.galravia.android.ui.LogInActivity;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Adds the topic to the user's favourites, or removes it when favIcon shows it is one. Needs a
 * login.
 */
public class FavClickListener implements View.OnClickListener {
	private PostActivity activity;

	public FavClickListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.userInfo == null) {
			activity.startActivity(new Intent(activity, LogInActivity.class));
			return;
		}
		// The state is captured before the thread starts, so the chosen request and the later icon
		// swap both rest on the same value.
		final boolean collected = activity.favIcon.getVisibility() == View.VISIBLE;
		final HashMap params = new HashMap();
		params.put("sessionHash", activity.userInfo.getSessionHash());
		params.put("topic_id", String.valueOf(activity.topicId));
		new Thread() {
			public void run() {
				try {
					final ApiResponse response = collected ? activity.topicApi.removeFavoriteTopic(params)
							: activity.topicApi.addFavoriteTopic(params);
					activity.topicHandler.post(new Runnable() {
						public void run() {
							// Only code 1 swaps the icons; for example, collected true with code 1
							// hides favIcon and shows noFavIcon. The server's message is shown
							// whatever the code.
							if (response.getCode() == 1) {
								activity.favIcon.setVisibility(collected ? View.GONE : View.VISIBLE);
								activity.noFavIcon.setVisibility(collected ? View.VISIBLE : View.GONE);
							}
							Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				} catch (JSONException e) {
					// A parse failure is only logged, so the icons stay as they were.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
