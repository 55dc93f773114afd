/*
 * Stand-in for the Umeng share SDK (not served by any registry). The content is accepted; as no
 * share app can be reached here, share() reports an error to the callback instead of sharing.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction withMedia(UMMin media) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withExtra(UMImage image) {
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onError(platform, new Throwable(platform + " cannot be reached"));
        }
    }
}
