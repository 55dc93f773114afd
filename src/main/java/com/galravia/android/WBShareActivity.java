/*
 * Declares an activity that inherits all of its behaviour from WBShareCallBackActivity and adds
 * nothing.
 */
package com.galravia.android;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
