/*
 * Adapts Animator.AnimatorListener so that the given callback runs when the animation ends; the
 * repeat, cancel and start events do nothing.
 */
package com.lemon.faceu.gallery.v1

import android.animation.Animator

class AnimatorEndListener(private val callback: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        callback.invoke()
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }

}
