/*
 * Holds one tag with its id and name, the id and name of its board, and a follow flag, as plain
 * getters and setters that callers fill in.
 */
package com.galravia.android.model;

import java.io.Serializable;

/**
 * 标签对象: a tag with the board it belongs to and whether the user follows it. Passed in
 * Intents, hence Serializable.
 */
public class TagModel implements Serializable {
    private int tagId;
    private String tagName;
    /**
     * The board's id and name sit side by side, and nothing here keeps the two consistent.
     */
    private int boardId;
    private String boardName;
    /**
     * Starts false, and tagId and boardId start at 0, until a caller sets them.
     */
    private boolean attention;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }
}
