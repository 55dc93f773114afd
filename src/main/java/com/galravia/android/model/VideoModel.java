package com.galravia.android.model;

/**
 * 视频对象: videoPath is the local file, videoId stays null until the upload succeeds.
 */
public class VideoModel {
    private String videoPath;
    /**
     * To know whether the upload finished, check videoId for null, not videoPath.
     */
    private String videoId;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
