package com.bytedance.crashtrigger.factory.crash.nativeC;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 主线程，通过映射触发子线程 C Crash
 */
public class NativeMapSubThreadCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        NativeCrashImpl.NativeCrashMapS();
    }
}
