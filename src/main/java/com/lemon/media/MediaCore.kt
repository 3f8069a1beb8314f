/*
 * Keeps the application context in a process-wide singleton, behind a set-once delegate, and loads
 * the native ffmpeg and fumedia libraries.
 */
package com.lemon.media

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

import com.lemon.media.base.property.NotNullSingleValueVar

@SuppressLint("StaticFieldLeak")
object MediaCore {

    var context: Context by NotNullSingleValueVar()
        private set

    fun init(application: Application) {
        // Only the application context is stored, not the Application passed in.
        context = application.applicationContext

        System.loadLibrary("ffmpeg")
        System.loadLibrary("fumedia")
    }
}
