/*
 * Stand-in for the Umeng common SDK (not served by any registry): initialisation is accepted and
 * does nothing, as no analytics are sent from here.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
