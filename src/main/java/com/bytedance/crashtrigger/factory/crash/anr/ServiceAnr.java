package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.Context;
import android.content.Intent;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 使用服务引发 anr: ANRService blocks in onCreate.
 */
public class ServiceAnr extends BaseCrash {
    @Override
    public void trigger(Context context) {
        context.startService(new Intent(context, ANRService.class));
    }
}
