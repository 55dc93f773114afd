/*
 * Stand-in for the Alibaba Cloud push SDK (not served by any registry): the activity a system
 * notification opens. No push arrives here, so onSysNoticeOpened is never called by this stand-in.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
