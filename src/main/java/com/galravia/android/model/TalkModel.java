/*
 * Holds one talk: its id, title, body, two image addresses, poster, counters, state and flags,
 * plus the ids of the stories it belongs to. Counters and flags are stored as given. The story
 * count is derived from the list instead of being kept as its own field, so the two cannot
 * disagree.
 */
package com.galravia.android.model;

import java.util.ArrayList;

/**
 * 小美好对象: talkState 0 normal, 1 selected, 2 disabled (in pick lists); storyList holds the ids of
 * the stories the talk belongs to.
 */
public class TalkModel {
    private String talkId;
    private String talkTitle;
    private String talkContent;
    private String imgUrl;
    private String shareImgUrl;
    private int posterId;
    /**
     * An int code stored unchecked; a value outside the codes in the class comment is kept as is.
     */
    private int talkState;
    private int acclaimNum;
    private int commentNum;
    private boolean acclaim;
    private boolean canComment;
    private boolean isPublic;
    /**
     * Starts as an empty list, so getStoryNum returns 0 instead of failing on a fresh talk.
     */
    private ArrayList<String> storyList = new ArrayList<>();

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public String getTalkTitle() {
        return talkTitle;
    }

    public void setTalkTitle(String talkTitle) {
        this.talkTitle = talkTitle;
    }

    public String getTalkContent() {
        return talkContent;
    }

    public void setTalkContent(String talkContent) {
        this.talkContent = talkContent;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public int getPosterId() {
        return posterId;
    }

    public void setPosterId(int posterId) {
        this.posterId = posterId;
    }

    public int getTalkState() {
        return talkState;
    }

    public void setTalkState(int talkState) {
        this.talkState = talkState;
    }

    public int getAcclaimNum() {
        return acclaimNum;
    }

    public void setAcclaimNum(int acclaimNum) {
        this.acclaimNum = acclaimNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public boolean isAcclaim() {
        return acclaim;
    }

    public void setAcclaim(boolean acclaim) {
        this.acclaim = acclaim;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * Returns the field itself, not a copy, so adding or removing ids through it changes this talk
     * and what getStoryNum reports.
     */
    public ArrayList<String> getStoryList() {
        return storyList;
    }

    /**
     * Derived from the list size on each call; for example, a talk in stories "a" and "b" gives 2.
     */
    public int getStoryNum() {
        return storyList.size();
    }
}
