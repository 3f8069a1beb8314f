/*
 * Runs the callback only when an animator ends and ignores start, repeat and cancel. On Android, a
 * cancelled animator still reports its end, so the callback runs then too.
 */
package com.lemon.faceu.gallery.v1

import android.animation.Animator

internal class AnimationEndListener(private val callback: () -> Any?) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator?) {
        callback()
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
