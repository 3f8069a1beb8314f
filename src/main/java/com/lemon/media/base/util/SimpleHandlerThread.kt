/*
 * A HandlerThread that runs tasks on its looper and reports how it ended. start creates the
 * handler, and the post methods return false while none exists. run catches exceptions, calls the
 * error callback and then the quit callback, and clears the handler. safeQuit stops the looper and
 * can wait for the thread.
 */
package com.lemon.media.base.util

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

/*带错误与退出回调的HandlerThread实现类*/
open class SimpleHandlerThread(private val threadName: String) : HandlerThread(threadName) {
    @JvmField
    val threadLocal = object : ThreadLocal<HashMap<String, Any?>>() {
        override fun initialValue() = HashMap<String, Any?>()
    }

    @Volatile
    var handler: Handler? = null
        private set

    /**
     * Callbacks are read in run, so set them before start to be sure they are seen.
     */
    private var errorBlock: (SimpleHandlerThread.(Exception) -> Unit)? = null
    private var quitBlock: (SimpleHandlerThread.(Exception?) -> Unit)? = null
    fun doOnErrorOccur(errorBlock: SimpleHandlerThread.(Exception) -> Unit) {
        this.errorBlock = errorBlock
    }

    fun doOnQuit(quitBlock: SimpleHandlerThread.(e: Exception?) -> Unit) {
        this.quitBlock = quitBlock
    }

    override fun run() {
        var exception: Exception? = null
        try {
            // Returns when the looper quits, or throws if a posted task throws.
            super.run()
        } catch (e: Exception) {
            exception = e
        }
        exception?.let { e ->
            try {
                // Failures inside the error callback are swallowed so that the quit callback still
                // runs.
                errorBlock?.invoke(this, e)
            } catch (ignored: Exception) {
                // errors thrown by the error callback are ignored
            }
        }
        try {
            quitBlock?.invoke(this, exception)
        } catch (e: Exception) {
            Log.e(
                "simple_handler_thread",
                "thread($threadName):ignore quit exception",
                e
            )
        }
        // Clearing the handler makes later posts and safeQuit return false.
        handler = null
    }

    override fun start() {
        // Stops a second start while a handler still exists.
        if (handler != null) throw IllegalThreadStateException("handle != null!!")
        super.start()
        // Android's getLooper blocks until the thread has prepared its looper, so the handler is
        // ready once start returns.
        handler = Handler(looper)
    }

    fun post(block: SimpleHandlerThread.() -> Unit) =
        handler?.post {
            block(this)
        } ?: false

    fun postDelayed(delay: Long, block: SimpleHandlerThread.() -> Unit) =
        handler?.postDelayed({
            block(this)
        }, delay) ?: false

    fun postAtFrontOfQueue(block: SimpleHandlerThread.() -> Unit) = handler?.postAtFrontOfQueue {
        block(this)
    } ?: false

    /**
     * Runs block after delay and then every interval for as long as it returns true. The returned
     * function cancels with false, or restarts immediately with true. Returns null if there is no
     * handler.
     */
    fun postInterval(
        delay: Long,
        interval: Long,
        block: SimpleHandlerThread.() -> Boolean
    ): ((Boolean) -> Unit)? {
        return handler?.let { handler ->
            var canceled = false
            // one shared runnable, so removeCallbacks can find the posted one
            lateinit var intervalRunnable: Runnable
            fun intervalFunction() {
                if (canceled) return
                if (block(this) && !canceled) {
                    handler.postDelayed(intervalRunnable, interval)
                }
            }
            intervalRunnable = Runnable { intervalFunction() }
            handler.postDelayed(intervalRunnable, delay)
            return { next ->
                canceled = !next
                handler.removeCallbacks(intervalRunnable)
                if (next) {
                    handler.post(intervalRunnable)
                }
            }
        }
    }


    @JvmOverloads
    fun safeQuit(millis: Long = 0, clearAllQueueMsg: Boolean = true) =
        handler?.let { handler ->
            if (clearAllQueueMsg) {
                // Drops pending tasks so the quit runs next.
                handler.removeCallbacksAndMessages(null)
            }
            // Quitting through a post lets tasks queued before it finish first.
            handler.post {
                looper.quit()
            }
            // A millis of 0 waits indefinitely and a negative value skips waiting. The thread
            // never joins itself.
            if (millis >= 0 && Thread.currentThread().id != id) {
                join(millis)
            }
            true
        } ?: false

    private fun <T> setThreadObject(name: String, obj: T) {
        threadLocal.get()[name] = obj
    }

    /**
     * An unchecked cast, so a wrong type surfaces only at the caller's use.
     */
    private fun <T> getThreadObject(name: String): T = threadLocal.get()[name] as T

    private inline fun <reified T> setThreadObject(obj: T) {
        setThreadObject(T::class.java.name, obj)
    }

    private inline fun <reified T> getThreadObject(): T? = getThreadObject(T::class.java.name)

    fun clearLocalObjects() {
        threadLocal.get().clear()
    }
}
