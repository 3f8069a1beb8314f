package com.lemon.ltcommon.util

import android.os.Handler
import android.os.Looper

object UiThreadUtil {
    @JvmField val instance = this

    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

    val isUiThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Runs block at once when already on the UI thread and no delay is asked; otherwise posts it.
     */
    fun runOnUi(delayMillis: Long = 0, block: () -> Unit) {
        if (delayMillis <= 0 && isUiThread) {
            block()
        } else {
            postToUi(delayMillis, block)
        }
    }

    /**
     * Always posts, so block runs after the current UI work even on the UI thread.
     */
    fun postToUi(delayMillis: Long = 0, block: () -> Unit) {
        uiHandler.postDelayed({ block() }, maxOf(delayMillis, 0))
    }
}

fun runOnUi(delayMillis: Long = 0, block: () -> Unit) = UiThreadUtil.runOnUi(delayMillis, block)

fun postToUi(delayMillis: Long = 0, block: () -> Unit) = UiThreadUtil.postToUi(delayMillis, block)
