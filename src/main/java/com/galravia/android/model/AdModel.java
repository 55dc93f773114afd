package com.galravia.android.model;

import java.util.List;

/**
 * 广告对象: the start-screen ad uses id, image and link; a menu ad has a title, a link and
 * sub ads (image and link) in extraInfo.
 */
public class AdModel {
    /**
     * Kept as text, not as a number.
     */
    private String adId;
    private String adImageUrl;
    private String adTitle;
    private String adUrl;
    /**
     * Only a menu ad has sub ads; otherwise this stays null, so check before iterating.
     */
    private List<AdModel> extraInfo;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public List<AdModel> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(List<AdModel> extraInfo) {
        this.extraInfo = extraInfo;
    }
}
