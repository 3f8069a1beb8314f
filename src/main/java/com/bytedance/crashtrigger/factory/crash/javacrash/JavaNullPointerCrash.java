package com.bytedance.crashtrigger.factory.crash.javacrash;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 主线程 java 崩溃: thrown on the caller's thread (the main looper from TriggerDialog).
 */
public class JavaNullPointerCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        throw new NullPointerException("Main Test Java Crash.");
    }
}
