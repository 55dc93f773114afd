package com.galravia.android;

import com.galravia.android.model.Board;

/** A board row under its category on the all-boards tab: picks the board like BoardClickListener. */
public class CategoryBoardClickListener extends BoardClickListener {

	/**
	 * Uses the BoardActivity constructor: no check mark, only the result.
	 */
	public CategoryBoardClickListener(BoardActivity activity, Board board) {
		super(activity, board);
	}
}
