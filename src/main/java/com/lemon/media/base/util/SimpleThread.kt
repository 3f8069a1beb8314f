/*
 * Thread that runs bodyBlock and then passes any caught exception, or null, to finishedCallback.
 */
package com.lemon.media.base.util

class SimpleThread(private val threadName: String, private val bodyBlock: () -> Unit, private val finishedCallback: ((Exception?) -> Unit)? = null) : Thread({
    var exception: Exception? = null
    try {
        bodyBlock()
    } catch (e: Exception) {
        exception = e
    }
    /**
     * A throwing callback is not caught here.
     */
    finishedCallback?.invoke(exception)
}, threadName)
