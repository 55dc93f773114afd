// Stand-in for PickPicture (com.mylhyl.pickpicture.PictureTotal): one picture folder.
package com.mylhyl.pickpicture;

public class PictureTotal {
    private String topPicturePath;
    private String folderName;
    private int pictureCount;

    public String getTopPicturePath() {
        return topPicturePath;
    }

    public void setTopPicturePath(String topPicturePath) {
        this.topPicturePath = topPicturePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }
}
