package com.lm.components.networks;

import android.util.Log;

/**
 * Where NetworkLog writes; NetworkConfig.createLogDelegate may give another.
 */
public class LogDelegate {

    public int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
