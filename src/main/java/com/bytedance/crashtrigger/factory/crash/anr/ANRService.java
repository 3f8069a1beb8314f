/*
 * A service that sleeps for CrashFactory.anrDelayMs in onCreate, which Android runs on the main
 * thread, so starting it stalls that thread. onBind returns null, so it cannot be bound.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.bytedance.crashtrigger.factory.CrashFactory;

/**
 * desc: 使用服务创建 ANR
 */
public class ANRService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("CrashTrigger", "ServiceANR----------------------------");
        SystemClock.sleep(CrashFactory.anrDelayMs);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
