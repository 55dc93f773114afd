/*
 * Holds one discussion group as the app parses it: a string group id alongside the numeric ids of
 * the topic, board, poster and post it is tied to, plus a page count. It has plain getters and
 * setters only, and nothing is checked or derived.
 */
package com.galravia.android.model;

/**
 * 讨论组对象: the parsed group info; the discussId is copied in by the caller.
 */
public class DiscussModel {
    /**
     * Kept as a String, unlike the other ids here, which are ints and read 0 until a caller sets
     * them.
     */
    private String discussId;
    private String discussTitle;
    private int topicId;
    private int boardId;
    private int posterId;
    private int postId;
    /**
     * Stored as given; no bound against zero or negative values is applied here.
     */
    private int countPage;

    public String getDiscussId() {
        return discussId;
    }

    public void setDiscussId(String discussId) {
        this.discussId = discussId;
    }

    public String getDiscussTitle() {
        return discussTitle;
    }

    public void setDiscussTitle(String discussTitle) {
        this.discussTitle = discussTitle;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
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

    public int getCountPage() {
        return countPage;
    }

    public void setCountPage(int countPage) {
        this.countPage = countPage;
    }
}
