/*
 * Stand-in for the Alibaba Cloud push SDK (not served by any registry), under the SDK's own
 * (obfuscated) name: the title, text, extras and priority of a notification to build.
 * Setters a(String) title, b(String) text, a(Map) extras, c(int) priority; getters a() title,
 * b() text, c() priority, d() channel id (the extras' "channel", null for none).
 */
package com.alibaba.sdk.android.push.notification;

import java.util.Map;

public class a {

    private String title;
    private String text;
    private Map<String, String> extraMap;
    private int priority;

    public void a(String title) {
        this.title = title;
    }

    public void a(Map<String, String> extraMap) {
        this.extraMap = extraMap;
    }

    public void b(String text) {
        this.text = text;
    }

    public void c(int priority) {
        this.priority = priority;
    }

    public CharSequence a() {
        return title;
    }

    public CharSequence b() {
        return text;
    }

    public int c() {
        return priority;
    }

    public String d() {
        return extraMap == null ? null : extraMap.get("channel");
    }
}
