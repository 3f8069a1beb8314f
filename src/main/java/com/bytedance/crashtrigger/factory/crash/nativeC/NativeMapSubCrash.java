package com.bytedance.crashtrigger.factory.crash.nativeC;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 子线程，通过映射触发子线程 C Crash
 */
public class NativeMapSubCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        new Thread() {
            @Override
            public void run() {
                NativeCrashImpl.NativeCrashMapS();
            }
        }.start();
    }
}
