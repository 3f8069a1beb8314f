package com.lemon.ltcommon.cancel

/**
 * the minimal cancelable set
 */
interface Cancelable {
    /**
     * Empty companion lets callers declare extensions on Cancelable.Companion.
     */
    companion object

    fun cancel()
}
