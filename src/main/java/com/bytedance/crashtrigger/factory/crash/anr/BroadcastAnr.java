package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.Context;
import android.content.Intent;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 使用广播引发 anr: ANRBroader blocks in onReceive.
 */
public class BroadcastAnr extends BaseCrash {
    @Override
    public void trigger(Context context) {
        context.sendBroadcast(new Intent(context, ANRBroader.class));
    }
}
