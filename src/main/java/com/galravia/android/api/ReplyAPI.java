/*
 * Fetches a page of replies for a topic and maps the JSON into Reply objects plus topic-level
 * totals in ApiResponse. Both public methods fill the shared params map with action, forum, topic,
 * poster and paging values, post it, and parse the same "data" layout; they differ only in the
 * action they send. Neither re-signs with a session hash, so the request carries whatever hash the
 * params map last held.
 */
package com.galravia.android.api;

import com.galravia.android.b.ApiResponse;
import com.galravia.android.b.Reply;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyAPI extends BaseAPI {
	private final String quoteString = "quote";
	private final String topicTitleString = "topic_title";
	private final String imageListString = "images";
	private final String imageCount = "image_count";
	private final String replyIdString = "reply_id";
	private final String postTimeString = "posttime";
	private final String floorString = "floor";
	private final String userIdString = "userid";
	private final String userNameString = "username";
	private final String contentString = "content";
	private final String topicListString = "replies";
	private final String topicClickCountString = "click_times";
	private final String topicNavatarString = "topic_avatar";
	private final String repCountsString = "reply_count";

	/**
	 * Every entry must have content, userid, username, floor, reply_id, posttime and image_count,
	 * or JSONException is thrown; only "quote" may be missing or null.
	 */
	private ArrayList jsonArrayConvertReplyList(JSONArray ja) throws JSONException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject obj = ja.getJSONObject(i);
			Reply r = new Reply();
			r.setContent(obj.getString(contentString));
			r.setUserId(obj.getInt(userIdString));
			r.setUserName(obj.getString(userNameString));
			r.setFloor(obj.getInt(floorString));
			r.setReplyId(obj.getInt(replyIdString));
			r.setPostTime(obj.getString(postTimeString));
			if (!obj.isNull(quoteString)) {
				r.setQuote(obj.getString(quoteString));
			}
			// When image_count is above zero, the "images" object must exist with both "120" and
			// "1" keys; the "120" value becomes the image URL and the "1" value the thumbnail.
			int ImageCount = obj.getInt(imageCount);
			if (ImageCount > 0) {
				r.setHasImage(true);
				JSONObject imageObj = obj.getJSONObject(imageListString);
				r.setImageUrl(imageObj.getString("120"));
				r.setThumbUrl(imageObj.getString("1"));
			} else {
				r.setHasImage(false);
			}
			list.add(r);
		}
		return list;

	}


	public ApiResponse getReplyList(int forumId, int topicId, int posterId, int pageSize, int page)
			throws JSONException {
		params.put("action", "get_reply_list_new");
		// Numbers are sent as decimal strings, so page 3 is sent as "3".
		params.put("forum_id", String.format("%d", forumId));
		params.put("page", String.format("%d", page));
		params.put("page_size", String.format("%d", pageSize));
		params.put("topic_id", String.format("%d", topicId));
		params.put("poster_id", String.format("%d", posterId));

		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		// When data is null, only code and message are set; otherwise reply_count, click_times,
		// topic_avatar, topic_title and the replies array are all required.
		if (!rtnJSON.isNull(dataKey)) {
			JSONObject dataObject = rtnJSON.getJSONObject(dataKey);
			response.setReplyCount(dataObject.getInt(repCountsString));
			response.setClickTimes(dataObject.getInt(topicClickCountString));
			response.setTopicAvatar(dataObject.getString(topicNavatarString));
			response.setTopicTitle(dataObject.getString(topicTitleString));
			response.setData(jsonArrayConvertReplyList(dataObject.getJSONArray(topicListString)));
		}
		return response;

	}

	public ApiResponse getTopReplyList(int forumId, int topicId, int posterId, int pageSize, int page)
			throws JSONException {
		// Same request and parsing as getReplyList; only the action value differs.
		params.put("action", "get_reply_list");
		params.put("forum_id", String.format("%d", forumId));
		params.put("page", String.format("%d", page));
		params.put("page_size", String.format("%d", pageSize));
		params.put("topic_id", String.format("%d", topicId));
		params.put("poster_id", String.format("%d", posterId));

		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		if (!rtnJSON.isNull(dataKey)) {
			JSONObject dataObject = rtnJSON.getJSONObject(dataKey);
			response.setReplyCount(dataObject.getInt(repCountsString));
			response.setClickTimes(dataObject.getInt(topicClickCountString));
			response.setTopicAvatar(dataObject.getString(topicNavatarString));
			response.setTopicTitle(dataObject.getString(topicTitleString));
			response.setData(jsonArrayConvertReplyList(dataObject.getJSONArray(topicListString)));
		}
		return response;

	}

}
