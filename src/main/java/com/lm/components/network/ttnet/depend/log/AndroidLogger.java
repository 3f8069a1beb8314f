/*
 * Instance wrapper over android.util.Log that passes back Log's result, the number of bytes
 * written.
 */
package com.lm.components.network.ttnet.depend.log;

import android.util.Log;

public class AndroidLogger {
    public int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
