package com.lemon.faceu.gallery.v1

/**
 * Adapts a callback that returns a value to the Unit-returning form that animateAlpha takes; the
 * result is dropped.
 */
internal class FinishCallback(
        private val finish: () -> Any?
) : Function0<Unit> {

    override fun invoke() {
        finish()
    }
}
