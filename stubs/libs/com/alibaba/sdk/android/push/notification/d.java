/*
 * Stand-in for the Alibaba Cloud push SDK (not served by any registry), under the SDK's own
 * (obfuscated) name: reads a push message's notification settings from its extra map.
 */
package com.alibaba.sdk.android.push.notification;

import android.content.Context;

import java.util.Map;

public class d {

    public b a(Context context, Map<String, String> extraMap) {
        return new b(extraMap);
    }
}
