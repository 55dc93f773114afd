package com.galravia.android.model;

import java.io.Serializable;

/**
 * 版块对象: boardType 1 is a list addressed by its boardAct (themeId and boardId 0), 2 is a
 * board of a theme (boardId 0 = the whole theme). Passed in Bundles, hence Serializable.
 */
public class BoardModel implements Serializable {
    /**
     * 1 or 2; the type decides which of themeId, boardId and boardAct apply.
     */
    private int boardType;
    private int themeId;
    /**
     * With type 2, 0 means the whole theme, not a board whose id is 0.
     */
    private int boardId;
    private String boardName;
    /**
     * Addresses the list only when boardType is 1.
     */
    private String boardAct;

    public int getBoardType() {
        return boardType;
    }

    public void setBoardType(int boardType) {
        this.boardType = boardType;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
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

    public String getBoardAct() {
        return boardAct;
    }

    public void setBoardAct(String boardAct) {
        this.boardAct = boardAct;
    }
}
