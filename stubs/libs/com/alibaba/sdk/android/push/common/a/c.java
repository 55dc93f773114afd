/*
 * Stand-in for the Alibaba Cloud push SDK (not served by any registry), under the SDK's own
 * (obfuscated) name: the app-wide notification settings. None are set here: no sound URI (a),
 * no large icon (b), no small icon (c).
 */
package com.alibaba.sdk.android.push.common.a;

import android.graphics.Bitmap;

public class c {

    public static String a() {
        return null;
    }

    public static Bitmap b() {
        return null;
    }

    public static int c() {
        return 0;
    }
}
