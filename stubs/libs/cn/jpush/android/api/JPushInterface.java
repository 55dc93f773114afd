/*
 * Stand-in for the JPush client SDK (not served by any registry): the broadcast names the app's
 * receivers compare with; reports are accepted and dropped, as no push arrives here.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    /** Starts the push client: nothing to start here. */
    public static void init(Context context) {
    }

    public static void reportNotificationOpened(Context context, String msgId) {
    }
}
