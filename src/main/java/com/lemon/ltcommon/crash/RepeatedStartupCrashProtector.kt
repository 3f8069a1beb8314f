/*
 * Counts crashes that happen within five seconds of this singleton's creation and clears the app's
 * user data once the count reaches three. The count, and a flag marking whether the last run ended
 * in such a crash, persist through sharedPreference delegates, so they survive restarts.
 * registerCrashCallback should run once per launch: it resets a stale count, clears the flag, then
 * installs the handler that updates both.
 */
package com.lemon.ltcommon.crash

import android.content.Context
import com.lemon.faceu.common.exception.setGlobalExceptionHandler
import com.lemon.faceu.common.utlis.sharedPreference
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.delegate.synchronizedLazy

class RepeatedStartupCrashProtector private constructor() {
    companion object {
        private val instanceLazy = synchronizedLazy { RepeatedStartupCrashProtector() }
        @JvmStatic
        val instance: RepeatedStartupCrashProtector by instanceLazy
    }

    private val tag = "RepeatedStartupCrashProtector"

    private var startupCrashCount: Int by sharedPreference("repeated_crash_configs", "crash_count", 0, true)

    private var startupCrashHappenedInLastLifecycle: Boolean by sharedPreference("repeated_crash_configs", "startup_crash_happened_in_last_life_cycle", false, true)

    fun registerCrashCallback(context: Context) {
        val appContext = context.applicationContext
        // This must read the flag before it is reset below. Three consecutive launches that each
        // crash at startup give counts 1, 2 and 3 and trigger the clear, but a single launch
        // without a startup crash drops the count back to 0.
        clearStaleStartupCrashInfo()
        startupCrashHappenedInLastLifecycle = false
        setGlobalExceptionHandler { _, _ ->
            if (isWithinStartupWindow()) {
                startupCrashCount++
                startupCrashHappenedInLastLifecycle = true
                Logger2.w(tag, "startup crash happened: $startupCrashCount, crash time: ${System.currentTimeMillis()}")
                if (startupCrashCount >= 3) {
                    Logger2.w(tag, "app data will be cleared")
                    clearAppData(appContext)
                }
            } else {
                Logger2.w(tag, "crash happened but not in startup duration, crash time: ${System.currentTimeMillis()}")
            }
        }
    }

    private fun isWithinStartupWindow() =
            android.os.SystemClock.elapsedRealtime() - launchTimeMillis <= 5 * 1000

    private fun clearStaleStartupCrashInfo() {
        if (!startupCrashHappenedInLastLifecycle) {
            Logger2.w(tag, "startup crash info will be cleared")
            startupCrashCount = 0
        }
    }

    /**
     * Captured when instanceLazy first builds the instance, so the five-second window starts
     * there, not at process start.
     */
    private val launchTimeMillis = android.os.SystemClock.elapsedRealtime()
}
