package com.bytedance.crashtrigger.factory.crash.nativeC;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 主线程，通过注册触发子线程 C Crash
 */
public class NativeRegisterSubThreadCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        NativeCrashImpl.NativeCrashRegisterS();
    }
}
