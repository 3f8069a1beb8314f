/*
 * Adapts up to four optional lambdas to Animator.AnimatorListener. Each lambda runs with the
 * animator as its receiver when its matching event fires.
 */
package com.lemon.ltui.animation

import android.animation.Animator

class AnimatorCallbacks(
  private var onStart: (Animator.() -> Unit)? = null,
  private var onEnd:   (Animator.() -> Unit)? = null,
  private var onCancel:(Animator.() -> Unit)? = null,
  private var onRepeat:(Animator.() -> Unit)? = null
) : Animator.AnimatorListener {

  /**
   * A null lambda turns its event into a no-op.
   */
  override fun onAnimationRepeat(animation: Animator) { onRepeat?.invoke(animation) }
  override fun onAnimationEnd(animation: Animator) { onEnd?.invoke(animation) }
  override fun onAnimationCancel(animation: Animator) { onCancel?.invoke(animation) }
  override fun onAnimationStart(animation: Animator) { onStart?.invoke(animation) }

}
