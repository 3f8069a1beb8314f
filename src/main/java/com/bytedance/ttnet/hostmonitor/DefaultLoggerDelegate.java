package com.bytedance.ttnet.hostmonitor;

import android.util.Log;

/**
 * The delegate Logger uses: android.util.Log.
 */
class DefaultLoggerDelegate implements Logger.LoggerDelegate {
    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void errorWithThrowable(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
