/*
 * Fails fast when code that must run on the Android main thread is called from another thread, but
 * only while LogRouter.enabled is true; it then logs the caller's stack and throws an Error
 * carrying the same trace.
 */
package com.ss.android.chat.sdk.debug;

import android.os.Looper;

import com.bytedance.article.common.utility.Logger;

public class ThreadGuard {
    public static void assertMainThread() {

        if ((LogRouter.enabled) && ! isMainThread())
        {
            StringBuilder sb = new StringBuilder(100);
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            for( int i = 1;i < elements.length; i++) {
                sb.append(elements[i].getClassName());
                sb.append(".");
                sb.append(elements[i].getMethodName());
                sb.append("  lines = ");
                sb.append(elements[i].getLineNumber());
                sb.append("\n");
            }

            Logger.e("-->+-", "can not be call not thread! trace = \n" + sb.toString());
            // An Error rather than an Exception, so ordinary catch (Exception) blocks around the
            // caller do not swallow it.
            throw new Error("can not be call not thread! trace = " + sb.toString());
        }
    }

    public static boolean isMainThread()
    {
        // Both must hold: this thread's looper is the main looper, and the main looper's thread is
        // this thread.
        return Looper.getMainLooper() == Looper.myLooper() && Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
