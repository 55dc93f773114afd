package com.galravia.android.b;

/**
 * One post of a topic page of the old API; floor 1 is the topic itself.
 */
public class Reply {
	/**
	 * Not Serializable and not derived from a model class, unlike Board and ApiResponse.
	 */
	private int replyId;
	private int userId;
	private String userName;
	private int floor;
	private String postTime;
	private String content;
	private String quote;
	private boolean hasImage;
	private String imageUrl;
	private String thumbUrl;

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Floor 1 is the topic's own post, which tells it apart from the replies.
	 */
	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	/**
	 * Kept as the text the server sends; nothing parses it here.
	 */
	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
}
