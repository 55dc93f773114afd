/*
 * Turns a board name picked from the search list into a result for the caller. The name is
 * compared with allBoards in iteration order. The first board with an equal name is returned with
 * RESULT_OK and the extras boardId and boardName, and the screen closes.
 */
package com.galravia.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galravia.android.model.Board;

import java.util.Iterator;

/** A board name chosen in the search field picks the first board of that name. */
public class BoardItemListener implements AdapterView.OnItemClickListener {
	private PlateActivity activity;

	public BoardItemListener(PlateActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = (String) parent.getItemAtPosition(position);
		for (Iterator iterator = activity.allBoards.iterator(); iterator.hasNext();) {
			Board board = (Board) iterator.next();
			// With duplicate names only the first match counts, because of the return. If no name
			// matches, no result is set and the screen stays open.
			if (name.equals(board.getName())) {
				Intent data = new Intent();
				data.putExtra("boardId", board.getId());
				data.putExtra("boardName", board.getName());
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
				return;
			}
		}
	}
}
