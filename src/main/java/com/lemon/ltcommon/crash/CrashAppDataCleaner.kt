/*
 * Wipes the app's user data through ActivityManager on API 19 and above; the public entry point
 * delegates to a private helper, and any exception from the clear call is swallowed.
 */
package com.lemon.ltcommon.crash

import android.app.ActivityManager
import android.content.Context
import android.os.Build

fun clearAppData(context: Context) {
    clearUserData(context)
}

private fun clearUserData(context: Context) {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    if (am != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                am.clearApplicationUserData()
            } catch (thr: Exception) {
                // ignore
            }
        }
    }
}
