/*
 * Wraps code that may throw Exception, either reporting its result or exception to configured
 * callbacks, or sending errors to an optional handler before a finally step.
 */
package com.lemon.ltcommon.util

//执行有可能抛异常的代码块
fun <T> runCatching(block: () -> T, callback: ((ResultCallbacks<T, Exception>) -> Unit)?) {
    var callbacks: ResultCallbacks<T, Exception>? = null
    callback?.let {
        callbacks = ResultCallbacks()
        it.invoke(callbacks!!)
    }
    try {
        val result = block()
        callbacks?.notifySuccess(result)
    } catch (e: Exception) {
        callbacks?.notifyFailure(e)
    }
}

//finally关键字的封装
fun runFinally(
        onError: ((Throwable) -> Unit)? = null,
        onFinally: (() -> Unit)? = null,
        block: () -> Unit
) {
    try {
        block()
    } catch (e: Exception) {
        onError?.invoke(e)
    } finally {
        onFinally?.invoke()
    }
}
