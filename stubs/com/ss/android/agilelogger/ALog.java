/* Stand-in for the agile logger SDK (com.ss.android.agilelogger.ALog), whose native part writes
 * compressed log files: here each line goes to logcat and to an in-memory buffer that flush()
 * empties. */
package com.ss.android.agilelogger;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ALog {

    private static final List<String> BUFFER = new ArrayList<>();

    private ALog() {
    }

    private static void keep(String level, String tag, String msg) {
        synchronized (BUFFER) {
            BUFFER.add(level + "/" + tag + ": " + msg);
        }
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        keep("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        keep("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        keep("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        keep("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        keep("E", tag, msg);
    }

    /** The lines written since the last flush; flush empties it. */
    public static List<String> pending() {
        synchronized (BUFFER) {
            return new ArrayList<>(BUFFER);
        }
    }

    public static void flush() {
        synchronized (BUFFER) {
            BUFFER.clear();
        }
    }
}
