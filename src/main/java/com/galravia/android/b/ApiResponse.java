package com.galravia.android.b;

/**
 * Answer of the old API as api.*API fill it; the old screens read it as model.ApiResponse.
 */
public class ApiResponse extends com.galravia.android.model.ApiResponse {
	/**
	 * These fields exist only here; code holding a model.ApiResponse must cast to read them.
	 */
	private int replyCount;
	private int clickTimes;
	private String topicAvatar;
	private String topicTitle;
	private boolean collected;

	/**
	 * The base class offers only getters for its protected fields, so the setters live here.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** An ArrayList of beans, or the UserInfo of a login. */
	public void setData(Object data) {
		// getItems casts this to List, so a UserInfo stored here must be read with getData.
		this.data = data;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getClickTimes() {
		return clickTimes;
	}

	public void setClickTimes(int clickTimes) {
		this.clickTimes = clickTimes;
	}

	public void setTopicAvatar(String topicAvatar) {
		this.topicAvatar = topicAvatar;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}
}
