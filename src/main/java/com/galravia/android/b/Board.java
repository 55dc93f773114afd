package com.galravia.android.b;

import java.util.ArrayList;

/**
 * Board of the old API as BoardAPI fills it; the old screens read it as model.Board.
 */
public class Board extends com.galravia.android.model.Board {

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Replaces the default empty list; passing null makes getChildren return null.
	 */
	public void setSubBoards(ArrayList subBoards) {
		this.children = subBoards;
	}
}
