/*
 * trigger returns at once. A new thread throws an uncaught NullPointerException, which goes to the
 * default uncaught-exception handler and never reaches the caller.
 */
package com.bytedance.crashtrigger.factory.crash.javacrash;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 使用子线程 创建 java 崩溃
 */
public class JavaThreadCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        new Thread() {
            @Override
            public void run() {
                throw new NullPointerException("Thread Test Java Crash.");
            }
        }.start();
    }
}
