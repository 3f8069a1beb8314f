/*
 * Tracks activity lifecycle counts for the whole app once registered, and derives foreground and
 * background transitions from the number of started activities. The first start after zero started
 * activities clears the background flag, bumps foregroundCount and emits true. The stop that
 * brings the count back to zero sets the flag and emits false. Consumers such as ForegroundWatcher
 * read foregroundSubject, which replays the latest state to new subscribers. activityRef holds the
 * last resumed activity without keeping it alive.
 */
package com.lemon.ltcommon.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.camerabase.core.AppContextProvider
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

object AppLifecycle {
    @JvmField val instance = this

    private var tag = "applife"

    var createdCount = 0
        private set

    var startedCount = 0
        private set

    //在前台的数量
    var foregroundCount = 0

    //前后台切换
    val foregroundSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    var activityRef = WeakReference<Activity>(null)
        private set

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            activityRef = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            startedCount++

            if (startedCount == 1) {
                AppContextProvider.isAppBackground = false
                foregroundCount++
                foregroundSubject.onNext(true)

                Logger2.i(tag, "-----------app进入到前台!")
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            createdCount--
        }

        override fun onActivityStopped(activity: Activity) {
            startedCount--
            kotlin.runCatching {
                Logger2.flush(true)
            }
            if (startedCount == 0) {
                AppContextProvider.isAppBackground = true
                foregroundSubject.onNext(false)
                Logger2.i(tag, "-----------app进入到后台!")
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            createdCount++
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityPaused(activity: Activity) {
        }
    }

    fun register(application: Application) {
        // Unregistering first keeps repeated register calls from adding the callbacks twice and
        // double-counting.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

}
