/* Stand-in for the TT player SDK's TTPlayerConfiger (com.ss.ttm.player; see MediaPlayer): the
 * SDK's numbered settings, kept in memory. */
package com.ss.ttm.player;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class TTPlayerConfiger {

    private static final ConcurrentHashMap<Integer, Object> VALUES = new ConcurrentHashMap<>();

    public static void setValue(int key, boolean value) {
        VALUES.put(key, value);
    }

    public static boolean getValue(int key, boolean defaultValue) {
        Object v = VALUES.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public static int getValue(int key, int defaultValue) {
        Object v = VALUES.get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public static String getValue(int key, String defaultValue) {
        Object v = VALUES.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    /**
     * Where the player service writes its crash report (the file TTCrashUtil reads).
     */
    public static String getAppCrashFilePath(Context context) {
        return new File(context.getFilesDir(), "ttplayer_crash.txt").getAbsolutePath();
    }
}
