/*
 * Stand-in for the Alibaba Cloud push SDK (not served by any registry), under the SDK's own
 * (obfuscated) name: a push message's notification settings. Here only the extra map is kept;
 * every setting answers its default (no title or text, no reminder, no flags).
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
        return null;
    }

    public String b() {
        return null;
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
