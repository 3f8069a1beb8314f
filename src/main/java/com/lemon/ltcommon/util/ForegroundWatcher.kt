/*
 * Base class that turns AppLifecycle foreground changes into main-thread onForeground and
 * onBackground calls, passing the running foreground count.
 */
package com.lemon.ltcommon.util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

//监听前后台切换
abstract class ForegroundWatcher {
    private var subscription: Disposable? = null

    //从后台切回前台
    protected abstract fun onForeground(count: Int)

    protected abstract fun onBackground()

    fun start() {
        // Dropping any previous subscription keeps only one active; if a state was already
        // emitted, the behavior subject delivers it right away.
        stop()
        subscription = AppLifecycle.foregroundSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isForeground ->
                    if (isForeground) {
                        onForeground(AppLifecycle.foregroundCount)
                    } else {
                        onBackground()
                    }
                }
    }

    fun stop() {
        subscription?.dispose()
        subscription = null
    }
}
