/*
 * Stand-in for the Umeng share SDK (not served by any registry): an image to share; only kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, File file) {
    }

    public UMImage(Context context, String url) {
    }

    public void setThumb(UMImage thumb) {
    }
}
