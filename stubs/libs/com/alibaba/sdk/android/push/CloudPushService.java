/*
 * Stand-in for the Alibaba Cloud push SDK (not served by any registry). No push channel exists
 * here: the device has no push id (null), switching the channel on or off is accepted, and there
 * are no notifications to clear.
 */
package com.alibaba.sdk.android.push;

public class CloudPushService {

    public String getDeviceId() {
        return null;
    }

    public void turnOnPushChannel(CommonCallback callback) {
        callback.onSuccess("");
    }

    public void turnOffPushChannel(CommonCallback callback) {
        callback.onSuccess("");
    }

    public void clearNotifications() {
    }
}
