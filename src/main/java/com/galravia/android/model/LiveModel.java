package com.galravia.android.model;

import java.io.Serializable;

/**
 * 直播信息: title, start time ("yyyy-MM-dd HH:mm") and link of a live stream attached to a talk.
 * Passed in Intents, hence Serializable.
 */
public class LiveModel implements Serializable {
    private String liveTitle;
    /**
     * The time is kept as text. Anything that compares or sorts start times must parse it with the
     * same pattern.
     */
    private String liveTime;
    private String liveLink;

    public String getLiveTitle() {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public String getLiveLink() {
        return liveLink;
    }

    public void setLiveLink(String liveLink) {
        this.liveLink = liveLink;
    }
}
