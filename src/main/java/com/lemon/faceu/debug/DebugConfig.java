/*
 * Holds debug timing settings that are set to fixed defaults by a private constructor, so create
 * is the only way to build one. There are five groups, each with an interval, a maximum count and
 * an enabled flag, plus a report flag and two timeouts.
 */
package com.lemon.faceu.debug;

import android.content.Context;

public class DebugConfig {

    private int firstIntervalMs;
    private int firstMaxCount;
    private boolean firstEnabled;
    private int secondIntervalMs;
    private int secondMaxCount;
    private boolean secondEnabled;
    private int thirdIntervalMs;
    private int thirdMaxCount;
    private boolean thirdEnabled;
    private int fourthIntervalMs;
    private int fourthMaxCount;
    private boolean fourthEnabled;
    private int fifthIntervalMs;
    private int fifthMaxCount;
    private boolean fifthEnabled;

    private boolean reportEnabled;

    private int shortTimeoutMs;
    private int longTimeoutMs;

    private Context mContext;

    /**
     * Each of the five groups starts at a 1000 ms interval, a maximum count of 5 and enabled. The
     * short and long timeouts start at 2000 ms and 5000 ms.
     */
    private DebugConfig(Context context) {
        firstIntervalMs = 1000;
        firstMaxCount = 5;
        firstEnabled = true;
        secondIntervalMs = 1000;
        secondMaxCount = 5;
        secondEnabled = true;
        thirdIntervalMs = 1000;
        thirdMaxCount = 5;
        thirdEnabled = true;
        fourthIntervalMs = 1000;
        fourthMaxCount = 5;
        fourthEnabled = true;
        fifthIntervalMs = 1000;
        fifthMaxCount = 5;
        fifthEnabled = true;

        reportEnabled = true;

        shortTimeoutMs = 2000;
        longTimeoutMs = 5000;

        // Keeps the application context, not the passed one, so holding this config does not keep
        // an Activity alive.
        mContext = context.getApplicationContext();
    }

    public static DebugConfig create(Context context) {
        return new DebugConfig(context);
    }

}
