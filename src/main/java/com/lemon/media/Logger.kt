package com.lemon.media

import android.util.Log

object Logger {
    fun w(tag: String, msg: String, tr: Throwable? = null) {
        Log.w(tag, msg, tr)
    }
}
