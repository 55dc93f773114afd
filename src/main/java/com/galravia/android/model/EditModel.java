/*
 * Carries the starting values of an edit screen (title, body, image list, a permission code and a
 * video id) from one screen to the next as Serializable Bundle extras.
 */
package com.galravia.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 编辑内容对象: what an edit screen starts from. Passed in Bundles, hence Serializable.
 */
public class EditModel implements Serializable {
    private String editTitle;
    private String editContent;
    /**
     * The setter keeps the list object it is given, not a copy, so later changes to that list show
     * through here; it is null until set.
     */
    private List<String> editImgList;
    /**
     * An int code that reads 0 until set.
     */
    private int editPermission;
    private String editVideoId;

    public String getEditTitle() {
        return editTitle;
    }

    public void setEditTitle(String editTitle) {
        this.editTitle = editTitle;
    }

    public String getEditContent() {
        return editContent;
    }

    public void setEditContent(String editContent) {
        this.editContent = editContent;
    }

    public List<String> getEditImgList() {
        return editImgList;
    }

    public void setEditImgList(List<String> editImgList) {
        this.editImgList = editImgList;
    }

    public int getEditPermission() {
        return editPermission;
    }

    public void setEditPermission(int editPermission) {
        this.editPermission = editPermission;
    }

    public String getEditVideoId() {
        return editVideoId;
    }

    public void setEditVideoId(String editVideoId) {
        this.editVideoId = editVideoId;
    }
}
