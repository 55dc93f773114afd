/*
 * Describes one image chosen for a post: its address, the local file, its size in pixels and three
 * flags (GIF, compress, beyond size), all read and set by callers; the class computes nothing
 * itself.
 */
package com.galravia.android.model;

import java.io.File;

/**
 * 图片对象: imageUrl starts with "file" while the image is only on the device and is replaced
 * by the uploaded URL; imageFile is the file to upload.
 */
public class ImageModel {
    private String imageUrl;
    /**
     * Null until set; nothing here checks it against imageUrl.
     */
    private File imageFile;
    /**
     * This flag and the two after it start false, and width and height start at 0, until a caller
     * sets them.
     */
    private boolean gif;
    private boolean compress;
    private boolean beyondSize;
    private int imgWidth;
    private int imgHeight;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public boolean isGIF() {
        return gif;
    }

    public void setGIF(boolean gif) {
        this.gif = gif;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean isBeyondSize() {
        return beyondSize;
    }

    public void setBeyondSize(boolean beyondSize) {
        this.beyondSize = beyondSize;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }
}
