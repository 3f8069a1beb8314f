package com.lemon.faceu.gallery.v1

/**
 * Adapts a callback that returns a value to the Unit-returning form that animateAlpha takes; the
 * result is dropped. Wraps a finish action as a function object; each invoke runs it once.
 */
class FinishCallback(
        val callback: () -> Any?
) : Function0<Unit> {

    override fun invoke() {
        callback()
    }
}
