/*
 * Issues topic requests for listing, searching, favourites and posting through BaseAPI's shared
 * params map, and turns the replies into ApiResponse objects carrying Topic lists. Calls tied to a
 * user first re-sign the params with the session hash from the request map, then add the action
 * and arguments. The list replies share one layout, a "data" object with topic_count and a topics
 * array, which createTopic parses. Posting a topic or reply goes through multPostFunction and
 * every other call through postFunction. Because params is reused, keys such as keywords or image
 * from an earlier call on the same instance remain in later requests.
 */
package com.galravia.android.api;

import com.galravia.android.b.ApiResponse;
import com.galravia.android.b.Topic;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicAPI extends BaseAPI {
	private final String idsString = "topic_id";
	private final String titleString = "title";
	private final String usernameString = "username";
	private final String avatarsString = "user_avatar";
	private final String postsString = "posttime";
	private final String lastPosterString = "last_poster";
	private final String lastPostTimeString = "last_posttime";
	/**
	 * Second spelling of the last-post-time key; createTopic accepts either one.
	 */
	private final String lastPostTimeSString = "last_post_time";
	private final String replyCountString = "reply_count";
	/**
	 * Alternate key for the reply count.
	 */
	private final String replyNumString = "reply_num";
	private final String clickTimeString = "click_time";
	/**
	 * Alternate key for the click count.
	 */
	private final String clickTimeSString = "click_times";
	private final String isToppedString = "is_topped";
	private final String topicCountString = "topic_count";
	private final String topicListString = "topics";
	private final String forum_id = "forum_id";
	private final String collected = "collected";

	/**
	 * Only topic_id, title and last_poster are required, and JSONException is thrown if any is
	 * absent; every other field is read only when present and non-null.
	 */
	private ArrayList createTopic(JSONArray jsonArray) throws JSONException {
		ArrayList tl = new ArrayList();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			Topic t = new Topic();
			t.setTopicId(obj.getInt(idsString));
			t.setTitle(obj.getString(titleString));
			t.setLastPoster(obj.getString(lastPosterString));
			if (!obj.isNull(usernameString)) {
				t.setUsername(obj.getString(usernameString));
			}
			if (!obj.isNull(postsString)) {
				t.setPostTime(obj.getString(postsString));
			}
			if (!obj.isNull(avatarsString)) {
				t.setAvatar(obj.getString(avatarsString));
			}
			if (!obj.isNull(lastPostTimeString)) {
				t.setLastPostTime(obj.getString(lastPostTimeString));
			}

			// This key is read after last_posttime, so when both are present the last_post_time
			// value wins.
			if (!obj.isNull(lastPostTimeSString)) {
				t.setLastPostTime(obj.getString(lastPostTimeSString));
			}

			if (!obj.isNull(replyCountString)) {
				t.setReplyCount(obj.getInt(replyCountString));
			}

			// Likewise, reply_num overrides reply_count here, and click_times overrides click_time
			// below.
			if (!obj.isNull(replyNumString)) {
				t.setReplyCount(obj.getInt(replyNumString));
			}
			if (!obj.isNull(clickTimeString)) {
				t.setClickTimes(obj.getInt(clickTimeString));
			}

			if (!obj.isNull(clickTimeSString)) {
				t.setClickTimes(obj.getInt(clickTimeSString));
			}

			if (!obj.isNull(forum_id)) {
				t.setForumId(obj.getInt(forum_id));
			}

			// Any non-zero is_topped marks the topic topped, so 2 gives true; a missing, null or 0
			// value gives false.
			if (!obj.isNull(isToppedString)) {
				int isTopped = obj.getInt(isToppedString);
				if (isTopped != 0) {
					t.setTopped(true);
				} else {
					t.setTopped(false);
				}
			} else {
				t.setTopped(false);
			}
			tl.add(t);
		}
		return tl;

	}

	public ApiResponse addFavoriteTopic(HashMap requestVal) throws JSONException {
		// Re-signing only touches the hash, nonce and signature entries, so putting it before or
		// after the action leaves the same request.
		setSessionHash((String) requestVal.get("sessionHash"));
		params.put("action", "add_favorite_topic");
		params.put("topic_id", (String) requestVal.get("topic_id"));
		// The folder id is fixed at "0" for add, check, list and remove.
		params.put("folder_id", "0");
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		return response;
	}

	public ApiResponse checkFavoriteTopic(HashMap requestVal) throws JSONException {
		setSessionHash((String) requestVal.get("sessionHash"));
		params.put("action", "check_favorite_topic");
		params.put("topic_id", (String) requestVal.get("topic_id"));
		params.put("folder_id", "0");
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		if (!rtnJSON.isNull(dataKey)) {
			JSONObject dataObject = rtnJSON.getJSONObject(dataKey);
			// Only a value of exactly 1 counts as collected; 0 or 2 both give false.
			response.setCollected((dataObject.getInt(collected) == 1) ? true : false);
		}
		return response;

	}

	public ApiResponse getFavoriteTopic(HashMap requestVal) throws JSONException {
		setSessionHash((String) requestVal.get("sessionHash"));
		params.put("action", "get_favorite_topic");
		params.put("folder_id", "0");
		// page and page_size must already be strings in the request map, since they are cast and
		// sent as given.
		params.put("page", (String) requestVal.get("page"));
		params.put("page_size", (String) requestVal.get("page_size"));
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		if (!rtnJSON.isNull(dataKey)) {
			JSONObject dataObject = rtnJSON.getJSONObject(dataKey);
			// The topic total is stored in the response's reply-count field, the same slot the
			// other list calls use.
			response.setReplyCount(dataObject.getInt(topicCountString));
			response.setData(createTopic(dataObject.getJSONArray(topicListString)));
		}
		return response;
	}

	/**
	 * No re-sign here, so the request carries whatever hash, nonce and signature the params map
	 * last held.
	 */
	public ApiResponse getTopic(int forumId, int pageSize, int page) throws JSONException {
		params.put("action", "get_topic_list");
		params.put("forum_id", String.format("%d", forumId));
		params.put("page", String.format("%d", page));
		params.put("page_size", String.format("%d", pageSize));
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		if (!rtnJSON.isNull(dataKey)) {
			JSONObject dataObject = rtnJSON.getJSONObject(dataKey);
			response.setReplyCount(dataObject.getInt(topicCountString));
			response.setData(createTopic(dataObject.getJSONArray(topicListString)));
		}
		return response;

	}

	/**
	 * The user is identified only by the session hash; no user id is sent.
	 */
	public ApiResponse getUsersTopics(HashMap requestVal) throws JSONException {
		setSessionHash((String) requestVal.get("sessionHash"));
		params.put("action", "get_users_topics");
		params.put("page", (String) requestVal.get("page"));
		params.put("page_size", (String) requestVal.get("page_size"));
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		if (!rtnJSON.isNull(dataKey)) {
			JSONObject dataObject = rtnJSON.getJSONObject(dataKey);
			response.setReplyCount(dataObject.getInt(topicCountString));
			response.setData(createTopic(dataObject.getJSONArray(topicListString)));
		}
		return response;
	}

	public ApiResponse removeFavoriteTopic(HashMap requestVal) throws JSONException {
		setSessionHash((String) requestVal.get("sessionHash"));
		params.put("action", "remove_favorite_topic");
		params.put("topic_id", (String) requestVal.get("topic_id"));
		params.put("folder_id", "0");
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		return response;
	}

	public ApiResponse replyTopic(HashMap requestVal) throws JSONException {
		setSessionHash((String) requestVal.get("sessionHash"));
		params.put("action", "send_reply");
		params.put("forum_id", (String) requestVal.get("forum_id"));
		params.put("topic_id", (String) requestVal.get("topic_id"));
		params.put("content", (String) requestVal.get("content"));
		params.put("has_image", (String) requestVal.get("has_image"));
		// An image is added only when given, while has_image is always put, even as null if the
		// map lacks it.
		if (requestVal.get("image") != null) {
			params.put("image", (String) requestVal.get("image"));
		}
		// Coordinates are sent only when both are present; one alone is ignored.
		if (requestVal.get("longitude") != null) {
			if (requestVal.get("latitude") != null) {
				params.put("longitude", (String) requestVal.get("longitude"));
				params.put("latitude", (String) requestVal.get("latitude"));
			}
		}

		// Posts through multPostFunction, which passes an explicit UTF-8 charset.
		JSONObject rtnJSON = multPostFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		return response;
	}

	public ApiResponse searchTopic(int forumId, int pageSize, int page, String keyWords)
			throws JSONException {
		params.put("action", "search_topics");
		params.put("forum_id", String.format("%d", forumId));
		params.put("page", String.format("%d", page));
		params.put("page_size", String.format("%d", pageSize));
		try {
			// Re-decodes the string's default-charset bytes as UTF-8; if UTF-8 were unsupported,
			// the stack trace is printed and keyWords is sent unchanged.
			keyWords = new String(keyWords.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("keywords", keyWords);
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		if (!rtnJSON.isNull(dataKey)) {
			JSONObject dataObject = rtnJSON.getJSONObject(dataKey);
			response.setReplyCount(dataObject.getInt(topicCountString));
			response.setData(createTopic(dataObject.getJSONArray(topicListString)));
		}
		return response;

	}

	/**
	 * Takes every argument as a string from the map, so values are sent as given, with no number
	 * formatting or re-encoding as in searchTopic.
	 */
	public ApiResponse searchTopics(HashMap requestVal) throws JSONException {
		params.put("action", "search_topics");
		params.put("forum_id", (String) requestVal.get("forum_id"));
		params.put("page", (String) requestVal.get("page"));
		params.put("page_size", (String) requestVal.get("page_size"));
		params.put("keywords", (String) requestVal.get("keywords"));
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		if (!rtnJSON.isNull(dataKey)) {
			JSONObject dataObject = rtnJSON.getJSONObject(dataKey);
			response.setReplyCount(dataObject.getInt(topicCountString));
			response.setData(createTopic(dataObject.getJSONArray(topicListString)));
		}
		return response;

	}

	/**
	 * Follows the same pattern as replyTopic but puts a title instead of topic_id, and is likewise
	 * posted through multPostFunction.
	 */
	public ApiResponse sendTopic(HashMap requestVal) throws JSONException {
		setSessionHash((String) requestVal.get("sessionHash"));
		params.put("action", "send_topic");
		params.put("forum_id", (String) requestVal.get("forum_id"));
		params.put("title", (String) requestVal.get("title"));
		params.put("content", (String) requestVal.get("content"));
		params.put("has_image", (String) requestVal.get("has_image"));
		if (requestVal.get("image") != null) {
			params.put("image", (String) requestVal.get("image"));
		}
		if (requestVal.get("longitude") != null) {
			if (requestVal.get("latitude") != null) {
				params.put("longitude", (String) requestVal.get("longitude"));
				params.put("latitude", (String) requestVal.get("latitude"));
			}
		}
		JSONObject rtnJSON = multPostFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		return response;
	}

}
