/*
 * A broadcast receiver that sleeps for CrashFactory.anrDelayMs inside onReceive. This blocks the
 * thread that delivers the broadcast, which is the main thread for a normally registered receiver.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.bytedance.crashtrigger.factory.CrashFactory;

/**
 * desc: 使用广播接收者创建 ANR
 */
public class ANRBroader extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("CrashTrigger", "BroaderANR----------------------------");
        SystemClock.sleep(CrashFactory.anrDelayMs);
    }
}
