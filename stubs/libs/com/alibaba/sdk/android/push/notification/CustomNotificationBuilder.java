/*
 * Stand-in for the Alibaba Cloud push SDK (not served by any registry): the SDK's own
 * notification layouts are not here, so it builds none (null) and the caller builds its own.
 */
package com.alibaba.sdk.android.push.notification;

import android.app.Notification;
import android.content.Context;

public class CustomNotificationBuilder {

    private static final CustomNotificationBuilder INSTANCE = new CustomNotificationBuilder();

    public static CustomNotificationBuilder getInstance() {
        return INSTANCE;
    }

    public Notification a(Context context, b message) {
        return null;
    }
}
