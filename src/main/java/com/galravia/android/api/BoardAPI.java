/*
 * Builds board requests on BaseAPI's params map and turns the replies into ApiResponse objects,
 * with board lists converted recursively into Board trees. The favourite add, remove and list
 * calls take the caller's session hash from the request map and re-sign the params with it before
 * posting. getAllBoards posts with the hash set at construction.
 */
package com.galravia.android.api;

import com.galravia.android.b.ApiResponse;
import com.galravia.android.b.Board;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardAPI extends BaseAPI {

	private final String idKey = "forum_id";
	private final String nameKey = "forum_name";
	private final String subKey = "forums";

	/**
	 * Recurses into each entry's "forums" array, so nested boards of any depth become sub-board
	 * lists; an entry whose "forums" is missing or null gets no sub-boards. A missing "forum_id"
	 * or "forum_name" throws JSONException.
	 */
	private ArrayList createBoards(JSONArray jsonArray) throws JSONException {
		ArrayList bl = new ArrayList();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			Board b = new Board();
			b.setId(obj.getInt(idKey));
			b.setName(obj.getString(nameKey));
			if (!obj.isNull(subKey)) {
				JSONArray childArray = obj.getJSONArray(subKey);
				b.setSubBoards(createBoards(childArray));
			}
			bl.add(b);
		}
		return bl;

	}

	public ApiResponse addFavoriteForum(HashMap requestVal) throws JSONException {
		params.put("action", "add_favorite_forum");
		// The cast requires "forum_ids" to be a String in the request map; any other type throws
		// ClassCastException.
		params.put("forum_ids", (String) requestVal.get("forum_ids"));
		setSessionHash((String) requestVal.get("sessionHash"));
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		return response;
	}

	/**
	 * Here "data" must be present; a null data field throws JSONException, unlike
	 * getFavoriteForums, which checks for it.
	 */
	public ApiResponse getAllBoards() throws JSONException {
		params.put("action", "get_forum_list");
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		response.setData(createBoards(rtnJSON.getJSONArray(dataKey)));
		return response;
	}

	public ApiResponse getFavoriteForums(HashMap requestVal) throws JSONException {
		params.put("action", "get_favorite_forums");
		setSessionHash((String) requestVal.get("sessionHash"));
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		// A reply with no favourites may carry null data, and the response then has only code and
		// message set.
		if (!rtnJSON.isNull(dataKey)) {
			response.setData(createBoards(rtnJSON.getJSONArray(dataKey)));
		}
		return response;
	}

	public ApiResponse removeFavoriteForum(HashMap requestVal) throws JSONException {

		params.put("action", "remove_favorite_forum");
		params.put("forum_ids", (String) requestVal.get("forum_ids"));
		setSessionHash((String) requestVal.get("sessionHash"));
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		return response;
	}
}
