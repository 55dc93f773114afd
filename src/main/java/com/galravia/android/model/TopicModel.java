/*
 * Holds one forum post with its ids, counters, type and status codes and a flag, plus a second
 * group of fields for a story collection and the poster's profile. All of it is plain storage that
 * callers fill in and read, and nothing is checked or derived.
 */
package com.galravia.android.model;

/**
 * 帖子对象: topicType 1 topic, 2 question, 3 story, 5 debate (from new_topic_type); status 1
 * normal, 2 read only, 3 closed.
 */
public class TopicModel {
    private int topicId;
    private String topicTitle;
    private String topicContent;
    private String shareImgUrl;
    private int topicType;
    private int boardId;
    private int posterId;
    private int postId;
    /**
     * Counters here are plain ints set by callers; nothing in this class increments them.
     */
    private int collectedNum;
    private int commentNum;
    /**
     * Page count as given; 0 until set.
     */
    private int countPage;
    /**
     * Stored unchecked, so a value outside the codes in the class comment is kept as is.
     */
    private int status;
    /**
     * Exposed as getRootStatus, not an is-getter; false until set.
     */
    private boolean rootStatus;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getPosterId() {
        return posterId;
    }

    public void setPosterId(int posterId) {
        this.posterId = posterId;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getCollectedNum() {
        return collectedNum;
    }

    public void setCollectedNum(int collectedNum) {
        this.collectedNum = collectedNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getCountPage() {
        return countPage;
    }

    public void setCountPage(int countPage) {
        this.countPage = countPage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getRootStatus() {
        return rootStatus;
    }

    public void setRootStatus(boolean rootStatus) {
        this.rootStatus = rootStatus;
    }

    // 故事集(合集): storyId of the collection, storyState 1 while it is the selected one in a list
    private String storyId;
    /**
     * Starts at 0, so no story reads as selected until a caller sets 1.
     */
    private int storyState;
    /**
     * Only a getter is declared for it here and it starts null, so callers of getPosterModel must
     * handle null.
     */
    private UserModel posterModel;

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public int getStoryState() {
        return storyState;
    }

    public void setStoryState(int storyState) {
        this.storyState = storyState;
    }

    /**
     * Returns the stored object itself, so edits to it change this topic's poster data.
     */
    public UserModel getPosterModel() {
        return posterModel;
    }
}
