package com.bytedance.crashtrigger.factory.crash.nativeC;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 主线程，通过映射触发 C Crash
 */
public class NativeMapMainThreadCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        NativeCrashImpl.NativeCrashMapM();
    }
}
