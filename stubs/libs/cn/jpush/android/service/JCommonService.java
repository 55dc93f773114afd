/*
 * Stand-in for the JPush client SDK (not served by any registry): the SDK's service; it cannot
 * be bound and does nothing here.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
