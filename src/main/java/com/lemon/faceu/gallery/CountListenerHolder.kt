/*
 * Process-wide single slot for a selected-count callback, where each addListener call replaces the
 * previous listener.
 */
package com.lemon.faceu.gallery

object CountListenerHolder {
    var resultCallback: ((selectedCount: Int) -> Unit)? = null

    fun addListener(listener: (count: Int) -> Unit) {
        resultCallback = listener
    }
}
