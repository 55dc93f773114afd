/*
 * Registers a JPush service that adds nothing to JCommonService.
 */
package com.galravia.android.receivers;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
