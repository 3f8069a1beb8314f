/*
 * Forwards debug messages to Android Log.d and returns the byte count it reports.
 */
package com.lm.components.network.ttnet.log

import android.util.Log

class DebugLogger {

    fun d(tag: String, msg: String): Int {
        return Log.d(tag, msg)
    }

}
