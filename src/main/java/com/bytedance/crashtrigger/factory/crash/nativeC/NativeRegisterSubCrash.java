package com.bytedance.crashtrigger.factory.crash.nativeC;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 子线程，通过注册触发子线程 C Crash
 */
public class NativeRegisterSubCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        new Thread() {
            @Override
            public void run() {
                NativeCrashImpl.NativeCrashRegisterS();
            }
        }.start();
    }
}
