package com.galravia.android.b;

/**
 * Topic row of the old API's topic lists.
 */
public class Topic {
	private int topicId;
	private String title;
	private String username;
	private String avatar;
	/**
	 * Times stay as text; nothing parses them here.
	 */
	private String postTime;
	private String lastPoster;
	private String lastPostTime;
	private int replyCount;
	private int clickTimes;
	private int forumId;
	private boolean topped;

	/**
	 * Fields are set one at a time; one never set keeps 0, false or null.
	 */
	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public void setLastPoster(String lastPoster) {
		this.lastPoster = lastPoster;
	}

	public void setLastPostTime(String lastPostTime) {
		this.lastPostTime = lastPostTime;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setClickTimes(int clickTimes) {
		this.clickTimes = clickTimes;
	}

	public void setForumId(int forumId) {
		this.forumId = forumId;
	}

	public void setTopped(boolean topped) {
		this.topped = topped;
	}
}
