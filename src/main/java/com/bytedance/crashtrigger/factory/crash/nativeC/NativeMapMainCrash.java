/*
 * trigger starts a new thread whose only work is NativeCrashImpl.NativeCrashMapM, so the native
 * call runs off the caller's thread.
 */
package com.bytedance.crashtrigger.factory.crash.nativeC;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 使用子线程，通过映射触发 C Crash
 */
public class NativeMapMainCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        new Thread() {
            @Override
            public void run() {
                NativeCrashImpl.NativeCrashMapM();
            }
        }.start();
    }
}
