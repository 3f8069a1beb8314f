package com.lemon.faceu.gallery.v1

/**
 * Wraps a finish action as a function object; each invoke runs it once.
 */
class FinishCallback(val callback: () -> Unit) : (() -> Unit) {

    override fun invoke() {
        callback.invoke()
    }
}
