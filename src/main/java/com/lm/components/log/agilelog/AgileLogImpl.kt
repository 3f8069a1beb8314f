/*
 * Adapts Logger2 to ALog: log() picks one of five private wrappers by numeric level, each passing
 * tag and text to the matching ALog call; flush() ignores sync, and setLevel and uninit do
 * nothing.
 */
package com.lm.components.log.agilelog

import com.lm.components.log.Logger2
import com.ss.android.agilelogger.ALog

class AgileLogImpl : Logger2 {
    private fun logVerbose(msg: String, info: String) {
        ALog.v(msg, info)
    }

    private fun logWarn(msg: String, info: String) {
        ALog.w(msg, info)
    }

    private fun logInfo(msg: String, info: String) {
        ALog.i(msg, info)
    }

    private fun logError(msg: String, info: String) {
        ALog.e(msg, info)
    }

    private fun logDebug(msg: String, info: String) {
        ALog.d(msg, info)
    }

    override fun setLevel(enable: Boolean, level: Int) {
    }

    override fun uninit() {
    }

    override fun flush(sync: Boolean) {
        ALog.flush()
    }

    override fun log(level: Int, tag: String, text: String) {
        // Levels 0 to 4 map to verbose, debug, info, warn and error; any other value, such as 7 or
        // -1, falls back to verbose.
        when (level) {
            0 -> logVerbose(tag, text)
            1 -> logDebug(tag, text)
            2 -> logInfo(tag, text)
            3 -> logWarn(tag, text)
            4 -> logError(tag, text)
            else -> logVerbose(tag, text)
        }
    }

}
