/*
 * Removes a favourite board on long press. The request carries the session hash and the board id,
 * and it runs on a new thread. Its outcome is applied on the main thread through the activity's
 * handler.
 */
package com.galravia.android;

import android.view.View;
import android.widget.Toast;

import com.galravia.android.api.BoardAPI;
import com.galravia.android.api.UserApplication;
import com.galravia.android.model.ApiResponse;
import com.galravia.android.model.Board;

import java.util.HashMap;

import org.json.JSONException;

/** A long press on a favourite board removes it from the favourites. */
public class BoardLongClickListener implements View.OnLongClickListener {
	private BoardActivity activity;
	private Board board;

	public BoardLongClickListener(BoardActivity activity, Board board) {
		this.activity = activity;
		this.board = board;
	}

	public boolean onLongClick(View v) {
		final HashMap params = new HashMap();
		params.put("sessionHash", activity.session.getSessionHash());
		params.put("forum_ids", String.valueOf(board.getId()));
		new Thread() {
			public void run() {
				try {
					final ApiResponse response = new BoardAPI().removeFavoriteForum(params);
					activity.handler.post(new Runnable() {
						public void run() {
							// Local state changes only on code 1: the id leaves the application's
							// favourite set, the board leaves allBoards, and the favourites are
							// redrawn. The server's message is shown in every case.
							if (response.getCode() == 1) {
								((UserApplication) activity.getApplication()).removeFavBoardId(board.getId());
								activity.allBoards.remove(board);
								activity.showFavBoards();
							}
							Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				} catch (JSONException e) {
					// A JSON failure is only logged, so no toast appears and the board stays
					// listed.
					e.printStackTrace();
				}
			}
		}.start();
		// Returning true consumes the long press, so it is not also handled as a plain click.
		return true;
	}
}
