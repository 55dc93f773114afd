package com.galravia.android.service;

import android.content.Context;

import com.galravia.android.api.BoardAPI;
import com.galravia.android.model.ApiResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONException;

/**
 * Board tree of the old screens: top-level categories whose children are the boards. It is asked
 * from the server once and then read from the file "boards" in the cache folder.
 */
public class BoardListLoader {

	public List loadBoards(Context context) throws IOException, ClassNotFoundException, JSONException {
		File file = new File(context.getCacheDir(), "boards");
		// Once the file exists it is always returned. A board change on the server shows only
		// after the cache file is deleted.
		if (file.exists()) {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			List boards = (List) in.readObject();
			in.close();
			return boards;
		}
		ApiResponse response = new BoardAPI().getAllBoards();
		// Any code other than 1 counts as failure. No file is written, so the next call asks the
		// server again.
		if (response.getCode() != 1)
			throw new IOException(response.getMessage());
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(response.getItems());
		out.close();
		return response.getItems();
	}
}
