/*
 * Stand-in for the Alibaba Cloud push SDK (not served by any registry): type only, as no push
 * arrives here.
 */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
}
