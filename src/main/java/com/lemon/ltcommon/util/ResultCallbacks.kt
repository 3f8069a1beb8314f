/*
 * Holds one optional success handler and one optional failure handler; setting a handler again
 * replaces the previous one, and notifying with no handler set does nothing.
 */
package com.lemon.ltcommon.util

/**
 *目前只支持单调开始，不支持链式调用
 */
class ResultCallbacks<S, F> {
    //成功
    private var successBlock: ((S) -> Unit)? = null
    //失败
    private var failureBlock: ((F) -> Unit)? = null

    fun setOnSuccess(block: (S) -> Unit) {
        successBlock = block
    }

    fun setOnFailure(block: (F) -> Unit) {
        failureBlock = block
    }

    fun notifySuccess(o: S) {
        successBlock?.invoke(o)
    }

    fun notifyFailure(o: F) {
        failureBlock?.invoke(o)
    }
}
