/*
 * Stand-in for the Umeng share SDK (not served by any registry): the activity Weibo would return
 * share results to; a plain Activity here.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
