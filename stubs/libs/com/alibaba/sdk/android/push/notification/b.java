/*
 * Stand-in for the Alibaba Cloud push SDK (not served by any registry), under the SDK's own
 * (obfuscated) name: a push message's notification settings. Here the extra map carries the
 * title ("title") and text ("summary"); every other setting answers its default (no reminder,
 * no flags).
 * a() title, b() text, c() reminder level, d() sticky, f() build type, g() flags,
 * h() reminder type, n() apply reminder level, o() extra map, p() priority.
 */
package com.alibaba.sdk.android.push.notification;

import java.util.Map;

public class b {

    private final Map<String, String> extraMap;

    public b(Map<String, String> extraMap) {
        this.extraMap = extraMap;
    }

    public String a() {
        return extraMap.get("title");
    }

    public String b() {
        return extraMap.get("summary");
    }

    public int c() {
        return 0;
    }

    public boolean d() {
        return false;
    }

    public int f() {
        return 0;
    }

    public int g() {
        return 0;
    }

    public int h() {
        return 0;
    }

    public boolean n() {
        return false;
    }

    public Map<String, String> o() {
        return extraMap;
    }

    public int p() {
        return 0;
    }
}
