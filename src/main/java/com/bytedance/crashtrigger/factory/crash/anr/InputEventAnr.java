/*
 * trigger sleeps for CrashFactory.anrDelayMs on the calling thread. When TriggerDialog calls it,
 * that is the main looper, so input sent during the 50 s wait gets no response.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.bytedance.crashtrigger.factory.CrashFactory;
import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 使用输入事件引发 anr
 */
public class InputEventAnr extends BaseCrash {

    @Override
    public void trigger(Context context) {
        Log.e("CrashTrigger", "InputEventANR----------------------------");
        SystemClock.sleep(CrashFactory.anrDelayMs);
    }

}
