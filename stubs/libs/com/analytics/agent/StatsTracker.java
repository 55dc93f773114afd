/*
 * Stand-in for the StatsTracker analytics agent (not served by any registry): launch, page and
 * event reports are accepted and dropped; nothing is sent anywhere.
 */
package com.analytics.agent;

import android.content.Context;

public class StatsTracker {

    public static void onLaunch(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
