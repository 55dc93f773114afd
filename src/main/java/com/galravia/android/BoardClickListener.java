package com.galravia.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.galravia.android.model.Board;

/**
 * A board row picks that board: the screen closes with RESULT_OK and the extras "boardId" and
 * "boardName", as SendMsgActivity reads them. In PlateActivity the check mark first moves from the
 * row marked before (view id markedId) to this row.
 */
public class BoardClickListener implements View.OnClickListener {
	private Activity activity;
	private Board board;
	/**
	 * -1 means no row is marked; only the PlateActivity constructor sets another id.
	 */
	private int markedId = -1;
	private ImageView mark;

	public BoardClickListener(BoardActivity activity, Board board) {
		this.activity = activity;
		this.board = board;
	}

	public BoardClickListener(PlateActivity activity, int markedId, ImageView mark, Board board) {
		this.activity = activity;
		this.markedId = markedId;
		this.mark = mark;
		this.board = board;
	}

	public void onClick(View v) {
		// mark is null for BoardActivity rows, so only PlateActivity moves the check mark.
		if (mark != null) {
			ImageView marked = (ImageView) activity.findViewById(markedId);
			// findViewById gives null when no view has markedId, as with -1.
			if (marked != null)
				marked.setImageDrawable(null);
			mark.setImageResource(R.drawable.right);
		}
		Intent data = new Intent();
		data.putExtra("boardId", board.getId());
		data.putExtra("boardName", board.getName());
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
