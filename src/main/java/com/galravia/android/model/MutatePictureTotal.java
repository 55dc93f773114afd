/*
 * Wraps a picked-picture folder with a count of pictures selected from it.
 */
package com.galravia.android.model;

import com.mylhyl.pickpicture.PictureTotal;

/**
 * 多图片选择器的图片集对象
 */
public class MutatePictureTotal extends PictureTotal{
    private int selectedCount;

    /**
     * Copies the folder's cover path, name and picture count; selectedCount starts at zero.
     */
    public MutatePictureTotal(PictureTotal pictureTotal) {
        super();
        super.setTopPicturePath(pictureTotal.getTopPicturePath());
        super.setFolderName(pictureTotal.getFolderName());
        super.setPictureCount(pictureTotal.getPictureCount());
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

}
