/*
 * Backend stand-in (test code): stands in for the app's backend server. Ads, hot search words,
 * the floating "wave" and the app update (api/misc.md, api/topics.md).
 */
package com.galravia.server;

import java.util.Map;

public final class MiscActs extends ActGroup {

    public MiscActs(Store store) {
        super(store);
        on("mainAd", this::mainAd);
        on("mainAdClick", this::mainAdClick);
        on("menuAd", call -> store.menuAds);
        on("hotWords", call -> store.hotWords);
        on("waveStatus", call -> Json.obj("switchType", store.waveSwitch));
        on("waveData", call -> new Bare(store.waveItems));
        on("appVersion", call -> store.appVersion);
    }

    /** The home pop-up ad; an empty object when there is none. */
    private Object mainAd(HttpCall call) {
        Map<String, Object> ad = store.mainAd;
        return ad == null ? Json.obj() : Json.obj("id", ad.get("id"), "ad_pic", ad.get("ad_pic"), "ad_link", ad.get("ad_link"));
    }

    /** Counts a click on the pop-up ad. */
    private Object mainAdClick(HttpCall call) {
        Map<String, Object> ad = store.mainAd;
        if (ad == null || !String.valueOf(ad.get("id")).equals(call.param("adid"))) {
            throw fail("广告不存在");
        }
        ad.put("clicks", ((Number) ad.getOrDefault("clicks", 0L)).longValue() + 1);
        return "";
    }
}
